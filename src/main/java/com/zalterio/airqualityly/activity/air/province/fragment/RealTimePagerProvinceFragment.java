/*
 * Shows the real-time air quality of one monitoring station inside a fragment. When the activity
 * is created, it posts the station code to the GetAirQuality service on a thread pool. Operating
 * parses the reply into airRealTime, and CallBackListener then calls fillingDate, but only while
 * the fragment is visible. fillingDate normalises the seven pollutants, picks the one with the
 * highest IAQI to set the headline grade, colour, face icon and tip, and fills the hourly and
 * 24-hour concentration cells. Clicks can open the station's site dialog, re-run the same request
 * behind dialog 259, or screenshot the page and share it.
 */
package com.zalterio.airqualityly.activity.air.province.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterio.airqualityly.activity.air.province.RealTimeSiteDialogProvinceActivity;
import com.zalterio.airqualityly.model.AirPollutants;
import com.zalterio.airqualityly.model.AirRealTimeProvinceModel;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ScreenShot;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.util.cache.DataCache;
import com.zalterio.airqualityly.util.http.DoHttpRequest;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.view.AlwaysMarqueeTextView;
import com.zalterio.envds_jining_byly.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
public class RealTimePagerProvinceFragment extends Fragment implements View.OnClickListener{
	private View mView;
	private ImageView update;
	private ImageView fenxiang;
	private String CachFileURL;
	/**
	 * Starts as "ariqu" and gets the station code appended in the argument constructor, giving one
	 * name per station.
	 */
	private  StringBuffer CacheFileCode=new StringBuffer("ariqu");
	private String code;
	private AirRealTimeProvinceModel airRealTime;
	/**
	 * Separator placed between the cached response and its save time in saveCache.
	 */
	private String fenge="--";  
	/**
	 * Formats the save timestamp in saveCache; fillingDate uses its own local formatter with a
	 * shorter pattern.
	 */
	private SimpleDateFormat format =  new SimpleDateFormat("yyyy年MM月dd日HH时");
	private AirPollutants no2poll;
	private AirPollutants pm10poll;
	private AirPollutants pm2_5poll;
	private AirPollutants so2poll;
	private AirPollutants o3_1poll;
	private AirPollutants o3_8poll;
	private AirPollutants copoll;
	private TextView aqi_title;
	private TextView tip;
	private TextView top_title;
	private ImageView color_icon;
	private TextView air_dengji;
	private TextView jibie;
	private TextView shouyao;

	private TextView showcon1;
	private TextView showcon2;
	private TextView showcon3;
	private TextView showcon4;
	private TextView showcon5;
	private TextView showcon6;

	
	private TextView showcon12;
	private TextView showcon13;
	private TextView showcon14;
	private TextView showcon15;
	private TextView showcon16;
	private TextView showcon17;
	private AlwaysMarqueeTextView updatetime;
	/**
	 * Maximum number of characters kept for each hourly pollutant value in setDate.
	 */
	private int CutNum=6;
	private int orderNum;
	private String city_name;

	public RealTimePagerProvinceFragment() {
	}

