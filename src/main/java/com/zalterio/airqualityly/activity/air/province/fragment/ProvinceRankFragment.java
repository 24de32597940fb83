/*
 * Ranks cities either by AQI or by one of six pollutant sub-indices, over one of three time spans.
 * time_index (0–2, set by the three buttons) and item_index (0–6, set by the RayMenu items) pick
 * the endpoint from aqi_urls or iaqi_urls, the title text, the header row and, for pollutants, the
 * itcode parameter. Each change of either index calls initData. initData hides the list, opens a
 * progress dialog and runs the request on the thread pool. The callback listener parses the
 * response into airrankingList, and on Back it builds the matching adapter and shows the list
 * again.
 */
package com.zalterio.airqualityly.activity.air.province.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterio.airqualityly.adapter.air.AQIRankAdapter;
import com.zalterio.airqualityly.adapter.air.IAQIRankAdapter;
import com.zalterio.airqualityly.model.RankModel;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.http.TNTHttpRequest;
import com.zalterio.airqualityly.util.http.TNTHttpRequestCallBackListener;
import com.zalterio.airqualityly.view.arcmenu.RayMenu;
import com.zalterio.airqualityly.view.dialog.LoadDialog;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 地级以上-排行 Fragment
 * 
 *
 *
 */
public class ProvinceRankFragment extends Fragment implements View.OnClickListener{
	// 抽屉资源
	private static final int[] ITEM_DRAWABLES = { R.drawable.aqi,
			R.drawable.pm25, R.drawable.pm10, R.drawable.no2, R.drawable.so2,
			R.drawable.co, R.drawable.o3};

	private View mView;
	public AccelerateDecelerateInterpolator sInterpolator;

	// 更新周期
	private TextView update_time;
	// 短期，长期控件
	private Button rank_btn_0tonow = null;
	private Button rank_btn_last1hour = null;
	private Button rank_btn_last24hour = null;
	// 排名控件
	private TextView rank_city_title = null;
	private ListView list_city_ranking = null;
	
	// AQI / 单项 表头
	private LinearLayout aqi_title;
	private LinearLayout item_title;
	
	//时间段标题
	private String[] btnTitle = new String[] {"实时","24小时","当月"};
	//指标名称
	private String[] itemnames = new String[] {"AQI","PM2.5","PM10","NO2","SO2","CO","O3"};
	//指标代码
	private final String[] itemcodes = new String[] {"0","132","107","141","101","106","108"};
	//AQI接口
	private String[] aqi_urls = new String[] {
					"/AirService/GetCityAQIRankOfHourLY",	//实时
					"/AirService/GetCityAQIRankOfDay",//日均
					"/AirService/GetCityAQIRankOfMonth"	//当月
	};
	//单项接口
	private String[] iaqi_urls = new String[] {
					"/AirService/GetCityIAQIRankOfHour",	//实时
					"/AirService/GetCityIAQIRankOfDay",//日均
					"/AirService/GetCityIAQIRankOfMonth"	//当月
	};
	
	//时间切换指标
	private int time_index = 0;
	//指标切换指标
	private int item_index = 0;
	
	//转型
	private Type type = new TypeToken<List<RankModel>>() {
		}.getType();
	// LayoutInflater
	private LayoutInflater inflater = null;
	//排名数据源集合
	private List<RankModel> airrankingList = null;
	//AQI adapter
	private AQIRankAdapter aqiRankingAdapter = null;
	// 单项IAQI适配器
	private IAQIRankAdapter itemRankingAdapter = null;
	
	/**
	 * Each request overwrites this with its new progress dialog, and the callback's Back dismisses
	 * whatever it then refers to.
	 */
	Dialog dialog = null;
	RayMenu rayMenu = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflater is kept because the adapters are built later, inside the request callbacks.
		this.inflater = inflater;
		mView = inflater.inflate(R.layout.province_rank, null);
	
