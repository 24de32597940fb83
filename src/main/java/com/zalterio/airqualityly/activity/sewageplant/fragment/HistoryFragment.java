/*
 * Shows a history chart for one sewage plant site, where the user picks a period button, one of
 * four pollutant fields and a line or bar chart. onCreateView builds the views and picks the site,
 * either from the fragment arguments or from the first stored site. onActivityCreated then wires
 * the listeners, and its simulated click on the first period button sends the first request; it
 * also registers a receiver for the title, site-select and search broadcasts. Each request posts
 * the site id and a period code through DoHttpRequest on a thread pool. SurfaceHisOperating parses
 * the reply into a cached list and converts it into the shared fields nums, dateTime and stline,
 * and hisCallBack draws them with huizhi while the fragment is visible.
 */
package com.zalterio.airqualityly.activity.sewageplant.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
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

import com.zalterio.airqualityly.activity.sewageplant.SewagePlantMainActivity;
import com.zalterio.airqualityly.activity.sewageplant.SewagePlantSearchDialogActivity;
import com.zalterio.airqualityly.model.SewagePlantHisModel;
import com.zalterio.airqualityly.sqlite.bean.SewagePlantBean;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.view.LineChartView;
import com.zalterio.airqualityly.view.PillarChartView;
import com.zalterio.airqualityly.view.TNTPopupWindow;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class HistoryFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private boolean isLineChar = true;
	private HistoryReciver hreciver;
	private LinearLayout air_chart;
	/**
	 * Remembers which period button is active (1 or 3), so the chart-type toggle can click that
	 * button again.
	 */
	private int deepnum = 1;
	private Button deep1;
	private Button deep3;
	/**
	 * Period selector shared by all requests: 48 posts type "1" and caches into sufhishourList, 30
	 * posts type "2" and caches into sufhisdayList.
	 */
	private int type;
	private ImageView char_change_view;
	/**
	 * Each entry is "label-itcode"; the label fills the popup list and the title, and the part
	 * after the dash becomes itcode, which chooses the model field in seleceItcode.
	 */
	private String[] tipArray = { "COD浓度-316", "氨氮浓度-311", "总磷-313", "流量-492" };
	private RelativeLayout air_pollutants;
	private TextView air_pollutants_name;
	private PopupWindow mPopupWindow;
	private View tipView;
	private ListView wrwlist;
	private String itcode;
	/**
	 * Chart values, one per history row, with -1.0 where a row has no value; filled by
	 * seleceItcode and read by huizhi.
	 */
	private Double[] nums = null;
	private String[] level = null;
	private View mView;
	private TextView danwei;
	private TextView cankaozhi;
	private List<SewagePlantHisModel> sufhishourList;
	private List<SewagePlantHisModel> sufhisdayList;
	private String[] dateTime;
	public List<SewagePlantBean> sqllist;
	/**
	 * Stored sites as "sitename@siteid"; index 0 is the default site and the whole array feeds the
	 * site picker dialog.
	 */
	public String[] category1=null;
	private String stcode;
	/**
	 * Reference line for the chart; -1.0 means none, and huizhi then shows only the bare label.
	 */
	private Double stline=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.waste_history, null);
		initView();
		initData();
		return mView;
	}
	/**
	 * Runs after onCreateView, so the buttons from initView exist and stcode from initData is set
	 * before the first request.
	 */
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initEvent must run before registerReceiver, because it is what creates hreciver.
		initEvent();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lastTNT.history.title.action");
		filter.addAction("com.lastTNT.history.select.action");
		filter.addAction("com.lastTNT.history.search.action");
		filter.addAction("com.lastTNT.history.search.result.action");
		getActivity().registerReceiver(hreciver, filter);
	}

	private void initView() {
		cankaozhi = (TextView) mView.findViewById(R.id.cankaozhi);
		danwei = (TextView) mView.findViewById(R.id.danwei);
		air_chart = (LinearLayout) mView.findViewById(R.id.air_chart);
		deep1 = (Button) mView.findViewById(R.id.deep1);
		deep3 = (Button) mView.findViewById(R.id.deep3);
		air_pollutants = (RelativeLayout) mView
				.findViewById(R.id.air_pollutants);
		air_pollutants_name = (TextView) mView
				.findViewById(R.id.air_pollutants_name);
		// Shows the first pollutant by default, so itcode starts as "316" to match the label.
		air_pollutants_name.setText(tipArray[0].split("-")[0]);
		itcode = tipArray[0].split("-")[1];
		char_change_view = (ImageView) mView.findViewById(R.id.char_change_view);
		// 弹出框页面内容
		tipView = LayoutInflater.from(getActivity()).inflate(
				R.layout.air_history_pop_list, null);
		// Rows are built in tipArray order, so a clicked row position indexes tipArray directly in
		// onItemClick.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), getData(),
				R.layout.air_history_pop_list_item, new String[] { "con" },
				new int[] { R.id.searchlisttext });
		wrwlist = (ListView) tipView.findViewById(R.id.wrwlist);
		wrwlist.setAdapter(adapter);
		wrwlist.setOnItemClickListener(this);
	}

	/**
	 * 获取数据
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

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		deep1.setOnClickListener(new DeepButton());
		// The simulated click selects period 48 and sends the first request with update false.
		deep1.performClick();
		deep3.setOnClickListener(new DeepButton());
		air_pollutants.setOnClickListener(this);
		char_change_view.setOnClickListener(this);
		hreciver = new HistoryReciver();
	}

	/**
	 * 历史页面广播接收器
	 */
	private class HistoryReciver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lastTNT.history.title.action")) {
				CustomDialog.showSelectDialogWater(context,"请选择", category1);
			} else if (intent.getAction().equals("com.lastTNT.history.select.action")) {
				// The extra is split like a category1 entry: index 0 becomes the title and index 1
				// the site id.
				String[] city=intent.getStringExtra("citysite").split("@");
				((SewagePlantMainActivity) getActivity()).setTitle(city[0]);
				stcode = city[1];
				// update is false because the cached lists belong to the previous site and must
				// not be reused.
				getData(type,false);
			} else if (intent.getAction().equals("com.lastTNT.history.search.action")) {
				Intent intn = new Intent(getActivity(),
						SewagePlantSearchDialogActivity.class);
				getActivity().startActivity(intn);
			} else if (intent.getAction().equals(
					"com.lastTNT.history.search.result.action")) {
				String name=intent.getStringExtra("name");
				String code=intent.getStringExtra("code");
				stcode = code;
				((SewagePlantMainActivity) getActivity()).setTitle(name);
				getData(type,false);
			}
		}
	}

	/**
	 * 构造post数据
	 */
	private List<BasicNameValuePair> PostData(String type) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("strSubID", stcode));
		params.add(new BasicNameValuePair("type", type));
		return params;
	}

	/**
	 * @fun 选定itcode
	 */
	private void seleceItcode(List<SewagePlantHisModel> list) {
		// For each row, takes the field chosen by itcode into temp and the date into dateTime,
		// using -1.0 and "-" for null or empty text. Example with itcode "316" and sCODVal values
		// "12.5", "" and null: nums becomes [12.5, -1.0, -1.0].
		Double[] temp = new Double[list.size()];
		dateTime = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			SewagePlantHisModel  his = list.get(i);
			if (itcode.equals("316")) {
				if (his.sCODVal!=null&&!his.sCODVal.equals("")) {
					temp[i] = Double.valueOf(his.sCODVal);
				}else{
					temp[i] = -1.0;
				}
				if (his.CODStandard!=null&&!his.CODStandard.equals("")) {
					// stline is overwritten on every row, so the standard from the last row is the
					// one drawn.
					stline = Double.valueOf(his.CODStandard);
				}else{
					stline=-1.0;
				}
			} else if (itcode.equals("311")) {
				if (his.sNH3Val!=null&&!his.sNH3Val.equals("")) {
					temp[i] = Double.valueOf(his.sNH3Val);
				}else{
					temp[i] = -1.0;
				}
				if (his.NH4Standard!=null&&!his.NH4Standard.equals("")) {
					stline = Double.valueOf(his.NH4Standard);
				}else{
					stline=-1.0;
				}
			} else if (itcode.equals("313")) {
				if (his.sPVal!=null&&!his.sPVal.equals("")) {
					temp[i] = Double.valueOf(his.sPVal);
				}else{
					temp[i] = -1.0;
				}
				if (his.PStandard!=null&&!his.PStandard.equals("")) {
					stline = Double.valueOf(his.PStandard);
				}else{
					stline=-1.0;
				}
			} else if (itcode.equals("492")) {
				if (his.sVal!=null&&!his.sVal.equals("")) {
					temp[i] = Double.valueOf(his.sVal);
				}else{
					temp[i] = -1.0;
				} 
				// itcode "492" has no standard field, so its reference line is always -1.0.
				stline=-1.0;
			} 
			if (his.sDateTime!=null&&!his.sDateTime.equals("")) {
				dateTime[i] = his.sDateTime;
			}else{
				dateTime[i] = "-";
			}
		}
		nums = temp;
	}

	/**
	 * 数据获取完成的回调函数
	 */
	private class hisCallBack implements DoHttpRequest.CallbackListener {
		/**
		 * Captures the period current when the request was made; a reply for an earlier period is
		 * ignored.
		 */
		private final int reqType = HistoryFragment.this.type;

		public void callBack(String result) {
			if (reqType != type) {
				return;
			}
			// 防止线程未返回结果页面就关闭导致空指针错误
			if (isVisible()) {
				huizhi();
			}
		}
	}

	// 绘制曲线图
	private void huizhi() {
		// Clears the previous chart and resets the label before drawing, so charts never stack.
		if (air_chart.getChildCount() > 0) {
			air_chart.removeAllViews();
			cankaozhi.setText("参考值：");
		}
		// 数据不为空
		if (nums != null && nums.length > 0) {
			// Unboxes stline; it is set whenever nums has at least one entry.
			if (-1.0!=stline) {
				cankaozhi.setText("参考标准："+stline);
			}else{
				cankaozhi.setText("参考值：");
			}
			int tempview=0;
			if (isLineChar) {
				if (itcode.equals("492")) {
					danwei.setText(Html.fromHtml("单位: m<sup><small><small><small>3</small></small></small></sup>/h"));
					// Flow gets a wider offset: the line chart receives 75 instead of 40.
					tempview=35;
				}else{
					danwei.setText(Html.fromHtml("单位: mg/l"));
				}
				LineChartView line = new LineChartView(getActivity(), null,tempview+40,
						nums, type, true, stline, dateTime,
						itcode, level, 5, 14, 12);
				air_chart.addView(line);
			} else {
				if (itcode.equals("492")) {
					danwei.setText(Html.fromHtml("单位: m<sup><small><small><small>3</small></small></small></sup>/h"));
					// For flow, the bar chart receives 65 and 55 instead of 40 and 30.
					tempview=25;
				}else{
					danwei.setText(Html.fromHtml("单位: mg/l"));
				}
				PillarChartView pill = new PillarChartView(getActivity(), null,
						tempview+40, tempview+30,nums, type, true, stline, dateTime,
						itcode, level, 5);
				air_chart.addView(pill);
			}
		} else {
			// Reached when the reply held no rows or could not be parsed, which leaves nums null
			// or empty.
			Toast.makeText(getActivity(), "暂无数据无法生成图表", Toast.LENGTH_SHORT)
					.show();
		}
		// Closes the loading dialog that getData opened with the same id, whether or not a chart
		// was drawn.
		getActivity().removeDialog(258);
	}

	private void initData() {
		sqllist = SewagePlantMainActivity.sewageDao.find();
		// Assigned just before, so category1 is never null; only its length decides the branch
		// below.
		category1 = new String[sqllist.size()];
		for (int i = 0; i < sqllist.size(); i++) {
			SewagePlantBean watebean = sqllist.get(i);
			category1[i] = watebean.getSitename() + "@"
					+ watebean.getSiteid();
		}
		if (category1 != null && category1.length > 0) {
			String[] city=category1[0].split("@");
			// A site code passed in the arguments overrides the first stored site.
			String code = this.getArguments().getString("code");
			String sitename = this.getArguments().getString("sitename");
			if (code != null && !code.equals("")) {
				stcode = code;
				((SewagePlantMainActivity) getActivity()).setTitle(sitename);
			}else{
				stcode =city[1];
				((SewagePlantMainActivity) getActivity()).setTitle(city[0]);
			}
		}else{
			((SewagePlantMainActivity) getActivity()).setTitle("历史");
		}
	}

	/** 获取数据 **/
	private void getData(int n,boolean update) {
		// update true (pollutant change only) redraws from the cached list for the current period
		// when it has rows. Otherwise a new request is sent, and its listeners refill the cache
		// and redraw.
		if (stcode != null) {
			getActivity().showDialog(258);
			getActivity().findViewById(R.id.top_title).setClickable(true);
			if (n == 48) {
				if (sufhishourList != null&& sufhishourList.size() > 0&&update) {
					seleceItcode(sufhishourList);
					huizhi();
				} else {
					DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
							0, "/SewagePlant/GetHisInfo",
							PostData("1"), new hisCallBack(),
							getActivity(), new SurfaceHisOperating(), null);
					ThreadPoolUtils.execute(do_getEnterpriseList);
				}
			} else if (n == 30) {
				if (sufhisdayList != null&& sufhisdayList.size() > 0&&update) {
					seleceItcode(sufhisdayList);
					huizhi();
				} else {
					DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
							0, "/SewagePlant/GetHisInfo",
							PostData("2"), new hisCallBack(),
							getActivity(), new SurfaceHisOperating(), null);
					ThreadPoolUtils.execute(do_getEnterpriseList);
				}
			}
		}else{
			// With no site selected, the title stops opening the site picker until one is added.
			getActivity().findViewById(R.id.top_title).setClickable(false);
			CustomDialog.createOKCancelDialog(getActivity(), "还没有污水厂企业的关注站点，请先添加吧", "添加关注站点", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					((SewagePlantMainActivity)getActivity()).toAddActivity();
				}
			}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
	}

	private class SurfaceHisOperating implements
			DoHttpRequest.OperatingDataListener {
		private final int reqType = HistoryFragment.this.type;

		@Override
		public void callOperatingData(String result) {
			// A reply for a period that is no longer selected is dropped.
			if (reqType != HistoryFragment.this.type) {
				return;
			}
			Type type = new TypeToken<List<SewagePlantHisModel>>() {
			}.getType();
			// Stores the parsed list in the cache that matches the period; a failed parse clears
			// the shared arrays, so huizhi shows the no-data message.
			if (HistoryFragment.this.type == 48) {
				sufhishourList = JsonHelper.parseObject(result, type);
				if (sufhishourList != null) {
					seleceItcode(sufhishourList);
				} else {
					nums = null;
					dateTime = null;
					level = null;
				}
			} else if (HistoryFragment.this.type == 30) {
				sufhisdayList = JsonHelper.parseObject(result, type);
				if (sufhisdayList != null) {
					seleceItcode(sufhisdayList);
				} else {
					nums = null;
					dateTime = null;
					level = null;
				}
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 折线图和柱状图切换
		case R.id.char_change_view:
			// The icon is changed before isLineChar is flipped, so it reflects the state being
			// left.
			if (isLineChar) {
				char_change_view.setBackgroundResource(R.drawable.zhexiantu);
			} else {
				char_change_view.setBackgroundResource(R.drawable.zhuzhuangtu);
			}
			isLineChar = !isLineChar;
			// Clicking the active period button again refetches and redraws with the new chart
			// type.
			if(deepnum==1){
				deep1.performClick();
			}else if(deepnum==3){
				deep3.performClick();
			}
			break;
		// 切换监测组分
		case R.id.air_pollutants:
			mPopupWindow = TNTPopupWindow
					.makePopupWindow(
							getActivity(),
							air_pollutants,
							tipView,
							v.getWidth(),
							(v.getHeight() + UtilTool
									.dip2px(getActivity(), 4.0F))
									* tipArray.length, R.color.windowpopbg);
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
					location[1] + v.getHeight());
			break;
		default:
			break;
		}
	}
	// 监测要素弹框点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		air_pollutants_name.setText(tipArray[position].split("-")[0]);
		itcode = tipArray[position].split("-")[1];
		// update true lets the cached rows be reused, so switching pollutants needs no request
		// when data is cached.
		getData(type,true);
		mPopupWindow.dismiss();
	}
	/**
	 * 深度点击事件
	 */
	private class DeepButton implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (air_chart.getChildCount() > 0) {
				air_chart.removeAllViews();
			}
			// Both backgrounds are reset first, so only the clicked button keeps the selected
			// look.
			type = 48;
			deep1.setBackgroundResource(R.drawable.time1);
			deep3.setBackgroundResource(R.drawable.time1);
			switch (v.getId()) {
			case R.id.deep1:
				type = 48;
				deep1.setBackgroundResource(R.drawable.time2);
				air_pollutants.setClickable(true);
				deepnum = 1;
				getData(type,false);
				break;
			case R.id.deep3:
				type = 30;
				deep3.setBackgroundResource(R.drawable.time2);
				air_pollutants.setClickable(true);
				deepnum = 3;
				getData(type,false);
				break;
			}
		}
	}
	public void onDestroy() {
		// Matches the registration in onActivityCreated, so no broadcast reaches a destroyed
		// fragment.
		getActivity().unregisterReceiver(hreciver);
		super.onDestroy();
	}
}