	/**
	 * Code and name are held only in fields, not in an arguments Bundle, so they are set only on
	 * instances built with this constructor; the no-arg constructor leaves code and city_name
	 * null.
	 */
	public RealTimePagerProvinceFragment(String code,String name,int i) {
		super();
		this.city_name=name;
		this.code = code;
		CacheFileCode.append(code);
		orderNum=i;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views must be bound here, before onActivityCreated starts the request whose callback
		// writes into them.
		mView = inflater.inflate(R.layout.air_real_time_pager_province, null);
		init();
		return mView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}
	private void init() {
		initView();
	}
	private void initView() {
		// Looks up every view that fillingDate writes to; showcon1-6 hold hourly values and
		// showcon12-17 hold 24-hour values, in the order PM10, PM2.5, SO2, NO2, CO, O3.
		aqi_title =(TextView) mView.findViewById(R.id.aqi_title);
		top_title =(TextView) mView.findViewById(R.id.top_title);
		top_title.setText(city_name);
		air_dengji =(TextView) mView.findViewById(R.id.air_dengji);
		jibie =(TextView) mView.findViewById(R.id.jibie);
		color_icon=(ImageView)mView.findViewById(R.id.color_icon);
		showcon1=(TextView) mView.findViewById(R.id.showcon1);
		showcon2=(TextView) mView.findViewById(R.id.showcon2);
		showcon3=(TextView) mView.findViewById(R.id.showcon3);
		showcon4=(TextView) mView.findViewById(R.id.showcon4);
		showcon5=(TextView) mView.findViewById(R.id.showcon5);
		showcon6=(TextView) mView.findViewById(R.id.showcon6);	
		
		showcon12=(TextView) mView.findViewById(R.id.showcon12);
		showcon13=(TextView) mView.findViewById(R.id.showcon13);
		showcon14=(TextView) mView.findViewById(R.id.showcon14);
		showcon15=(TextView) mView.findViewById(R.id.showcon15);
		showcon16=(TextView) mView.findViewById(R.id.showcon16);
		showcon17=(TextView) mView.findViewById(R.id.showcon17);
		shouyao=(TextView) mView.findViewById(R.id.shouyao);
		updatetime= (AlwaysMarqueeTextView) mView.findViewById(R.id.updatetime);
		tip=(TextView) mView.findViewById(R.id.tip);
		update=(ImageView) mView.findViewById(R.id.update);
		// The update, share and title views all route to onClick below.
		fenxiang=(ImageView) mView.findViewById(R.id.fenxiang);
		update.setOnClickListener(this);
		fenxiang.setOnClickListener(this);
		top_title.setOnClickListener(this);
	}
	private void initData() {
		// Any exception while building or queuing the request is swallowed, so a failure just
		// leaves the page unfilled.
		try{
			// Operating parses the reply into airRealTime, and CallBackListener then renders it.
			DoHttpRequest do_getEnterpriseList=new  DoHttpRequest(0,Constant.SERVICE_HTTP_ST+"/AirDeployService/GetAirQuality",PostData(),new CallBackListener(),getActivity(), new Operating(),null);
			ThreadPoolUtils.execute(do_getEnterpriseList);
		}catch(Exception e){			
		}
	}
	/**
	 * Builds the POST body with one pair, stcode set to the station code; a null code is sent as
	 * is.
	 */
	private List<BasicNameValuePair> PostData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("stcode", code));
		return postData;
	}
	/**
	 * Builds one AirPollutants per pollutant from airRealTime and rewrites its fields in place. A
	 * blank IAQI becomes "0" so the Integer.valueOf calls in getMaxOne can parse it. A blank value
	 * becomes "--". A value longer than CutNum is cut, e.g. "12.34567" becomes "12.345".
	 */
	private void setDate() {
		pm10poll = new AirPollutants();
		if(airRealTime.PM10Iaqi==null||airRealTime.PM10Iaqi.equals("")){
			airRealTime.PM10Iaqi="0";
		}
		if(airRealTime.PM10value==null||airRealTime.PM10value.equals("")){
			airRealTime.PM10value="--";
		}else{
			if(airRealTime.PM10value.length()>CutNum)
				airRealTime.PM10value=airRealTime.PM10value.substring(0,CutNum);
		}
		pm10poll.setIaqi(airRealTime.PM10Iaqi);
		pm10poll.setId(airRealTime.AirPM10Id);
		pm10poll.setName("PM10");
		pm10poll.setValue(airRealTime.PM10value);
		
		pm2_5poll = new AirPollutants();
		if(airRealTime.PM2_5Iaqi==null||airRealTime.PM2_5Iaqi.equals("")){
			airRealTime.PM2_5Iaqi="0";
		}
		if(airRealTime.PM2_5value==null||airRealTime.PM2_5value.equals("")){
			airRealTime.PM2_5value="--";
		}else{
			if(airRealTime.PM2_5value.length()>CutNum)
				airRealTime.PM2_5value=airRealTime.PM2_5value.substring(0,CutNum);
		}
		pm2_5poll.setIaqi(airRealTime.PM2_5Iaqi);
		pm2_5poll.setId(airRealTime.AirPM2_5Id);
		pm2_5poll.setName("PM2.5");
		pm2_5poll.setValue(airRealTime.PM2_5value);
		
		copoll = new AirPollutants();
		if(airRealTime.COIaqi==null||airRealTime.COIaqi.equals("")){
			airRealTime.COIaqi="0";
		}
		if(airRealTime.COvalue==null||airRealTime.COvalue.equals("")){
			airRealTime.COvalue="--";
		}else{
			if(airRealTime.COvalue.length()>CutNum)
				airRealTime.COvalue=airRealTime.COvalue.substring(0,CutNum);
		}
		copoll.setIaqi(airRealTime.COIaqi);
		copoll.setId(airRealTime.AirCOId);
		copoll.setName("CO");
		copoll.setValue(airRealTime.COvalue);
		
		so2poll = new AirPollutants();
		if(airRealTime.SO2Iaqi==null||airRealTime.SO2Iaqi.equals("")){
			airRealTime.SO2Iaqi="0";
		}
		if(airRealTime.SO2value==null||airRealTime.SO2value.equals("")){
			airRealTime.SO2value="--";
		}else{
			if(airRealTime.SO2value.length()>CutNum)
				airRealTime.SO2value=airRealTime.SO2value.substring(0,CutNum);
		}
		so2poll.setIaqi(airRealTime.SO2Iaqi);
		so2poll.setId(airRealTime.AirSO2Id);
		so2poll.setName("SO2");
		so2poll.setValue(airRealTime.SO2value);		
		
		no2poll = new AirPollutants();
		if(airRealTime.NO2Iaqi==null||airRealTime.NO2Iaqi.equals("")){
			airRealTime.NO2Iaqi="0";
		}
		if(airRealTime.NO2value==null||airRealTime.NO2value.equals("")){
			airRealTime.NO2value="--";
		}else{
			if(airRealTime.NO2value.length()>CutNum)
				airRealTime.NO2value=airRealTime.NO2value.substring(0,CutNum);
		}
		no2poll.setIaqi(airRealTime.NO2Iaqi);
		no2poll.setId(airRealTime.AirNO2Id);
		no2poll.setName("NO2");
		no2poll.setValue(airRealTime.NO2value);		
		
		o3_1poll = new AirPollutants();
		if(airRealTime.O3_1Iaqi==null||airRealTime.O3_1Iaqi.equals("")){
			airRealTime.O3_1Iaqi="0";
		}
		if(airRealTime.O3_1value==null||airRealTime.O3_1value.equals("")){
			airRealTime.O3_1value="--";
		}else{
			if(airRealTime.O3_1value.length()>CutNum)
				airRealTime.O3_1value=airRealTime.O3_1value.substring(0,CutNum);
		}
		o3_1poll.setIaqi(airRealTime.O3_1Iaqi);
		o3_1poll.setId(airRealTime.AirO3_1Id);
		o3_1poll.setName("O3-1");
		o3_1poll.setValue(airRealTime.O3_1value);		

		o3_8poll = new AirPollutants();
		if(airRealTime.O3_8Iaqi==null||airRealTime.O3_8Iaqi.equals("")){
			airRealTime.O3_8Iaqi="0";
		}
		if(airRealTime.O3_8value==null||airRealTime.O3_8value.equals("")){
			airRealTime.O3_8value="--";
		}else{
			if(airRealTime.O3_8value.length()>CutNum)
				airRealTime.O3_8value=airRealTime.O3_8value.substring(0,CutNum);
		}
		o3_8poll.setIaqi(airRealTime.O3_8Iaqi);
		o3_8poll.setId(airRealTime.AirO3_8Id);
		o3_8poll.setName("O3-8");
		o3_8poll.setValue(airRealTime.O3_8value);		
	}
	@SuppressLint("ResourceAsColor")
	private void fillingDate() {
		// Nothing is parsed yet, or parsing produced no object, so the views are left as they are.
		if(airRealTime==null)
			return;
		// Fills the grade section only if at least one of the seven IAQI strings is non-blank; if
		// all are blank, the else branch shows the placeholder face instead.
		if((airRealTime.PM2_5Iaqi!=null&&!airRealTime.PM2_5Iaqi.equals(""))||
		   (airRealTime.PM10Iaqi!=null&&!airRealTime.PM10Iaqi.equals(""))||
		   (airRealTime.SO2Iaqi!=null&&!airRealTime.SO2Iaqi.equals(""))||
		   (airRealTime.NO2Iaqi!=null&&!airRealTime.NO2Iaqi.equals(""))||
		   (airRealTime.COIaqi!=null&&!airRealTime.COIaqi.equals(""))||
		  (airRealTime.O3_1Iaqi!=null&&!airRealTime.O3_1Iaqi.equals(""))||
		  (airRealTime.O3_8Iaqi!=null&&!airRealTime.O3_8Iaqi.equals(""))){
			setDate();
			// Each IAQI must now be an integer string, because a value such as "12.5" makes
			// Integer.valueOf throw here. Ties go to the earlier argument, so PM10 beats PM2.5 at
			// equal IAQI.
			AirPollutants polliaqi=getMaxOne(pm10poll,pm2_5poll,copoll, so2poll,no2poll,o3_1poll,o3_8poll);
				aqi_title.setText(polliaqi.iaqi);			
				// JudgeAirQu maps the highest IAQI to a grade string from 一级 to 六级. Each branch
				// below sets the matching colour, label, tip index 0-5 and face drawable. A grade
				// outside these six leaves those views showing their previous content.
				String ariqudengji = UtilTool.JudgeAirQu(Integer.valueOf(polliaqi.iaqi));// 空气质量等以及范围等级
				jibie.setText(ariqudengji);
				String wentip="温情提示：";
				if(ariqudengji.equals("一级")){
					air_dengji.setTextColor(Color.rgb(0,228,	   0));
					aqi_title.setTextColor(Color.rgb(0,228,	   0));
					air_dengji.setText("优");
					tip.setText(wentip+Constant.tip[0]);
					color_icon.setBackgroundResource(R.drawable.face1_province);
				}else if(ariqudengji.equals("二级")){
					air_dengji.setTextColor(Color.rgb(225,225,0));
					aqi_title.setTextColor(Color.rgb(225,225,0));
					air_dengji.setText("良");
					tip.setText(wentip+Constant.tip[1]);
					color_icon.setBackgroundResource(R.drawable.face2_province);
				}else if(ariqudengji.equals("三级")){
					air_dengji.setTextColor(Color.rgb(225,126,0));
					aqi_title.setTextColor(Color.rgb(225,126,0));
					air_dengji.setText("轻度污染");
					tip.setText(wentip+Constant.tip[2]);
					color_icon.setBackgroundResource(R.drawable.face3_province);
				}else if(ariqudengji.equals("四级")){
					air_dengji.setTextColor(Color.rgb(213,62,46));
					aqi_title.setTextColor(Color.rgb(213,62,46));
					air_dengji.setText("中度污染");
					tip.setText(wentip+Constant.tip[3]);
					color_icon.setBackgroundResource(R.drawable.face4_province);
				}else if(ariqudengji.equals("五级")){
					air_dengji.setTextColor(Color.rgb(153,0,	  76));
					aqi_title.setTextColor(Color.rgb(153,0,		  76));
					air_dengji.setText("重度污染");
					tip.setText(wentip+Constant.tip[4]);
					color_icon.setBackgroundResource(R.drawable.face5_province);
				}else if(ariqudengji.equals("六级")){
					air_dengji.setTextColor(Color.rgb(126,	0,	  35));
					aqi_title.setTextColor(Color.rgb(126,	0,	  35));
					air_dengji.setText("严重污染");
					tip.setText(wentip+Constant.tip[5]);
					color_icon.setBackgroundResource(R.drawable.face6_province);
				}				
				// Grade one shows no primary pollutant. Otherwise the hourly and 8-hour ozone
				// entries are both reported as plain O3.
				if(ariqudengji.equals("一级"))
					shouyao.setText("首要污染物：--");
				else{
					if(polliaqi.name.equals("O3-1") || polliaqi.name.equals("O3-8")){
						shouyao.setText("首要污染物：O3");
					}else{
						shouyao.setText("首要污染物："+polliaqi.name);
					}
				}
				// Hourly values go through getFormatValue and then ChangeToUG; a "--" placeholder
				// has no decimal point and passes through unchanged.
				showcon1.setText(ChangeToUG(UtilTool.getFormatValue(pm10poll.value)));
				showcon2.setText(ChangeToUG(UtilTool.getFormatValue(pm2_5poll.value)));
				showcon3.setText(ChangeToUG(UtilTool.getFormatValue(so2poll.value)));
				showcon4.setText(ChangeToUG(UtilTool.getFormatValue(no2poll.value)));
				showcon5.setText(ChangeToUG(UtilTool.getFormatValue(copoll.value)));
				showcon6.setText(ChangeToUG(UtilTool.getFormatValue(o3_1poll.value)));
		}else{
			color_icon.setBackgroundResource(R.drawable.face7_province);
			tip.setText("温情提示：--");
		}
		// NJDvalue is cut to at most 4 characters, e.g. "12345" becomes "1234".
		if(airRealTime.NJDvalue!=null && airRealTime.NJDvalue.length()>4)
			airRealTime.NJDvalue=airRealTime.NJDvalue.substring(0, 4);
		// This local pattern shadows the field format and drops the year, giving month, day and
		// hour.
		SimpleDateFormat format =  new SimpleDateFormat("MM月dd日HH时");
		updatetime.setText(airRealTime.time==null?"暂无时间记录":"更新于"+format.format(airRealTime.time));
		// Each 24-hour value is formatted only when non-blank; otherwise the cell shows "--".
		showcon12.setText(airRealTime.PM10value24!=null&&!"".equals(airRealTime.PM10value24)?ChangeToUG(UtilTool.getFormatValue(airRealTime.PM10value24)):"--");
		showcon13.setText(airRealTime.PM2_5value24!=null&&!"".equals(airRealTime.PM2_5value24)?ChangeToUG(UtilTool.getFormatValue(airRealTime.PM2_5value24)):"--");
		showcon14.setText(airRealTime.SO2value24!=null&&!"".equals(airRealTime.SO2value24)?ChangeToUG(UtilTool.getFormatValue(airRealTime.SO2value24)):"--");
		showcon15.setText(airRealTime.NO2value24!=null&&!"".equals(airRealTime.NO2value24)?ChangeToUG(UtilTool.getFormatValue(airRealTime.NO2value24)):"--");
		showcon16.setText(airRealTime.COvalue24!=null&&!"".equals(airRealTime.COvalue24)?ChangeToUG(UtilTool.getFormatValue(airRealTime.COvalue24)):"--");
		showcon17.setText(airRealTime.O3_1value24!=null&&!"".equals(airRealTime.O3_1value24)?ChangeToUG(UtilTool.getFormatValue(airRealTime.O3_1value24)):"--");
	}
    
	/**
	 * Treats any value that contains a decimal point as mg/m³ and converts it to µg/m³ by
	 * multiplying by 1000 and truncating to int. For example, "0.85" becomes "850" and "1.2"
	 * becomes "1200". Values without a point, or that fail to parse, are returned unchanged.
	 */
	String  ChangeToUG(String data){        
		try {
			if (data.contains(".")) {
				data = ""+(int)(Double.parseDouble(data) * 1000);//mg/m^3-μg/m^3
			}
		} catch (Exception e) {			
		}      
		return data;
	 }
	/**
	 * A single swap pass that moves the entry with the largest IAQI to index 0; the other entries
	 * end up partly reordered. For example, IAQIs 50,80,30,120 become 80,50,30,120 at i=1 and then
	 * 120,50,30,80 at i=3. Because the comparison is strict, an equal value never displaces an
	 * earlier one.
	 */
	private AirPollutants[]  getMax(AirPollutants iaqi1,AirPollutants iaqi2,AirPollutants iaqi3,AirPollutants iaqi4,AirPollutants iaqi5,AirPollutants iaqi6,AirPollutants iaqi7) {  
       AirPollutants[] temp = {iaqi1,iaqi2,iaqi3,iaqi4,iaqi5,iaqi6,iaqi7};  
       for(int i=0; i<temp.length; i++){    
           if(Integer.valueOf(temp[i].iaqi)>Integer.valueOf(temp[0].iaqi)){  
        	   AirPollutants  old=temp[0];
               temp[0] = temp[i];   
               temp[i] = old;   
           }  
       }  
       return temp;  
    }  
	/**
	 * Runs the same swap pass as getMax but returns only the winner at index 0. Every argument
	 * must be non-null and have a parseable iaqi, which setDate provides.
	 */
	private AirPollutants  getMaxOne(AirPollutants iaqi1,AirPollutants iaqi2,AirPollutants iaqi3,AirPollutants iaqi4,AirPollutants iaqi5,AirPollutants iaqi6,AirPollutants iaqi7) {  
		 AirPollutants[] temp = {iaqi1,iaqi2,iaqi3,iaqi4,iaqi5,iaqi6,iaqi7};  
	    for(int i=0; i<temp.length; i++){    
	        if(Integer.valueOf(temp[i].iaqi)>Integer.valueOf(temp[0].iaqi)){   
	        	AirPollutants  old=temp[0];
	            temp[0] = temp[i];   
	            temp[i] = old;   
	        }   
	     } 
	    return temp[0];    
	 }  
	/**
	 * Relies on Operating having already stored the parsed model in airRealTime. The result string
	 * itself is not used, and a fragment that is not visible skips rendering.
	 */
	private class CallBackListener implements DoHttpRequest.CallbackListener{
	@Override
	public void callBack(String result) {// 通过网络请求得到数据
		if(isVisible()) {
			fillingDate();
		}
	}
	}
	/**
	 * Same as CallBackListener, but closes the progress dialog before rendering.
	 */
	private class CallBackListenerUpdate implements DoHttpRequest.CallbackListener{
		@Override
		public void callBack(String result) {// 通过网络请求得到数据
			if(isVisible()) {
				closeUpdate();
				fillingDate();
			}
		}
		}
	private class Operating implements DoHttpRequest.OperatingDataListener {// 数据解析

		@Override
		public void callOperatingData(String result) {// 对数据进行操作
			// Closes the dialog with id 259 opened by the update click, then replaces airRealTime
			// with the newly parsed model.
			getActivity().removeDialog(259);
			airRealTime = JsonHelper.parseObject(result,AirRealTimeProvinceModel.class);			
		}
	}
	/**
	 * Writes the raw response, then "--", then the current time, into the file named by
	 * CachFileURL, so a reader can split the content from its save time.
	 */
	private void saveCache(String result){		
		DataCache dcUtil = new DataCache();// 缓存类
		Date date= new Date();
		String cachcon=result+fenge+format.format(date);
		dcUtil.create(CachFileURL,cachcon);
	}
	/**
	 * Closes the same dialog id 259 that the update click shows.
	 */
	private void closeUpdate() {
		getActivity().removeDialog(259);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {  
		case R.id.top_title:
			lookSubSiteDec();
			break;
		case R.id.update:
			 // Shows dialog 259 and re-posts the same request as initData; Operating closes the
			 // dialog once the reply is parsed.
			 getActivity().showDialog(259);
			 DoHttpRequest do_getEnterpriseList=new  DoHttpRequest(0,Constant.SERVICE_HTTP_ST+"/AirDeployService/GetAirQuality",PostData(),new CallBackListener(),getActivity(), new Operating(),null);
			 ThreadPoolUtils.execute(do_getEnterpriseList);
			 break;
		case R.id.fenxiang:// 截图分享  
			   // Stamps the screenshot with a second-resolution timestamp so that repeated shares
			   // get distinct file names.
			   SimpleDateFormat df=new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA); 
			   String fileName="JNHJ"+df.format(new Date());
			   ScreenShot.shoot(getActivity(),fileName);			
			   // The shared file path is built from FUL_FILE_PATH and the same name passed to
			   // ScreenShot.shoot, plus ".png".
			   String strFileName=Constant.FUL_FILE_PATH+fileName+".png";
			   Toast.makeText(getActivity(), "截图已保存到"+Constant.FILE_PATH+strFileName, Toast.LENGTH_SHORT).show();
			   Intent intentItem = new Intent(Intent.ACTION_SEND);
		       intentItem.setType("image/*");
		       File file = new File(strFileName);
		       intentItem.putExtra(Intent.EXTRA_TEXT, "分享");
		       // Attaches the image as a file Uri through EXTRA_STREAM, with the text "分享", and
		       // lets the system chooser pick the receiving app.
		       intentItem.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		       intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		       startActivity(Intent.createChooser(intentItem, "分享"));
			 break;
		default:
			break;
	    }		
	}
	/**
	 * Opens the station-detail activity and passes the station code under the key "code".
	 */
	private void lookSubSiteDec() {
		Intent intentdialog=new Intent();
		intentdialog.setClass(getActivity(), RealTimeSiteDialogProvinceActivity.class);
		intentdialog.putExtra("code", code);
		startActivity(intentdialog);
	}
}
