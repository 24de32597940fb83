/*
 * Shows the latest readings of one station, held in a SurfaceRealTimeModel, as text in the view.
 * Data comes first from a per-station cache file that holds the JSON text plus its save time. A
 * cache under an hour old is shown at once; otherwise a request to /RiverSubInfo/GetRiverRealTime
 * runs on the thread pool. The Operating listener parses the reply into surfaceRealTime and caches
 * it, and CallBackListener hides the update tip and fills the views from that same field. While
 * the fragment is resumed, a registered receiver makes any broadcast with the realtime action
 * start a fresh request.
 */
package com.zalterio.airqualityly.activity.surfacewater.fragment;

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

import com.zalterio.airqualityly.model.SurfaceRealTimeModel;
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
 * Takes the station code through the constructor, so one that the framework recreates from a saved
 * state has no code.
 */
@SuppressLint("ValidFragment")
public class RealTimePagerFragment extends Fragment {
	private View mView;
	private LinearLayout update_tip;
	private String code;//站点编码
	// 综合状态
	private TextView surface_jibie;
	private TextView surface_cod;
	private TextView surface_nc;
	//环境因子
	private TextView showwd;
	private TextView showph;
	private TextView showrjy;
	private TextView showddl;
	private TextView showzd;
	
	private TextView updatetime;
	
