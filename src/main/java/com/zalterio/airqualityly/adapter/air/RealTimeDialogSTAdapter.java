/*
 * Adapts a list of station air readings into one inflated page per position, each showing the
 * update time, overall index and grade, the primary pollutant, current and 24-hour pollutant
 * values, and visibility. getView normalises the station record with setDate, which refills seven
 * shared pollutant fields. It then asks getMaxOne for the pollutant with the highest sub-index and
 * uses that pollutant's grade to choose colours, the smiley icon and the advice text. Each built
 * page is cached in lmap by position, and later calls for that position return the cached page
 * unchanged.
 */
package com.zalterio.airqualityly.adapter.air;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterio.airqualityly.model.AirPollutants;
import com.zalterio.airqualityly.model.AirRealTimeProvinceModel;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.view.AlwaysMarqueeTextView;
import com.zalterio.envds_jining_byly.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class RealTimeDialogSTAdapter extends BaseAdapter{
	
	private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH时");
	private Context context;
	/**
	 * Kept by reference. getCount reads its size and getView reads items by position, so it must
	 * not be null and must not shrink below any position the host still asks for.
	 */
	private List<AirRealTimeProvinceModel> list;
	private LayoutInflater layoutInflater;
	/**
	 * Example: a value string "123.4567" is cut by setDate to its first 6 characters, "123.45".
	 */
	private int CutNum = 6;	//数值显示的最大长度
	/**
	 * Scratch state rebuilt by setDate for the record currently being bound and read straight
	 * afterwards in getView. They only hold meaningful data between those two steps of the same
	 * call.
	 */
	private AirPollutants pm10poll, pm2_5poll, copoll, so2poll, no2poll, o3_1poll, o3_8poll;
	/**
	 * Cache of fully built pages keyed by position. An entry is added once and never removed or
	 * replaced, so a position is bound to its list item only the first time it is requested.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	
	
	public RealTimeDialogSTAdapter(Context mContext,List<AirRealTimeProvinceModel> list) {
		this.context=mContext;
		this.list=list;
		// The inflater comes from the context passed in and is reused for every page this adapter
		// builds.
		layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	
	//ImageLoader 使用到的变量
	public static DisplayImageOptions TNT_Options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.loading)
	.showImageForEmptyUri(R.drawable.errorload)  // resource或drawable
	.showImageOnFail(R.drawable.errorload)  // resource或drawable
	.cacheInMemory(true) 
	.cacheOnDisk(true) 
	.considerExifParams(true) 
	.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new RoundedBitmapDisplayer(0))    
    .imageScaleType(ImageScaleType.EXACTLY)
	.build();
	
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the list element, so callers of getItem receive
		// an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never consulted; reuse happens only through lmap.
		ViewHolder viewHolder = null;
		View view;
		// Only a position with no cached page gets inflated and bound. Otherwise the cached page
		// and its tag are returned as built earlier.
		if (lmap.get(position) == null) {
		view = layoutInflater.inflate(R.layout.air_real_time_dialog_province_pager, null);
		
		viewHolder = new ViewHolder();
		viewHolder.color_icon =(ImageView)view.findViewById(R.id.color_icon);
		viewHolder.aqi_title =(TextView)view.findViewById(R.id.aqi_title);
		viewHolder.air_dengji =(TextView)view.findViewById(R.id.air_dengji);
		viewHolder.jibie =(TextView)view.findViewById(R.id.jibie);
		viewHolder.showcon1 =(TextView)view.findViewById(R.id.showcon1);
		viewHolder.showcon2 =(TextView)view.findViewById(R.id.showcon2);
		viewHolder.showcon3 =(TextView)view.findViewById(R.id.showcon3);
		viewHolder.showcon4 =(TextView)view.findViewById(R.id.showcon4);
		viewHolder.showcon5 =(TextView)view.findViewById(R.id.showcon5);
		viewHolder.showcon6 =(TextView)view.findViewById(R.id.showcon6);
		viewHolder.showcon12 =(TextView)view.findViewById(R.id.showcon12);
		viewHolder.showcon13 =(TextView)view.findViewById(R.id.showcon13);
		viewHolder.showcon14 =(TextView)view.findViewById(R.id.showcon14);
		viewHolder.showcon15 =(TextView)view.findViewById(R.id.showcon15);
		viewHolder.showcon16 =(TextView)view.findViewById(R.id.showcon16);
		viewHolder.showcon17 =(TextView)view.findViewById(R.id.showcon17);
		viewHolder.shouyao =(TextView)view.findViewById(R.id.shouyao);
		viewHolder.updatetime =(AlwaysMarqueeTextView)view.findViewById(R.id.updatetime);
		viewHolder.tip =(TextView)view.findViewById(R.id.tip);
		viewHolder.sitename =(TextView)view.findViewById(R.id.sitename);
		//最近一小时能见度value
		viewHolder.text_njd_title =(TextView)view.findViewById(R.id.text_njd_title);
		//最近24小时能见度图片
		viewHolder.img_njd =(ImageView)view.findViewById(R.id.img_njd);
		AirRealTimeProvinceModel airRT = list.get(position);
			if(airRT!=null)
			{
				// Local pattern drops the year, so a time shows as month, day and hour only.
				SimpleDateFormat format=new SimpleDateFormat("MM月dd日HH时");
				//数据得到当前时间
				viewHolder.updatetime.setText(airRT.time==null?"暂无时间记录":"更新于"+format.format(airRT.time));
				// Taken only when every one of the seven sub-index strings is null or empty. Then
				// only the fallback face icon and a placeholder tip are set, and the index, grade
				// and value fields keep their layout defaults.
				if((airRT.PM2_5Iaqi==null||airRT.PM2_5Iaqi.equals(""))&&
						(airRT.PM10Iaqi==null||airRT.PM10Iaqi.equals(""))&&
						(airRT.SO2Iaqi==null||airRT.SO2Iaqi.equals(""))&&
						(airRT.NO2Iaqi==null||airRT.NO2Iaqi.equals(""))&&
						(airRT.COIaqi==null||airRT.COIaqi.equals(""))&&
						(airRT.O3_1Iaqi==null||airRT.O3_1Iaqi.equals(""))&&
						(airRT.O3_8Iaqi==null||airRT.O3_8Iaqi.equals("")))
				{
					viewHolder.color_icon.setBackgroundResource(R.drawable.face7_province);
					viewHolder.tip.setText("温情提示：--");
				}
				else
				{
					// Must run before getMaxOne, because it creates the seven pollutant fields
					// that getMaxOne reads. It also replaces any missing sub-index with "0", so
					// the single missing ones parsed below do not fail.
					setDate(airRT);
					AirPollutants polliaqi = getMaxOne(pm10poll,pm2_5poll,copoll,so2poll,no2poll,o3_1poll,o3_8poll);
					viewHolder.aqi_title.setText(polliaqi.iaqi);
					//等级
					String ariqudengji = UtilTool.JudgeAirQu(Integer.valueOf(polliaqi.iaqi));
					viewHolder.jibie.setText(ariqudengji);
					
					String wentip="温情提示：";
					// Each grade maps one-to-one to a colour, a label, Constant.tip index 0 to 5,
					// and face icon 1 to 6.
					if(ariqudengji.equals("一级"))
					{
						viewHolder.air_dengji.setTextColor(Color.rgb(0x00,0xe4,0x00));
						viewHolder.aqi_title.setTextColor(Color.rgb(0x00,0xe4,0x00));
						viewHolder.air_dengji.setText("优");
						viewHolder.tip.setText(wentip+Constant.tip[0]);
						viewHolder.color_icon.setBackgroundResource(R.drawable.face1_province);
					}else if (ariqudengji.equals("二级")) {		
						viewHolder.air_dengji.setTextColor(Color.rgb(0xe1,0xe1,0x00));
						viewHolder.aqi_title.setTextColor(Color.rgb(0xe1,0xe1,0x00));
						viewHolder.air_dengji.setText("良");
						viewHolder.tip.setText(wentip+Constant.tip[1]);
						viewHolder.color_icon.setBackgroundResource(R.drawable.face2_province);
					}else if (ariqudengji.equals("三级")) {
						viewHolder.air_dengji.setTextColor(Color.rgb(0xe1,0x7e,0x00));
						viewHolder.air_dengji.setText("轻度污染");
						viewHolder.aqi_title.setTextColor(Color.rgb(0xe1,0x7e,0x00));
						viewHolder.tip.setText(wentip+Constant.tip[2]);
						viewHolder.color_icon.setBackgroundResource(R.drawable.face3_province);
					}else if (ariqudengji.equals("四级")) {
						viewHolder.air_dengji.setTextColor(Color.rgb(0xd5,0x3e,0x2e));
						viewHolder.air_dengji.setText("中度污染");
						viewHolder.aqi_title.setTextColor(Color.rgb(0xd5,0x3e,0x2e));
						viewHolder.tip.setText(wentip+Constant.tip[3]);
						viewHolder.color_icon.setBackgroundResource(R.drawable.face4_province);
					}else if (ariqudengji.equals("五级")) {
						viewHolder.air_dengji.setTextColor(Color.rgb(0x99,0x00,0x4c));
						viewHolder.air_dengji.setText("重度污染");
						viewHolder.aqi_title.setTextColor(Color.rgb(0x99,0x00,0x4c));
						viewHolder.tip.setText(wentip+Constant.tip[4]);
						viewHolder.color_icon.setBackgroundResource(R.drawable.face5_province);
					}else if (ariqudengji.equals("六级")) {
						viewHolder.air_dengji.setTextColor(Color.rgb(0x7e,0x00,0x23));
						viewHolder.air_dengji.setText("严重污染");
						viewHolder.aqi_title.setTextColor(Color.rgb(0x7e,0x00,0x23));
						viewHolder.tip.setText(wentip+Constant.tip[5]);
						viewHolder.color_icon.setBackgroundResource(R.drawable.face6_province);
					}
					
					// The first grade shows no primary pollutant even though getMaxOne still
					// picked one. Both ozone variants share one label instead of their internal
					// names.
					if(ariqudengji.equals("一级"))
					{
							viewHolder.shouyao.setText("首要污染物：--");	
					}else if (polliaqi.name.equals("O3-1")||polliaqi.name.equals("O3-8")) {
						viewHolder.shouyao.setText("首要污染物：03");
					}
					else
					{
					viewHolder.shouyao.setText("首要污染物："+polliaqi.name);
					}
					
					// Current values come from the pollutant objects, so they are already trimmed
					// to CutNum characters or set to "--". The second ozone value is not shown in
					// this group.
					viewHolder.showcon1.setText(UtilTool.getFormatValue(pm10poll.value));
					viewHolder.showcon2.setText(UtilTool.getFormatValue(pm2_5poll.value));
					viewHolder.showcon3.setText(UtilTool.getFormatValue(so2poll.value));
					viewHolder.showcon4.setText(UtilTool.getFormatValue(no2poll.value));
					viewHolder.showcon5.setText(UtilTool.getFormatValue(copoll.value));
					viewHolder.showcon6.setText(UtilTool.getFormatValue(o3_1poll.value));
					
					// The 24-hour values bypass setDate, so each one checks for null or empty here
					// and shows "--" in that case.
					viewHolder.showcon12.setText((airRT.PM10value24==null||"".equals(airRT.PM10value24))?"--":UtilTool.getFormatValue(airRT.PM10value24));
					viewHolder.showcon13.setText((airRT.PM2_5value24==null||"".equals(airRT.PM2_5value24))?"--":UtilTool.getFormatValue(airRT.PM2_5value24));
					viewHolder.showcon14.setText((airRT.SO2value24==null||"".equals(airRT.SO2value24))?"--":UtilTool.getFormatValue(airRT.SO2value24));
					viewHolder.showcon15.setText((airRT.NO2value24==null||"".equals(airRT.NO2value24))?"--":UtilTool.getFormatValue(airRT.NO2value24));
					viewHolder.showcon16.setText((airRT.COvalue24==null||"".equals(airRT.COvalue24))?"--":UtilTool.getFormatValue(airRT.COvalue24));
					viewHolder.showcon17.setText((airRT.O3_1value24==null||"".equals(airRT.O3_1value24))?"--":UtilTool.getFormatValue(airRT.O3_1value24));
				}
				
				//最近1小时能见度 开始
				if(airRT.NJDvalue!=null&&!airRT.NJDvalue.equals(""))
				{
					// Cuts the model field in place to 4 characters, so "12.345" is stored and
					// shown as "12.3" with "km" appended.
					if (airRT.NJDvalue.length()>4) {
						airRT.NJDvalue=airRT.NJDvalue.substring(0,4);
					}
					viewHolder.text_njd_title.setText("最近1小时能见度 : "+airRT.NJDvalue+"km");
				}
				
				//最近24小时能见度 开始
				if(airRT.NJDvalue24!=null&&!airRT.NJDvalue24.equals("")&&!airRT.NJDvalue24.equals("Z"))
				{
					// The split is on a literal dot, and temp[1] is read below, so the value must
					// contain a dot. Example: "abc.png" gives the URL SERVICE_HTTP_ST +
					// "/Images/abc_m.png". With more than one dot, only the first two pieces are
					// used.
					String[] temp=airRT.NJDvalue24.split("[.]");
					viewHolder.img_njd.setVisibility(View.VISIBLE);
					//ImageLoader 使用
					System.out.println("temp[]" +"     "+temp[0]);
					System.out.println("temp[]" +"     "+temp[1]);
					// The loader runs asynchronously with the shared options; the view shows the
					// loading drawable until the image arrives.
					MapApplication.imageLoader.displayImage(Constant.SERVICE_HTTP_ST+"/Images/"+temp[0]+"_m."+temp[1],viewHolder.img_njd,
				        		TNT_Options,
				        		MapApplication.animateFirstListener);
				}
				
				viewHolder.sitename.setText(airRT.pName);
			}
			
		// The page is cached even when the list item was null. In that case it stays an unbound
		// layout for this position from then on.
		lmap.put(position, view);
		view.setTag(viewHolder);
		}else{
			view = lmap.get(position);
			viewHolder = (ViewHolder) view.getTag();
		}
		return view;
	}
	
	
	/**
	 * Holds the looked-up child views and is stored as the page's tag. The cached branch only
	 * reads it back and does not rebind anything through it.
	 */
	public static class ViewHolder{
		ImageView color_icon,img_njd;
		TextView aqi_title,air_dengji,jibie;
		TextView 
				showcon1,showcon2,showcon3,showcon4,showcon5,showcon6,
				showcon12,showcon13,showcon14,showcon15,showcon16,showcon17,
				shouyao,tip,sitename,text_njd_title;
		AlwaysMarqueeTextView updatetime;
		
	}

	
	
	/**
	 * 功能：访问接口获得的返回数据set到实体类中
	 * @param airRealTime	返回数据的实体类
	 */
	private void setDate(AirRealTimeProvinceModel airRealTime){
		
		//PM10
		pm10poll = new AirPollutants();
		// A missing sub-index becomes "0" so that integer parsing in getMaxOne succeeds and this
		// pollutant never beats a real reading. A missing value becomes "--", and a long value is
		// trimmed to CutNum characters. The same three rules repeat for each pollutant below.
		if(airRealTime.PM10Iaqi == null || airRealTime.PM10Iaqi.equals("")){ airRealTime.PM10Iaqi = "0";}
		if(airRealTime.PM10value != null&&!airRealTime.PM10value.equals("")){
			if(airRealTime.PM10value.length() > this.CutNum){
				airRealTime.PM10value = airRealTime.PM10value.substring(0, this.CutNum);
			}
		}else{
			airRealTime.PM10value = "--";
		}
		// These writes change the list's model object itself, so the trimmed and defaulted strings
		// persist. Running setDate on the same record again gives the same result.
		pm10poll.setIaqi(airRealTime.PM10Iaqi);
		pm10poll.setId(airRealTime.AirPM10Id);
		pm10poll.setName("PM10");
		pm10poll.setValue(airRealTime.PM10value);
		
		//PM2.5
		pm2_5poll = new AirPollutants();
		if(airRealTime.PM2_5Iaqi == null || airRealTime.PM2_5Iaqi.equals(""))  {airRealTime.PM2_5Iaqi = "0";}
		if(airRealTime.PM2_5value != null&&!airRealTime.PM2_5value.equals("")){
			if(airRealTime.PM2_5value.length() > this.CutNum){
				airRealTime.PM2_5value = airRealTime.PM2_5value.substring(0, this.CutNum);
			}
		}else{
			airRealTime.PM2_5value = "--";
		}
		pm2_5poll.setIaqi(airRealTime.PM2_5Iaqi);
		pm2_5poll.setId(airRealTime.AirPM2_5Id);
		pm2_5poll.setName("PM2.5");
		pm2_5poll.setValue(airRealTime.PM2_5value);
		//CO
		copoll = new AirPollutants();
		if(airRealTime.COIaqi == null || airRealTime.COIaqi.equals(""))  {airRealTime.COIaqi = "0";}
		if(airRealTime.COvalue != null&&!airRealTime.COvalue.equals("")){
			if(airRealTime.COvalue.length() > this.CutNum){
				airRealTime.COvalue = airRealTime.COvalue.substring(0, this.CutNum);
			}
		}else{
			airRealTime.COvalue = "--";
		}
		copoll.setIaqi(airRealTime.COIaqi);
		copoll.setId(airRealTime.AirCOId);
		copoll.setName("CO");
		copoll.setValue(airRealTime.COvalue);
		//SO2
		so2poll = new AirPollutants();
		if(airRealTime.SO2Iaqi == null || airRealTime.SO2Iaqi.equals("")) {airRealTime.SO2Iaqi = "0";}
		if(airRealTime.SO2value != null&&!airRealTime.SO2value.equals("")){
			if(airRealTime.SO2value.length() > this.CutNum){
				airRealTime.SO2value = airRealTime.SO2value.substring(0, this.CutNum);
			}
		}else{
			airRealTime.SO2value = "--";
		}
		so2poll.setIaqi(airRealTime.SO2Iaqi);
		so2poll.setId(airRealTime.AirSO2Id);
		so2poll.setName("SO2");
		so2poll.setValue(airRealTime.SO2value);
		//NO2
		no2poll = new AirPollutants();
		if(airRealTime.NO2Iaqi == null || airRealTime.NO2Iaqi.equals("")){airRealTime.NO2Iaqi = "0";}
		if(airRealTime.NO2value != null&&!airRealTime.NO2value.equals("")){
			if(airRealTime.NO2value.length() > this.CutNum){
				airRealTime.NO2value = airRealTime.NO2value.substring(0, this.CutNum);
			}
		}else{
			airRealTime.NO2value = "--";
		}
		no2poll.setIaqi(airRealTime.NO2Iaqi);
		no2poll.setId(airRealTime.AirNO2Id);
		no2poll.setName("NO2");
		no2poll.setValue(airRealTime.NO2value);
		//O3-1
		o3_1poll = new AirPollutants();
		if(airRealTime.O3_1Iaqi == null || airRealTime.O3_1Iaqi.equals(""))  {airRealTime.O3_1Iaqi = "0";}
		if(airRealTime.O3_1value != null&&!airRealTime.O3_1value.equals("")){
			if(airRealTime.O3_1value.length() > this.CutNum){
				airRealTime.O3_1value = airRealTime.O3_1value.substring(0, this.CutNum);
			}
		}else{
			airRealTime.O3_1value = "--";
		}
		o3_1poll.setIaqi(airRealTime.O3_1Iaqi);
		o3_1poll.setId(airRealTime.AirO3_1Id);
		// The names "O3-1" and "O3-8" are the exact strings getView compares against when it picks
		// the primary-pollutant label.
		o3_1poll.setName("O3-1");
		o3_1poll.setValue(airRealTime.O3_1value);
		//O3-8
		o3_8poll = new AirPollutants();
		if(airRealTime.O3_8Iaqi == null || airRealTime.O3_8Iaqi.equals(""))   {airRealTime.O3_8Iaqi = "0";}
		if(airRealTime.O3_8value != null&&!airRealTime.O3_8value.equals("")){
			if(airRealTime.O3_8value.length() > this.CutNum){
				airRealTime.O3_8value = airRealTime.O3_8value.substring(0, this.CutNum);
			}
		}else{
			airRealTime.O3_8value = "--";
		}
		o3_8poll.setIaqi(airRealTime.O3_8Iaqi);
		o3_8poll.setId(airRealTime.AirO3_8Id);
		o3_8poll.setName("O3-8");
		o3_8poll.setValue(airRealTime.O3_8value);
	}
	
	/**
	 * 功能：排序，最大值放置在temp[0]
	 * @param iaqi1
	 * @param iaqi2
	 * @param iaqi3
	 * @param iaqi4
	 * @param iaqi5
	 * @param iaqi6
	 * @param iaqi7
	 * @return	最大数组
	 */
	private AirPollutants[] getMax(AirPollutants iaqi1,AirPollutants iaqi2,AirPollutants iaqi3,AirPollutants iaqi4,
									AirPollutants iaqi5,AirPollutants iaqi6, AirPollutants iaqi7){
		//放入数组
		AirPollutants[] temp =new AirPollutants[]
		{
				iaqi1,iaqi2,iaqi3,iaqi4,iaqi5,iaqi6,iaqi7
		};
		// A single pass that swaps any element larger than the current front into position 0,
		// leaving the maximum first. The rest of the array is only partly reordered, not sorted.
		for (int i =0; i < temp.length; i++) {
			// The comparison is strict, so on a tie the earlier argument stays in front.
			if(Integer.valueOf(temp[i].iaqi)>Integer.valueOf(temp[0].iaqi)){
				
				AirPollutants old =temp[0];
				temp[0] =temp[i];
				temp[i] =old;
			}
		}
	return temp;
	}
	
	/**
	 * 功能：排序，最大值放置在temp[0]
	 * @param iaqi1
	 * @param iaqi2
	 * @param iaqi3
	 * @param iaqi4
	 * @param iaqi5
	 * @param iaqi6
	 * @param iaqi7
	 * @return	最大值
	 */
	private AirPollutants getMaxOne(AirPollutants iaqi1,AirPollutants iaqi2,AirPollutants iaqi3,AirPollutants iaqi4,
					AirPollutants iaqi5,AirPollutants iaqi6,AirPollutants iaqi7){
		//放入数组
		AirPollutants[] temp =new AirPollutants[]
		{
				iaqi1,iaqi2,iaqi3,iaqi4,iaqi5,iaqi6,iaqi7
		};
		// Same pass as getMax, keeping only the winner. Example with PM10 = 50, PM2.5 = 80 and the
		// rest at 0: at i = 1, 80 > 50, so PM2.5 moves to temp[0]. No later value exceeds 80, so
		// PM2.5 is returned.
		for (int i =0; i< temp.length; i++) {
			// Each sub-index is parsed again on every comparison, so any non-integer string among
			// the seven throws NumberFormatException. A null pollutant argument throws
			// NullPointerException.
			if(Integer.valueOf(temp[i].iaqi)>Integer.valueOf(temp[0].iaqi)){
				AirPollutants old =temp[0];
				temp[0] =temp[i];
				temp[i] =old;
			}
		}
	 // Ties resolve toward the argument order used by getView: PM10, PM2.5, CO, SO2, NO2, O3-1,
	 // then O3-8.
	 return temp[0];
	}

}