		// initView must run first, since initData uses list_city_ranking, which initView looks up.
		initView();
		initData();
		
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	
	}

	
	@SuppressLint("SimpleDateFormat")
	private void initView() {
		// 更新时间
		update_time = (TextView) mView.findViewById(R.id.update_time);
		update_time.setText(new SimpleDateFormat("yyyy年MM月dd日HH时").format(new Date()));
		
		rank_btn_0tonow = (Button) mView.findViewById(R.id.rank_btn_0tonow);
		rank_btn_0tonow.setOnClickListener(this);
		rank_btn_last1hour = (Button) mView.findViewById(R.id.rank_btn_last1hour);
		rank_btn_last1hour.setOnClickListener(this);
		rank_btn_last24hour = (Button) mView.findViewById(R.id.rank_btn_last24hour);
		rank_btn_last24hour.setOnClickListener(this);
		
		rank_city_title = (TextView) mView.findViewById(R.id.rank_city_title);
		
		list_city_ranking = (ListView) mView.findViewById(R.id.list_city_ranking);
		
		aqi_title = (LinearLayout) mView.findViewById(R.id.aqi_title);
		item_title = (LinearLayout) mView.findViewById(R.id.item_title);

		/*抽屉*/
		rayMenu = (RayMenu) mView.findViewById(R.id.ray_menu);
		// Menu positions line up with itemnames and itemcodes: position 1 maps to "PM2.5" and code
		// "132", and position 0 maps to AQI.
		final int itemCount = ITEM_DRAWABLES.length;
		for (int i = 0; i < itemCount; i++) {
			ImageView item = new ImageView(getActivity());
			item.setImageResource(ITEM_DRAWABLES[i]);

			// A final copy of i lets each anonymous listener capture its own position.
			final int position = i;
			rayMenu.addItem(item, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
							// Tapping the item that is already selected does nothing, so no
							// request is repeated.
							if(item_index != position){
								item_index = position;
								
								//标题
								setCityTitle();
								// 切换表头
								switch (item_index) {
								// AQI uses aqi_title, and every pollutant index from 1 to 6 uses
								// item_title.
								case 0:
									aqi_title.setVisibility(View.VISIBLE);
									item_title.setVisibility(View.GONE);
									break;
								case 1:
								case 2:
								case 3:
								case 4:
								case 5:
								case 6:	
									aqi_title.setVisibility(View.GONE);
									item_title.setVisibility(View.VISIBLE);
									break;
								default:
									break;
								}
								initData();
							}
						
					}
			});
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rank_btn_0tonow:
			// Each button acts only when it is not already selected, and then resets all
			// backgrounds before marking itself.
			if(time_index != 0){
				resetButtonBg();
				rank_btn_0tonow.setBackgroundResource(R.drawable.btn_left_bg_s);	
				time_index = 0;
			
				//1,排名标题
				setCityTitle();
				//2,加载数据
				initData();
				//3,更新时间
				update_time.setText(new SimpleDateFormat("yyyy年MM月dd日HH时").format(new Date()));
			}
			
			break;
		case R.id.rank_btn_last1hour:
			if(time_index != 1){
				resetButtonBg();
				rank_btn_last1hour.setBackgroundResource(R.drawable.btn_center_bg_s);
				time_index = 1;
				
				//1,排名标题
				setCityTitle();
				//2,加载数据
				initData();
				//3,更新时间
				Calendar  cal=Calendar.getInstance();				
				// For time_index 1 (the daily endpoint), the label shows yesterday's date without
				// an hour.
				cal.add(Calendar.DATE, -1);
				update_time.setText(new SimpleDateFormat("yyyy年MM月dd日").format(cal.getTime()));
			}
			
			break;
		case R.id.rank_btn_last24hour:
			if(time_index != 2){
				resetButtonBg();
				rank_btn_last24hour.setBackgroundResource(R.drawable.btn_right_bg_s);
				time_index = 2;
				
				//1,排名标题
				setCityTitle();
				//2,加载数据
				initData();
				//3,更新时间
				update_time.setText(new SimpleDateFormat("yyyy年MM月").format(new Date()));
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns all three buttons to their unselected backgrounds; the caller then sets the chosen
	 * one.
	 */
	private void resetButtonBg(){
		rank_btn_0tonow.setBackgroundResource(R.drawable.btn_left_bg_n);
		rank_btn_last1hour.setBackgroundResource(R.drawable.btn_center_bg_n);
		rank_btn_last24hour.setBackgroundResource(R.drawable.btn_right_bg_n);
	}

	private void setCityTitle(){
		// For example, time_index 1 with item_index 1 gives "全省17地市24小时PM2.5排名".
		String title = "全省17地市" + btnTitle[time_index] + itemnames[item_index] + "排名";
		rank_city_title.setText(title);
	}
	
	/**
	 * The list is emptied and hidden until the callback's Back shows it again; item_index 0 takes
	 * the AQI path and 1–6 take the pollutant path.
	 */
	private void initData(){
		switch (item_index) {
		case 0:
			airrankingList = new ArrayList<RankModel>();
			list_city_ranking.setVisibility(View.INVISIBLE);
			initAQIData();
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			airrankingList = new ArrayList<RankModel>();
			list_city_ranking.setVisibility(View.INVISIBLE);
			initItemData();
			break;
		default:
			break;
		}
	}
	
	/**********************************************AQI***********************************************************************************/
	/**
	 * AQI数据加载
	 */
	private void initAQIData() {

		// 进度条
		dialog = LoadDialog.createProgressDialog(getActivity(),
				"正在加载数据...");
		// 传入回参，执行异步请求
		TNTHttpRequest do_getEnterpriseList = new TNTHttpRequest(
				Constant.SERVICE_HTTP_ST
						+ aqi_urls[time_index],
				null, new AQIRequestCallBackListener(), getActivity(), 0, dialog);
		// The request runs on the thread pool; its listener and dialog carry the result back.
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}
	

	/**
	 * 回调函数
	 * 
	 * 
	 */
	public class AQIRequestCallBackListener implements
			TNTHttpRequestCallBackListener {
		@Override
		public void OperatingData(String result) {
			// The parsed result may be null, in which case setaqiDate substitutes an empty list.
			airrankingList = JsonHelper.<List<RankModel>> parseObject(result,
					type);
		}

		@Override
		public void ErrorData(String error) {
		}
		
		@Override
		public void CacheBack(String result) {}

		@Override
		public void Back(String result) {
			// Views are updated and the dialog dismissed only while isVisible() returns true.
			if(isVisible()){
				setaqiDate();
				LoadDialog.dissmis(dialog);
			}		
		}
	}
	
	
	private void setaqiDate(){
		if (airrankingList == null) {
			airrankingList = new ArrayList<RankModel>();
		}

		// A new adapter is built for each response rather than the old one being refreshed.
		aqiRankingAdapter = new AQIRankAdapter(inflater, airrankingList, 1);
		list_city_ranking.setAdapter(aqiRankingAdapter);
		
		list_city_ranking.setVisibility(View.VISIBLE);
	}

	/*****************************************IAQI*********************************************************************************/

	/**
	 * 监测数据加载
	 */
	private void initItemData() {

		// 进度条
		dialog = LoadDialog.createProgressDialog(getActivity(),
				"正在加载数据...");
		// 传入回参，执行异步请求
		TNTHttpRequest do_getitemList = new TNTHttpRequest(
				Constant.SERVICE_HTTP_ST
						+ iaqi_urls[time_index],
				PostDataItem(), new ItemRequestCallBackListener(), getActivity(), 0, dialog);
		ThreadPoolUtils.execute(do_getitemList);

	}

	private List<BasicNameValuePair> PostDataItem() {

		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// Only pollutant requests send a parameter, taken from itemcodes by item_index; AQI
		// requests pass null.
		list.add(new BasicNameValuePair("itcode", itemcodes[item_index]));
		return list;

	}


	/**
	 * 回调函数线程
	 * 
	 * 
	 */
	public class ItemRequestCallBackListener implements
			TNTHttpRequestCallBackListener {
		@Override
		public void OperatingData(String result) {
			// Writes the same shared field as the AQI listener, so whichever callback runs last
			// decides the contents.
			airrankingList = JsonHelper.<List<RankModel>> parseObject(result,
					type);	
		}

		@Override
		public void ErrorData(String error) {
		}
		
		@Override
		public void CacheBack(String result) {}

		@Override
		public void Back(String result) {
			// As in the AQI listener, nothing is applied while the fragment is not visible.
			if(isVisible()){
				setitemDate();
				LoadDialog.dissmis(dialog);
			}
		}
	}


	private void setitemDate(){
		if (airrankingList == null) {
			airrankingList = new ArrayList<RankModel>();
		}

		// Pollutant rankings use IAQIRankAdapter with item_title as the header, while AQI uses
		// AQIRankAdapter.
		itemRankingAdapter = new IAQIRankAdapter(inflater, airrankingList, 1);
		list_city_ranking.setAdapter(itemRankingAdapter);
		
		list_city_ranking.setVisibility(View.VISIBLE);
	}
	
}