	private SurfaceRealTimeModel surfaceRealTime;
	private String CachFilePath;//缓存路径
	/**
	 * The cache file name is this prefix followed by the station code, which the constructor
	 * appends, so each station has its own file; e.g. code 12 gives surfacequ12.
	 */
	private StringBuffer CacheFileCode = new StringBuffer("surfacequ");//缓存名_code
	/**
	 * Separator between the cached JSON and its save time; the entry is cut at the last one, so
	 * the JSON may itself contain "--".
	 */
	private String fenge = "--";
	/**
	 * Save times are kept only to the hour, so the age check in initData counts from the start of
	 * the hour in which the data was saved.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH时", Locale.CHINA);//缓存时间日期格式
	private RealTimePagerReciver rreciver;
	
	private TextView surface_rivername;
	private TextView surface_status;//运行状态
	private TextView surface_quyu;
	private ImageView ion;
	public RealTimePagerFragment() {
	}

	public RealTimePagerFragment( String code) {
		this.code = code;
		CacheFileCode.append(code);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.surface_real_time_pager, null);
		init();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cache directory is resolved from the activity here, before initData reads from it.
		CachFilePath = DataCacheUtil.getCacheDir(getActivity());
		initData();
	}

	private void init() {
		initView();
		rreciver = new RealTimePagerReciver();
	}

	private void initView() {
		
		update_tip = (LinearLayout) mView.findViewById(R.id.update_tip);
		
		// 综合状态
		surface_jibie = (TextView) mView.findViewById(R.id.surface_jibie);
		surface_cod = (TextView) mView.findViewById(R.id.surface_cod);
		surface_nc = (TextView) mView.findViewById(R.id.surface_nc);
		showph = (TextView) mView.findViewById(R.id.showph);
		showrjy = (TextView) mView.findViewById(R.id.showrjy);
		showddl = (TextView) mView.findViewById(R.id.showddl);
		showzd = (TextView) mView.findViewById(R.id.showzd);
		showwd = (TextView) mView.findViewById(R.id.showwd);
		
		//地点更新时间
		updatetime = (TextView) mView.findViewById(R.id.updatetime);
		surface_rivername = (TextView) mView.findViewById(R.id.surface_rivername);
		surface_status = (TextView) mView.findViewById(R.id.surface_status);
		surface_quyu = (TextView) mView.findViewById(R.id.surface_quyu);
		ion = (ImageView) mView.findViewById(R.id.ion);
	}

	
	private void initData() {
		try {
			update_tip.setVisibility(View.VISIBLE);
			DataCacheUtil dcUtil = new DataCacheUtil();
			String[] cachecon = null;
			// A cache entry of zero length leaves cachecon null, so the data is then loaded from
			// the network.
			if(dcUtil.readFileByChars(CachFilePath, CacheFileCode.toString()).length()>0){
				// 获取上一次的缓存
				String cacheStr = dcUtil.readFileByChars(CachFilePath, CacheFileCode.toString());
				// With no separator, lastIndexOf gives -1 and substring throws, and the catch
				// below falls back to a network load.
				int sep = cacheStr.lastIndexOf(fenge);
				cachecon = new String[]{cacheStr.substring(0, sep), cacheStr.substring(sep + fenge.length())};
			}
			// 距上次缓存的小时数
			int i = 1;
			if(cachecon!=null){
				Date nowDate =new Date();
				Date oldDate = format.parse(cachecon[1]);
				// Whole hours since the save time, rounded down by integer division; e.g. saved as
				// 10时 and read at 10:45 gives 0, but read at 11:05 gives 1.
				i = (int)((nowDate.getTime()-oldDate.getTime())/ (1000 * 60 * 60));
				// The cached data is parsed and the tip is hidden even when the data is stale. The
				// views are filled from it only when it is under an hour old; otherwise they are
				// filled when the network reply arrives.
				setDate(cachecon[0]);
				closeUpdate();
			}
			if (cachecon != null && i < 1) {
				fillingDate(); // 直接填充数据
			} else {
				loadData();
			}
		} catch (Exception e) {
			loadData();
		}
	}

	private void loadData() {
		//进行网络访问
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
				0, "/RiverSubInfo/GetRiverRealTime",
				PostData(), new CallBackListener(), getActivity(),
				new Operating(), null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}
	

	/**
	 * 参数
	 */
	private List<BasicNameValuePair> PostData(){
		// StCode is always sent as 0, and SubId carries this page's station code.
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("StCode", "0"));
		postData.add(new BasicNameValuePair("SubId", code));
		return postData;
	}
	
	// 状态数据json
	private void setDate(String result) {
		surfaceRealTime= JsonHelper.parseObject(result,
				SurfaceRealTimeModel.class);
	}
	
	// 填充数据
	private void fillingDate() {
		// Nothing is shown while surfaceRealTime is null, for example before any cache or reply
		// has been parsed.
		if (surfaceRealTime != null) {
			updatetime.setText(surfaceRealTime.ValueTime==null?"暂无时间记录":"监测时间："+surfaceRealTime.ValueTime);
			surface_rivername.setText("河流名称："+surfaceRealTime.RiverName);
			surface_quyu.setText("控制区域："+surfaceRealTime.StationName);
			surface_status.setText("运行状态："+surfaceRealTime.Status);
			surface_jibie.setText(surfaceRealTime.r_level);
			// The fish2 image is set only when JudgeSurfaceId returns more than 5; the text color
			// of the level also comes from UtilTool.
			if (UtilTool.JudgeSurfaceId(surfaceRealTime.r_level)>5) {
				ion.setImageResource(R.drawable.fish2);
			} 
			surface_jibie.setTextColor(UtilTool.JudgeSurface(surfaceRealTime.r_level));
			// Empty readings show -- in place of a value.
			surface_cod.setText(surfaceRealTime.CODMn.equals("")?"COD(mn)：--mg/l":"COD(mn)："+surfaceRealTime.CODMn+"mg/l");
			surface_nc.setText(surfaceRealTime.NH4.equals("")?"NH3-N："+"--":"NH3-N："+surfaceRealTime.NH4+"mg/l");
			
			showwd.setText(surfaceRealTime.Wtemp.equals("")?"--":surfaceRealTime.Wtemp);
			showph.setText(surfaceRealTime.PH.equals("")?"--":surfaceRealTime.PH);
			showrjy.setText(surfaceRealTime.DO.equals("")?"--":surfaceRealTime.DO);
			showddl.setText(surfaceRealTime.TDS.equals("")?"--":surfaceRealTime.TDS);
			showzd.setText(surfaceRealTime.HZD.equals("")?"--":surfaceRealTime.HZD);
			
		}
	}

	private class CallBackListener implements
			com.zalterio.airqualityly.util.DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			closeUpdate();
			fillingDate();
		}
	}

	private class Operating implements
			com.zalterio.airqualityly.util.DoHttpRequest.OperatingDataListener {

		@Override
		public void callOperatingData(String result) {
			setDate(result);
			// The reply is parsed before this check, but only replies that are non-empty and not
			// [] are written to the cache.
			if (result != null && !result.equals("[]") && !result.equals("")) {
				saveCache(result);
			}
		}
	}

	private void saveCache(String result) {
		DataCacheUtil dcUtil = new DataCacheUtil();
		Date date = new Date();
		// Stored as "<json>--<time>", the format initData cuts at the last fenge.
		String cachcon = result+fenge+format.format(date);
		dcUtil.create(CachFilePath, CacheFileCode.toString(), cachcon);
	}

	@Override
	public void onPause() {
		// This pairs with the registration in onResume, so the receiver is active only while the
		// fragment is resumed.
		getActivity().unregisterReceiver(rreciver);
		super.onPause();
		
	}

	@Override
	public void onResume() {
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lastTNT.realtime.action");
		getActivity().registerReceiver(rreciver, filter);
		super.onResume();
	}

	// 自动更新完成后做的操作
	private void closeUpdate() {
		update_tip.setVisibility(View.GONE);
	}

	private class RealTimePagerReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the update tip and requests fresh data; CallBackListener hides the tip again
			// when the reply arrives.
			if (intent.getAction().equals("com.lastTNT.realtime.action")) {
				update_tip.setVisibility(View.VISIBLE);
				// 网络数据查询
				loadData();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
