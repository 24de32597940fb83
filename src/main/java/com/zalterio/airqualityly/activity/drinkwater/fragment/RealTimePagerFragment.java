/*
 * Shows the latest drinking-water monitoring readings for one station code in a pager page. After
 * the view is built, onActivityCreated resolves the cache directory, and initData either fills the
 * page from that station's cache file or starts a server request. It uses the cache only when the
 * file was saved within the last hour. A request runs on the thread pool through DoHttpRequest:
 * the Operating listener parses the response into drinkRealTime and caches it, and
 * CallBackListener hides the loading tip and fills the views from that shared field. While the
 * page is resumed, a broadcast receiver reruns the request when its action arrives.
 */
package com.zalterio.airqualityly.activity.drinkwater.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterio.airqualityly.model.DrinkRealTimeModel;
import com.zalterio.airqualityly.util.DataCacheUtil;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.envds_jining_byly.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * The fragment takes its station code through a constructor and does not store it in arguments, so
 * a fragment re-created by the system through the empty constructor has a null code.
 */
@SuppressLint("ValidFragment")
public class RealTimePagerFragment extends Fragment {
	private View mView;
	private String code;
	private TextView surface_jibie,surface_cod,surface_nc;
	private TextView surface_rivername;
	private TextView showwd,showph,showrjy,showddl,showzd;
	private TextView surface_quyu,updatetime;
	private ImageView ion;
	private LinearLayout update_tip;
	/**
	 * The cache file name is this prefix followed by the station code, so each station keeps its
	 * own cache file.
	 */
	private StringBuffer CacheFileCode = new StringBuffer("drinkqu");
	private String CachFileURL;
	private DrinkRealTimeModel drinkRealTime;
	private String fenge = "--";
	/**
	 * The same hour-level pattern writes and reads the cache time, so saved times are truncated to
	 * the hour.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH时", Locale.CHINA);
	private RealTimePagerReciver rreciver;

	
	public RealTimePagerFragment() {
	}

	public RealTimePagerFragment(String code){
		this.code = code;
		CacheFileCode.append(code);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.drink_real_time_pager, null);
		init();
        return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cache directory is resolved here, once the fragment has its activity, and before
		// initData reads the file or saveCache writes it.
		CachFileURL = DataCacheUtil.getCacheDir(getActivity());
		initData();
	}
	
	private void init(){
		initView();
		rreciver = new RealTimePagerReciver();
	}
	
	private void initView(){
		update_tip = (LinearLayout) mView.findViewById(R.id.update_tip);
		surface_jibie = (TextView) mView.findViewById(R.id.surface_jibie);
		surface_cod = (TextView) mView.findViewById(R.id.surface_cod);
		surface_nc = (TextView) mView.findViewById(R.id.surface_nc);
		showph = (TextView) mView.findViewById(R.id.showph);
		showrjy = (TextView) mView.findViewById(R.id.showrjy);
		showddl = (TextView) mView.findViewById(R.id.showddl);
		showzd = (TextView) mView.findViewById(R.id.showzd);
		showwd = (TextView) mView.findViewById(R.id.showwd);
		surface_rivername = (TextView) mView.findViewById(R.id.surface_rivername);
		updatetime = (TextView) mView.findViewById(R.id.updatetime);
		surface_quyu = (TextView) mView.findViewById(R.id.surface_quyu);
		ion = (ImageView) mView.findViewById(R.id.ion);
	}
	
	//初始化数据(如果离上次加载时间一个小时以内，则取缓存内容，否则请求服务器)
	private void initData(){
		try{
			update_tip.setVisibility(View.VISIBLE);
			DataCacheUtil dcUtil = new DataCacheUtil();
			String[] cachecon = null;
			// Cache content is "<json>--<yyyy年MM月dd日HH时>"; cutting at the last "--" gives the payload at
			// index 0 and the save time at index 1, even when the payload itself contains "--".
			if(dcUtil.readFileByChars(CachFileURL, CacheFileCode.toString()).length()>0){
				String cacheStr = dcUtil.readFileByChars(CachFileURL, CacheFileCode.toString());
				int sep = cacheStr.lastIndexOf(fenge);
				cachecon = new String[]{cacheStr.substring(0, sep), cacheStr.substring(sep + fenge.length())};
			}
			// Defaults to one hour so that, with no cache, the check below falls through to a
			// request.
			int i = 1;
			if(cachecon!=null){
				Date nowDate = new Date();
				 Date oldDate=format.parse(cachecon[1]);  
				 // Whole hours elapsed, rounded down. Example: a save at 10:50 is stored as 10时
				 // and read back as 10:00. At 10:59 i is 0 and the cache is used; at 11:05 i is 1
				 // and the server is asked again.
				 i=(int) ((nowDate.getTime() - oldDate.getTime())/(60*60*1000));  
				// The cached model is parsed and the tip hidden even when the cache is stale. A
				// stale cache is then replaced by the request below without ever being shown.
				setDate(cachecon[0]);
				closeUpdate();
			}
			if(cachecon!=null && (i<1)){
				fillingDate();
			}else{
				//获取列表数据
				loadData();
			}
		}catch (Exception e){
			// Any failure while reading or parsing the cache falls back to a request. This
			// includes a missing separator, which makes substring throw, and a time that does not
			// match the format.
			loadData();
		}
	}

	private void loadData() {
		 //连接获取数据
        DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
                0,
                "/DrkWaterService/GetRiverRealTime",
                PostData(),
                new CallBackListener(),
                getActivity(), new Operating(), null);
        /* 通过线程池管理类 处理线程 */
        ThreadPoolUtils.execute(do_getEnterpriseList);
	}
	
	/**
	 * The request body has StCode fixed to 0 and SubId set to this page's station code.
	 */
	private List<BasicNameValuePair> PostData() {

        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("StCode", "0"));
        postData.add(new BasicNameValuePair("SubId", code));
        return postData;
    }
	
	private void setDate(String rel){
		drinkRealTime = JsonHelper.parseObject(rel, DrinkRealTimeModel.class);		
	}
	
	private void fillingDate(){
		if(drinkRealTime!=null){
			// A null ValueTime shows a no-record text instead of a time.
			updatetime.setText(drinkRealTime.ValueTime==null?"暂无时间记录":"监测时间："+drinkRealTime.ValueTime);
			surface_rivername.setText("控制区域："+drinkRealTime.StationName);
			surface_quyu.setText("运行状态："+drinkRealTime.Status);	
			// The icon changes only when UtilTool maps the grade above 5; otherwise the layout's
			// default image stays.
			if(UtilTool.JudgeSurfaceId(drinkRealTime.r_level)>5){
				ion.setImageResource(R.drawable.fish2);
			}
			surface_jibie.setText(drinkRealTime.r_level);
			surface_jibie.setTextColor(UtilTool.JudgeSurface(drinkRealTime.r_level));
			// Each reading shows -- when the server sends an empty string, and the two
			// concentrations get a mg/l unit.
			surface_cod.setText(drinkRealTime.CODMn.equals("")?"CODMn："+"--":"CODMn："+drinkRealTime.CODMn+"mg/l");
			surface_nc.setText(drinkRealTime.NH4.equals("")?"NH3-N："+"--":"NH3-N："+drinkRealTime.NH4+"mg/l");
			showwd.setText(drinkRealTime.Wtemp.equals("")?"--":drinkRealTime.Wtemp);
			showph.setText(drinkRealTime.PH.equals("")?"--":drinkRealTime.PH);
			showrjy.setText(drinkRealTime.DO.equals("")?"--":drinkRealTime.DO);
			showddl.setText(drinkRealTime.TDS.equals("")?"--":drinkRealTime.TDS);
			showzd.setText(drinkRealTime.HZD.equals("")?"--":drinkRealTime.HZD);
		}
	}
	
	//缓存信息
	private void saveCache(String result){
		DataCacheUtil dcUtil = new DataCacheUtil();
		Date date = new Date();
		// Appends the separator and the current hour, so initData can later split off the save
		// time at the last --.
		String cachcon = result+fenge+format.format(date);
		dcUtil.create(CachFileURL, CacheFileCode.toString(),cachcon);
	}
	
	//注销广播
	@Override
	public void onPause() {
		// Pairs with the registration in onResume, so broadcasts trigger a reload only while the
		// page is resumed.
		getActivity().unregisterReceiver(rreciver);
		super.onPause();
	}
	
	//注册广播
	@Override
	public void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lastTNT.realtime.action");
		getActivity().registerReceiver(rreciver, filter);
		super.onResume();
	}
	
	private class RealTimePagerReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lastTNT.realtime.action")) {
				// Shows the loading tip again; the callback hides it once the request completes.
				update_tip.setVisibility(View.VISIBLE);
				//重新请求实时列表数据
				loadData();
			}
		}
	}
	
	/*
    请求服务器回调接口
    */
	private class CallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			
			// Fills the views from the drinkRealTime field, which the Operating listener sets from
			// the response.
			closeUpdate();	
			fillingDate();
		}
	}
	
	/*
	 * 获取返回数据
	 */
	private class Operating implements DoHttpRequest.OperatingDataListener {

		@Override
		public void callOperatingData(String result) {
			setDate(result);
			// A null result or an empty JSON array is parsed but not cached, so an earlier cache
			// file is kept.
			if(result!=null && !result.equals("[]")){
				//缓存时间
				saveCache(result);
			}
		}
	}
	
	private void closeUpdate(){
		update_tip.setVisibility(View.GONE);
	}
}
