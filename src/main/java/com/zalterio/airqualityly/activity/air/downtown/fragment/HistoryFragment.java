/*
 * Shows a station's or city's air-quality history as a line or bar chart in three modes: hourly
 * values of a chosen pollutant, daily AQI, and this month's daily AQI against the same month a
 * year earlier. Each mode button, the chart-type toggle, the pollutant popup and a site-selection
 * broadcast end in a DoHttpRequest run on the thread pool. Its operating listener parses the JSON
 * into shared array fields, and its callback redraws air_chart from them while the fragment is
 * visible. selectCity and selectSite decide the request form: when they are equal the city form
 * (type=1) is sent, otherwise the site form (type=2).
 */
package com.zalterio.airqualityly.activity.air.downtown.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterio.airqualityly.activity.air.city.AirCityActivity;
import com.zalterio.airqualityly.model.AirHistoryDayModel;
import com.zalterio.airqualityly.model.AirHistoryHourModel;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.view.LineChartView;
import com.zalterio.airqualityly.view.MultiLineChartView;
import com.zalterio.airqualityly.view.PillarChartView;
import com.zalterio.airqualityly.view.TNTPopupWindow;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class HistoryFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private View mView;
	/* 切换图表的控件 */
	private LinearLayout air_chart;
	/* 时间切换按钮 */
	private Button deep1,deep3,btn_compare;
	/* 污染物下拉按钮 */
	private RelativeLayout air_pollutants;
	/* 污染物名称 */
	private TextView air_pollutants_name;
	/* 控制图表的切换 */
	private ImageView char_change_view;
	/**
	 * True draws LineChartView and false draws PillarChartView. The compare mode draws only in
	 * line mode.
	 */
	private boolean isLineChar = true;
	/* 图表深度 1--小时,2--对比 3--天 */
	private int deepnum = 1;
	/* 污染物提示框 */
	private PopupWindow mPopupWindow;
	/**
	 * Popup content holding wrwlist. It is built once in initView and reused each time the
	 * pollutant popup opens.
	 */
	private View tipView;
	private ListView wrwlist;
	/** 空气质量--小时历史数据列表 */
	private List<AirHistoryHourModel> airhisList;
	/** 空气质量--日数据列表 */
	private List<AirHistoryDayModel> airhisdayList;
	/** 可用的污染物数组 */
	private String[] tipArray = new String[] { "AQI-air_aqi", "PM2.5浓度-601",
			"PM10浓度-107", "SO2浓度-101", "NO2浓度-141", "CO浓度-106", "O3浓度-108" };
	/* 导航标题 */
	private TextView top_title;
	/* 对比布局控件 */
	private LinearLayout layout_compare;
	/**
	 * Index 0 is the current period and index 1 the year-earlier one, the same order as the pair
	 * inserted into nums_list.
	 */
	private int[] line_bottom_colors = new int[] {R.color.line_bottom_now,R.color.line_bottom_former};
	private int[] tips_point = new int[] {R.drawable.point_now,R.drawable.point_former};
	/**
	 * Both entries are set to 1 before each comparison draw.
	 */
	private int[] tips_selected_num = new int[2];
	/**
	 * 跳转的时候获取 城市数组
	 */
	public String[] category1 = null;
	/**
	 * 跳转的时候获取 站点数组
	 */
	public String[][] category2 = null;
	/***
	 * 请求数据类型 48--小时 30--天
	 */
	private int type;
	/**
	 * 选择城市代码
	 */
	private String selectCity = "370800";
	/**
	 * 选择站点代码
	 */
	private String selectSite = "370800";
	private TextView txt_time_now,txt_time_former;
	
	/**
	 * 选择污染物 itcode
	 */
	private String itcode = "air_aqi";
	/**
	 * Daily AQI series for the comparison chart, inserted as a current/former pair.
	 */
	private List<Double[]> nums_list = new ArrayList<Double[]>();
	// 按天的AQI数组
	private Double[] nums = null;
	// 按小时的污染物值数组
	private Double[] valueNums = null;
	/**
	 * Parallel to valueNums and dateTime: index i of all three comes from the same hourly record.
	 */
	private Integer[] aqiNums = null;
	// X轴上显示时间
	private String[] dateTime;
	/**
	 * Concentration unit label, shown only when a pollutant other than AQI is charted.
	 */
	private TextView mg_m3=null;
	public String getSelectSite() {
		return selectSite;
	}

	public void setSelectSite(String selectSite) {
		this.selectSite = selectSite;
	}

	/**
	 * Created in initEvent and registered in onActivityCreated, and unregistered in onDestroy.
	 */
	private HistoryReciver hreciver;

	
	/**
	 * Formats daily records' times into the X-axis labels.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	/**
	 * Used only to pull the month number out of today's date for the comparison labels.
	 */
	private SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd",
			Locale.CHINA);
	private Calendar now = Calendar.getInstance();

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.air_history, null);
		AirCityActivity.mainbackground.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.pagerbg));
		
		// initView must run first, because initData writes the station name into top_title.
		initView();
		initData();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		/* 事件 */
		initEvent();

		// hreciver is only assigned inside initEvent, so initEvent has to run before this
		// registration.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lastTNT.history.title.action");
		filter.addAction("com.lastTNT.history.select.action");
		getActivity().registerReceiver(hreciver, filter);
	}

	private void initView() {
		air_chart = (LinearLayout) mView.findViewById(R.id.air_chart);
		deep1 = (Button) mView.findViewById(R.id.deep1);
		deep3 = (Button) mView.findViewById(R.id.deep3);
		btn_compare = (Button) mView.findViewById(R.id.btn_compare);
		air_pollutants = (RelativeLayout) mView.findViewById(R.id.air_pollutants);
		air_pollutants_name = (TextView) mView.findViewById(R.id.air_pollutants_name);
		// tipArray entries are "label-itcode". For example, "PM2.5浓度-601" shows "PM2.5浓度" and
		// sends itcode "601".
		air_pollutants_name.setText(tipArray[0].split("-")[0]);
		char_change_view = (ImageView) mView.findViewById(R.id.char_change_view);
		mg_m3 = (TextView) mView.findViewById(R.id.mg_m3);
		top_title = (TextView) mView.findViewById(R.id.top_title);
		top_title.setOnClickListener(this);

		layout_compare = (LinearLayout) mView.findViewById(R.id.layout_compare);
		SimpleDateFormat sdft = new SimpleDateFormat("yyyy年MM月",
				Locale.CHINA);
		txt_time_now = (TextView) mView.findViewById(R.id.txt_time_now);
        Date nowDate = new Date();
        txt_time_now.setText(sdft.format(nowDate));
        txt_time_former = (TextView) mView.findViewById(R.id.txt_time_former);
        // The second label is the same month one year back, matching the "former" series of the
        // comparison chart.
        Calendar rightNow = Calendar.getInstance();
        rightNow.add(Calendar.YEAR, -1);
        txt_time_former.setText(sdft.format(rightNow.getTime()));
        
		// The popup list shows the label half of each tipArray entry through the "con" key.
		tipView = LayoutInflater.from(getActivity()).inflate(
				R.layout.air_history_pop_list, null);
		/* 污染物列表 */
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), getData(),
				R.layout.air_history_pop_list_item, new String[] { "con" },
				new int[] { R.id.searchlisttext });
		wrwlist = (ListView) tipView.findViewById(R.id.wrwlist);
		wrwlist.setAdapter(adapter);
		wrwlist.setOnItemClickListener(this);

	}

	/**
	 * One map per tipArray entry, in the same order, so a list position is also an index into
	 * tipArray.
	 */
	private List<Map<String, String>> getData() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < tipArray.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("con", tipArray[i].split("-")[0]);
			list.add(map);
		}
		return list;
	}

	/* 事件 */
	private void initEvent() {

		// Clicking deep1 here starts the first hourly request. initData has already run in
		// onCreateView, so the selected place is set by then.
		deep1.setOnClickListener(new DeepButton());
		deep1.performClick();
		deep3.setOnClickListener(new DeepButton());;
		btn_compare.setOnClickListener(new DeepButton());
		
		air_pollutants.setOnClickListener(this);
		char_change_view.setOnClickListener(this);
		
		hreciver = new HistoryReciver();
	}

	/* 数据 */
	private void initData() {
		// category1 is read from a static field of the host class, and category2 from the host
		// instance.
		if (AirCityActivity.category1 != null) {
			category1 = AirCityActivity.category1;
		}

		// The first station entry is "name@code": its name goes on the title and its code is the
		// place of the first chart, until a selection broadcast arrives.
		if (((AirCityActivity) getActivity()).category2 != null) {
			category2 = ((AirCityActivity) getActivity()).category2;
			top_title.setText(category2[0][0].split("@")[0]);
			selectCity = selectSite = category2[0][0].split("@")[1];
		}
		// The host passes the chosen site as "subid@pName": its subid is the place of the chart.
		if (getArguments() != null && getArguments().getString("citysite") != null) {
			top_title.setText(getArguments().getString("citysite").split("@")[1]);
			selectSite = getArguments().getString("citysite").split("@")[0];
		}

	}
	/**
	 * 获取历史数据 type=48,按小时类型
	 *            type=30,按天类型
	 */
	private void getData(int type){
		// The dialog with id 258 opened here is removed at the end of huizhi, after the chart or
		// the no-data toast.
		getActivity().showDialog(258);
		if(type==48){
			if(itcode.equals("air_aqi")){
				// Sends the city form when no separate site is chosen. Otherwise it sends the site
				// form, keyed by selectSite.
				if(selectSite==null||selectCity.equals(selectSite)){
					DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
							0, "/AirService/GetAirAQIHistoryByHour", PostDataCity(), new hisCallBack(),
							getActivity(), new hisOperating(), null);
					ThreadPoolUtils.execute(do_getEnterpriseList);
				}else{
					DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
							0, "/AirService/GetAirAQIHistoryByHour", PostDataSite(), new hisCallBack(),
							getActivity(), new hisOperating(), null);
					ThreadPoolUtils.execute(do_getEnterpriseList);
				}
				
			}else{
				if(selectSite==null||selectCity.equals(selectSite)){
					DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
							0, "/AirService/GetAirQualityHistoryByHour", PostDataCity(), new hisCallBack(),
							getActivity(), new hisOperating(), null);
					ThreadPoolUtils.execute(do_getEnterpriseList);
				}else{
					DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
							0, "/AirService/GetAirQualityHistoryByHour", PostDataSite(), new hisCallBack(),
							getActivity(), new hisOperating(), null);
					ThreadPoolUtils.execute(do_getEnterpriseList);
				}
			}
		}else if(type==30){
			// Daily data is always AQI, so the day requests send no itcode.
			if(selectCity.equals(selectSite)){
				DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
						0, "/AirService/GetAirQualityHistoryByDay", PostDataCityDay(), new hisCallBack(),
						getActivity(), new hisdayOperating(), null);
				ThreadPoolUtils.execute(do_getEnterpriseList);
			}else{
				DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
						0, "/AirService/GetAirQualityHistoryByDay", PostDataSiteDay(), new hisCallBack(),
						getActivity(), new hisdayOperating(), null);
				ThreadPoolUtils.execute(do_getEnterpriseList);
			}
		}
	}
	
	/**
	 * City form: stcode is the city code and type is "1". The hourly variant also sends itcode.
	 */
	private List<BasicNameValuePair> PostDataCity() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("stcode", selectCity));
		postData.add(new BasicNameValuePair("itcode", itcode));
		postData.add(new BasicNameValuePair("type", "1"));
		return postData;
	}
	private List<BasicNameValuePair> PostDataCityDay() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("stcode", selectCity));
		postData.add(new BasicNameValuePair("type", "1"));
		return postData;
	}
	/**
	 * Site form: stcode is the site code and type is "2".
	 */
	private List<BasicNameValuePair> PostDataSite() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("stcode", selectSite));
		postData.add(new BasicNameValuePair("itcode", itcode));
		postData.add(new BasicNameValuePair("type", "2"));
		return postData;
	}
	private List<BasicNameValuePair> PostDataSiteDay() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("stcode", selectSite));
		postData.add(new BasicNameValuePair("type", "2"));
		return postData;
	}
	
	
	/**
	 * 处理小时数据
	 * 
	 * @param list
	 */
	private void seleceItcode(List<AirHistoryHourModel> list) {
		// Rebuilds the three hourly arrays at the list's length, replacing earlier ones.
		valueNums = new Double[list.size()];
		aqiNums = new Integer[list.size()];
		dateTime = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			AirHistoryHourModel his = list.get(i);
			// Both numbers must be present. If either is missing, both slots get -1, so the pair
			// stays aligned.
			if(his.value!=null&&!his.value.equals("")&&his.aqi!=null&&!his.aqi.equals("")){
				aqiNums[i] = Integer.valueOf(his.aqi);
				valueNums[i] = Double.valueOf(his.value);
			}else{
				aqiNums[i] = -1;
				valueNums[i] =-1.0;
			}
			// A missing time gets the label "-".
			if(his.time!=null&&!his.time.equals("")){
				dateTime[i] = getFormatTime(his.time);
			}else{
				dateTime[i] = "-";
			}
		}

	}
	private void selectDayItcode(List<AirHistoryDayModel> list) {
		// Rebuilds nums and dateTime for the daily chart. A missing AQI becomes -1.0 and a missing
		// time becomes "--".
		nums = new Double[list.size()];
		dateTime = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			AirHistoryDayModel his = list.get(i);
			if (his.aqi != null && !his.aqi.equals("")) {
				nums[i] = Double.valueOf(his.aqi);
			} else {
				nums[i] = -1.0;
			}
			if(his.time!=null&&!his.time.equals("")){
				// Uses the full date-time pattern of format, seconds included.
				dateTime[i] = format.format(his.time);
			}else{
				dateTime[i] = "--";
			}
			
		}

	}
	
	/**
	 * 历史日、小时转换
	 * 
	 * @param date
	 * @return
	 */
	private String getFormatTime(Date date) {
		// Builds a label from the date, the hour plus one and a fixed "时00分00秒" suffix.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		StringBuilder builder = new StringBuilder("");
		// The hour is shifted by one and zero-padded below 10. Hour 8 gives "09", and hour 23
		// gives "24".
		int intHour = date.getHours() + 1;
		if (intHour < 10) {
			builder.append("0" + intHour);
		} else {
			builder.append(intHour + "");
		}

		return sdf.format(date) + builder.toString() + "时00分00秒";
	}

	/**
	 * 画图
	 */
	private void huizhi(){
		// Picks the data by deepnum: mode 1 needs both hourly arrays non-empty and mode 3 needs
		// nums non-empty. Any other case, mode 2 included, shows the no-data toast.
		if (air_chart.getChildCount() > 0) {
			air_chart.removeAllViews();
		}
		if(deepnum==1&&valueNums!=null&&valueNums.length>0&&aqiNums!=null&&aqiNums.length>0){
			if(isLineChar){
				LineChartView line = new LineChartView(getActivity(), null, 30, valueNums, aqiNums, type, false, 0.0, dateTime, itcode, null, 1, 14, 12);
				air_chart.addView(line);
			}else{
				PillarChartView pill = new PillarChartView(getActivity(), null, 40, 30, valueNums, aqiNums, type, false, 0.0, dateTime, itcode, null, 1);
				air_chart.addView(pill);
			}
		}else if(deepnum==3&&nums!=null&&nums.length>0){
			if(isLineChar){
				LineChartView line = new LineChartView(getActivity(), null, 30, nums, type, false, 0.0, dateTime, itcode, null, 1, 14, 12);
				air_chart.addView(line);
			}else{
				PillarChartView pill = new PillarChartView(getActivity(), null, 40, 30, nums, type, false, 0.0, dateTime, itcode, null, 1);
				air_chart.addView(pill);
			}
		}else{
			Toast.makeText(getActivity(), "暂无数据无法生成图表", Toast.LENGTH_SHORT).show();
		}
		// Runs on every path, so the loading dialog closes even when no chart is drawn.
		getActivity().removeDialog(258);
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.top_title:
			CustomDialog.showSelectDialog(getActivity(), "请选择", category1, category2);
			break;

		case R.id.char_change_view:
			// The icon is switched to the other chart kind before the flag flips.
			if(isLineChar){
				char_change_view.setBackgroundResource(R.drawable.zhexiantu);
			}else{
				char_change_view.setBackgroundResource(R.drawable.zhuzhuangtu);
			}
			isLineChar = !isLineChar;
			// Re-clicking the active mode button redraws by requesting the data again, not by
			// reusing the stored arrays.
			if(deepnum==1){
				deep1.performClick();
			}else if(deepnum==3){
				deep3.performClick();
			}else if(deepnum==2){
				btn_compare.performClick();
			}
	
			break;

		case R.id.air_pollutants:
			// Popup height is (row height + 4dp) times the seven tipArray entries, and its width
			// matches the clicked view.
			mPopupWindow = TNTPopupWindow.makePopupWindow(getActivity(),
					air_pollutants, tipView, v.getWidth(),
					(v.getHeight() + UtilTool.dip2px(getActivity(), 4.0F))
							* tipArray.length, R.color.windowpopbg);
			// Screen coordinates place the popup just below the pollutant button.
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
					location[1] + v.getHeight());
			break;
			
		default:
			break;
		}
	}

	private class HistoryReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The title broadcast opens the same selection dialog as tapping top_title.
			if (intent.getAction().equals("com.lastTNT.history.title.action")) {
				CustomDialog.showSelectDialog(context, "请选择", category1, category2);
			}
			
			// The "citysite" extra is read as "cityName@cityCode:siteName@siteCode". A value
			// without ':' or '@' throws ArrayIndexOutOfBoundsException. When the site code equals
			// the city code, later requests use the city form (type=1).
			// The host's own notice after its site dialog carries no extra: its choice came as the
			// "citysite" argument.
			if(intent.getAction().equals("com.lastTNT.history.select.action") && intent.hasExtra("citysite")) {
				String[] temp = intent.getStringExtra("citysite").split(":");
				String[] city = temp[0].split("@");
				String[] site = temp[1].split("@");
				selectCity = city[1];
				selectSite = site[1];
				top_title.setText(site[0]);
				if(deepnum==2){
					getCompareData();
				}else{
					getData(type);
				}
				
			}
		}

	}
	private class DeepButton implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Every button is reset to the time1 background first, and only the clicked one gets
			// time2. type defaults to 48, so the compare mode leaves it at 48.
			if (air_chart.getChildCount() > 0) {
				air_chart.removeAllViews();
			}
			type = 48;
			deep1.setBackgroundResource(R.drawable.time1);
			deep3.setBackgroundResource(R.drawable.time1);
			btn_compare.setBackgroundResource(R.drawable.time1);
			switch (v.getId()) {

			case R.id.deep1:
				type = 48;
				deep1.setBackgroundResource(R.drawable.time2);
				String[] temp_deep1 = tipArray[0].split("-");
				layout_compare.setVisibility(View.GONE);
				// When AQI is selected, the label and itcode are reset to tipArray[0]. Otherwise
				// the chosen pollutant is kept and its unit label is shown.
				if(itcode.equals("air_aqi")){
					air_pollutants_name.setText(temp_deep1[0]);
					itcode = temp_deep1[1];
					mg_m3.setVisibility(View.GONE);
				}else{
					mg_m3.setVisibility(View.VISIBLE);
				}
				
				air_pollutants.setClickable(true);
				deepnum = 1;
				getData(48);
				break;

			// Daily mode forces AQI and disables the pollutant picker, since day requests carry no
			// itcode.
			case R.id.deep3:
				mg_m3.setVisibility(View.GONE);
				layout_compare.setVisibility(View.GONE);
				type = 30;
				deep3.setBackgroundResource(R.drawable.time2);
				air_pollutants_name.setText(R.string.aqi);
				air_pollutants.setClickable(false);
				itcode = "air_aqi";
				deepnum = 3;
				getData(30);
				break;
			// Sets deepnum to 2 after starting the request. The case then falls through into
			// default, which only breaks.
			case R.id.btn_compare:
				btn_compare.setBackgroundResource(R.drawable.time2);
				air_pollutants_name.setText(R.string.aqi);
				mg_m3.setVisibility(View.GONE);
				layout_compare.setVisibility(View.VISIBLE);
				air_pollutants.setClickable(false);
				itcode = "air_aqi";
				getCompareData();
				deepnum = 2;
			default:
				break;
			}
			
			
		}
		
	}

	/**
	 * 小时及天数据加载完毕后画图
	 */
	private class hisCallBack implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			// Drawing is skipped when the fragment is not visible. huizhi reads the arrays stored
			// by the hourly or daily parse step.
			if(HistoryFragment.this.isVisible()){
				huizhi();
			}
			
		}

	}

	private class hisOperating implements DoHttpRequest.OperatingDataListener {

		@Override
		public void callOperatingData(String result) {
			// The shadowing local named type is the Gson list type, not the request type field.
			Type type = new TypeToken<List<AirHistoryHourModel>>() {
			}.getType();
			airhisList = JsonHelper.parseObject(result, type);

			// If parsing fails, the hourly arrays, nums and dateTime are cleared, so huizhi shows
			// the no-data toast.
			if (airhisList != null) {
				seleceItcode(airhisList);
			} else {
				valueNums = null;
				aqiNums = null;
				nums = null;
				dateTime = null;
			}

		}

	}

	/**
	 * 天
	 */
	private class hisdayOperating implements DoHttpRequest.OperatingDataListener {

		@Override
		public void callOperatingData(String result) {
			Type type = new TypeToken<List<AirHistoryDayModel>>() {
			}.getType();
			airhisdayList = JsonHelper.parseObject(result, type);

			// If parsing fails, nums is cleared, so huizhi shows the no-data toast.
			if (airhisdayList != null) {

				selectDayItcode(airhisdayList);

			} else {
				nums = null;
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		// Position 0 is AQI, which has no unit, and the other positions are concentrations.
		if(arg2==0){
			mg_m3.setVisibility(View.GONE);
		}else{
			mg_m3.setVisibility(View.VISIBLE);
		}
		String[] temp = tipArray[arg2].split("-");
		air_pollutants_name.setText(temp[0]);
		itcode = temp[1];
		// Re-fetches with the current type. The picker is disabled in daily and compare modes, so
		// this is normally an hourly request.
		getData(type);
		mPopupWindow.dismiss();
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onActivityCreated.
		getActivity().unregisterReceiver(hreciver);
		super.onDestroy();
	}

	/**
	 * 获取对比的日历史数据
	 */
	private void getCompareData(){
		// This dialog is removed in hisCompareOperating, not in huizhiMulti.
		getActivity().showDialog(258);
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
				0, "/AirService/GetQualityHistoryDayAQI", PostDataCompare(), new hisCompareCallBack(),
				getActivity(), new hisCompareOperating(), null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}
	
	private List<BasicNameValuePair> PostDataCompare() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("stcode", selectSite));
		// stcode is always selectSite. When it equals the city code, the city form type "1" is
		// sent instead.
		if(selectCity.equals(selectSite)){
			postData.add(new BasicNameValuePair("type", "1"));
		}else{
			postData.add(new BasicNameValuePair("type", "2"));
		}
		return postData;
	}
	
	
	/**
	 * 多表画图
	 */
	private void huizhiMulti() {
		if (air_chart.getChildCount() > 0) {
			air_chart.removeAllViews();
		}
		// Line mode draws both series, with dateTime.length as the point count. Bar mode leaves
		// the chart empty and shows no toast.
		if (nums_list != null && nums_list.size() > 0) {

			if (isLineChar) {
				MultiLineChartView line = new MultiLineChartView(
						getActivity(), null, 30, nums_list, line_bottom_colors,
						tips_selected_num, tips_point, dateTime.length, false, 0.0,
						dateTime, itcode, null, 14, 12);
				air_chart.addView(line);
			} 

		} else {
			Toast.makeText(getActivity(), "暂无数据无法生成图表",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 对比数据加载完毕的回调方法
	 */
	private class hisCompareCallBack implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			if(HistoryFragment.this.isVisible()){
				huizhiMulti();
			}
			
		}
	}
	
	private class hisCompareOperating implements DoHttpRequest.OperatingDataListener {

		@Override
		public void callOperatingData(String result) {
			getActivity().removeDialog(258);
			Type type = new TypeToken<List<AirHistoryDayModel>>() {
			}.getType();
			airhisdayList = JsonHelper.parseObject(result, type);
			// A failed parse becomes an empty list, so both series stay all -1.0.
			if(airhisdayList==null){
				airhisdayList = new ArrayList<AirHistoryDayModel>();
			}
			tips_selected_num[0] = 1;
			tips_selected_num[1] = 1;
			// The series length is the longer of the two months. For February, 29 days in one year
			// and 28 in the other gives 29.
			int nowDays = getDaysOfMonth(0);
			int lastDays = getDaysOfMonth(-1);
			int days;
			if(nowDays>lastDays){
				days = nowDays;
			}else{
				days = lastDays;
			}
			
			// The local nums shadows the field. Every slot starts at -1.0, so days without a
			// record stay at that value.
			Double[] nums = new Double[days];
			Double[] nums2 = new Double[days];
			for(int i=0;i<nums.length;i++){
				nums[i] = -1.0;
				nums2[i] = -1.0;
			}
			for(int i=0;i<airhisdayList.size();i++){
				AirHistoryDayModel model = airhisdayList.get(i);
				// lev "0" goes to the current series and "1" to the former one, indexed by day of
				// month minus one, so day 15 lands at index 14. Other lev values are ignored. aqi
				// must parse as a number here.
				if("0".equals(model.lev)){
					nums[model.time.getDate()-1] = Double.parseDouble(model.aqi);
				}else if("1".equals(model.lev)){
					nums2[model.time.getDate()-1] = Double.parseDouble(model.aqi);
				}
			}
			// The pair is inserted at the front, so the newest current/former pair always sits at
			// indices 0 and 1.
			nums_list.add(0,nums);
			nums_list.add(1,nums2);
			dateTime = new String[days];
			// parseInt drops the leading zero, so "02" yields labels "2月1日" through "2月28日" or
			// "2月29日".
			String[] date = format2.format(new Date()).split("-");
			int month = Integer.parseInt(date[1]);
			for(int i=0;i<dateTime.length;i++){
				dateTime[i] = month+"月"+(i+1)+"日";
			}
		}

	}
	
	/**
	 * 获取当前月份偏移若干年后该月的天数
	 * @param number
	 * @return
	 */
	public int getDaysOfMonth(int number) {
		// Moves today by number years and returns that month's last day. 0 gives the current month
		// and -1 the same month a year earlier.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, number);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

}
