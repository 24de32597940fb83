/*
 * Shows a chart of past waste-gas readings for one followed site, for one of two period codes (48
 * or 30) and one of four pollutant codes. Followed sites come from WasteAirMainActivity.airDao at
 * creation. The period buttons, the pollutant popup and broadcasts handled by HistoryReciver
 * change stcode, type or itcode and call getData, which posts to /WASubinfo/GetHisInfo on
 * ThreadPoolUtils or reuses a cached list. Results pass through seleceItcode into the nums,
 * dateTime and stline fields, which huizhi turns into a LineChartView or PillarChartView inside
 * air_chart. getData shows the progress dialog with id 258, and huizhi removes it.
 */
package com.zalterio.airqualityly.activity.wasteair.fragment;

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

import com.zalterio.airqualityly.activity.wasteair.WasteAirMainActivity;
import com.zalterio.airqualityly.activity.wasteair.WasteAirSearchDialogActivity;
import com.zalterio.airqualityly.model.WasteAirHisModel;
import com.zalterio.airqualityly.sqlite.bean.WasteAirBean;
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

/**
 * 废气历史数据查询
 */
public class HistoryFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private View mView;
	private LinearLayout air_chart;
	private Button deep1, deep3;
	private TextView air_pollutants_name;
	private ImageView char_change_view;
	private TextView cankaozhi;
	private TextView danwei;
	private View tipView;// 弹出窗口的视图
	private PopupWindow mPopupWindow;
	private ListView wrwlist;// 弹出框的listview
	private RelativeLayout air_pollutants;
	/**
	 * Created in initEvent, registered in onActivityCreated and unregistered in onDestroy.
	 */
	private HistoryReciver hreciver;
	/**
	 * True draws a LineChartView and false draws a PillarChartView; char_change_view flips it.
	 */
	private boolean isLineChar = true;
	/**
	 * Stays null when there is no followed site, which makes getData show the add-site dialog
	 * instead of fetching.
	 */
	private String stcode;// 站点编码监测点的编码
	/**
	 * Selected period code, 48 or 30, set by DeepButton; both response callbacks compare their own
	 * period with it and drop responses that no longer match.
	 */
	private int type;
	/**
	 * Holds 1 or 3 to record which period button was pressed last, so the chart toggle can press
	 * it again.
	 */
	private int deepnum = 1;
	/**
	 * Always a code taken from after the dash in a tipArray entry; seleceItcode branches on it.
	 */
	private String itcode;// 当前选择的监测类型

	/**
	 * Last parsed responses for period 48 and period 30; getData reuses them only when it is
	 * called with update true.
	 */
	private List<WasteAirHisModel> sufhishourList, sufhisdayList;

	/**
	 * Each entry is label-code split on the dash, e.g. 流量-210 gives label 流量 and itcode 210; the
	 * order must match the popup rows, since onItemClick indexes this array by position.
	 */
	private String[] tipArray = { "SO2浓度-201", "氮氧化物-203", "烟尘-202","流量-210" };// 弹出框的数据

	private Double[] nums = null; // 浓度值
	private String[] level = null; // 污染等级
	private String[] dateTime = null; // 日期时间
	/**
	 * Built in initData as name@code and split on @ when a site is chosen.
	 */
	public String[] category1 = null; // 关注站点（名称@编码）
	/**
	 * Set by seleceItcode; -1.0 means no standard, and huizhi then shows the reference label
	 * without a number.
	 */
	private Double stline = null; // 参考标准值
	public List<WasteAirBean> sqllist; // 废气sql数据

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.waste_history, null);
		initView();
		// initData reads getArguments(), so the fragment must be given an arguments bundle
		// whenever a followed site exists.
		initData();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initEvent must run first because it creates hreciver, which is registered just below;
		// its performClick on deep1 also starts the first load for period 48.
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
		air_chart = (LinearLayout) mView.findViewById(R.id.air_chart);
		deep1 = (Button) mView.findViewById(R.id.deep1);
		deep3 = (Button) mView.findViewById(R.id.deep3);
		air_pollutants = (RelativeLayout) mView.findViewById(R.id.air_pollutants);
		air_pollutants_name = (TextView) mView.findViewById(R.id.air_pollutants_name);
		// The first tipArray entry is the starting pollutant, so the label and itcode start in
		// step.
		air_pollutants_name.setText(tipArray[0].split("-")[0]);
		itcode = tipArray[0].split("-")[1];
		char_change_view = (ImageView) mView.findViewById(R.id.char_change_view);
		danwei = (TextView) mView.findViewById(R.id.danwei);
		danwei.setText(Html.fromHtml("单位: mg/m<sup><small><small><samll>3</small></small></small></sup>"));

		tipView = LayoutInflater.from(getActivity()).inflate(R.layout.air_history_pop_list, null);// 加载弹出框视图
		// Rows show only the label part of each tipArray entry, under the key con produced by
		// getData().
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), getData(), R.layout.air_history_pop_list_item,
				new String[] { "con" }, new int[] { R.id.searchlisttext });
		wrwlist = (ListView) tipView.findViewById(R.id.wrwlist);
		wrwlist.setAdapter(adapter);
		wrwlist.setOnItemClickListener(this);
	}

	private List<Map<String, String>> getData() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < tipArray.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("con", tipArray[i].split("-")[0]);
			list.add(map);
		}
		return list;
	}

	private void initEvent() {
		deep1.setOnClickListener(new DeepButton());
		// performClick calls DeepButton directly, so the first period and the first fetch are set
		// up here.
		deep1.performClick();
		deep3.setOnClickListener(new DeepButton());
		air_pollutants.setOnClickListener(this);
		char_change_view.setOnClickListener(this);
		hreciver = new HistoryReciver();
	}

	/**
	 * post数据
	 */
	private List<BasicNameValuePair> PostData(String type) {
		// strSubID carries the current site code; type is "1" for period 48 or "2" for period 30,
		// as getData chooses.
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("strSubID", stcode));
		postData.add(new BasicNameValuePair("type", type));
		return postData;
	}

	/**
	 * 按当前监测类型提取数值、参考标准和时间
	 */
	private void seleceItcode(List<WasteAirHisModel> list) {
		// Builds one value and one time label per record, index for index. Null or blank readings
		// become -1.0, blank times become "-", and non-numeric text makes Double.valueOf throw
		// NumberFormatException. stline is overwritten for each record, so standards of 100 then
		// 200 leave 200; an empty list leaves stline unchanged and nums empty.
		Double[] temp = new Double[list.size()];
		dateTime = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			WasteAirHisModel his = list.get(i);
			if (itcode.equals("201")) {
				if ((his.sSO2Con!=null) && (!his.sSO2Con.equals(""))) {
					temp[i] = Double.valueOf(his.sSO2Con);
				} else {
					temp[i] = -1.0;
				}
				if ((his.SO2Standard!=null) && (!his.SO2Standard.equals(""))) {
					stline = Double.valueOf(his.SO2Standard);
				} else {
					stline = -1.0;
				}
			} else if (itcode.equals("203")) {
				if ((his.sNOXCon!=null) && (!his.sNOXCon.equals(""))) {
					temp[i] = Double.valueOf(his.sNOXCon);
				} else {
					temp[i] = -1.0;
				}
				if ((his.NOxStandard!=null) && (!his.NOxStandard.equals(""))) {
					stline = Double.valueOf(his.NOxStandard);
				} else {
					stline = -1.0;
				}
			} else if (itcode.equals("202")) {
				if ((his.sDustCon!=null) && (!his.sDustCon.equals(""))) {
					temp[i] = Double.valueOf(his.sDustCon);
				} else {
					temp[i] = -1.0;
				}
				if ((his.dustStandard!=null) && (!his.dustStandard.equals(""))) {
					stline = Double.valueOf(his.dustStandard);
				} else {
					stline = -1.0;
				}
			} else if (itcode.equals("210")) {
				if ((his.sTotal!=null) && (!his.sTotal.equals(""))) {
					temp[i] = Double.valueOf(his.sTotal);
				} else {
					temp[i] = -1.0;
				}
				// Code 210 has no standard, so its reference is always -1.0.
				stline = -1.0;
			}
			if ((his.sDateTime!=null) && (!his.sDateTime.equals(""))) {
				dateTime[i] = his.sDateTime;
			} else {
				dateTime[i] = "-";
			}
		}
		nums = temp;
	}

	/**
	 * 绘图
	 */
	private void huizhi() {
		// Clears the old chart first, so air_chart holds at most one chart view.
		if (air_chart.getChildCount() > 0) {
			air_chart.removeAllViews();
			cankaozhi.setText("参考值：");
		}
		if (nums != null && nums.length > 0) {
			// stline is unboxed for this comparison; it is non-null here because seleceItcode sets
			// it for every non-empty list.
			if (stline == -1.0) {
				cankaozhi.setText("参考标准：");
			} else {
				cankaozhi.setText("参考标准：" + stline);
			}
			// For code 210 only, adjust raises the leading size arguments: the line chart gets
			// 35+40 = 75 instead of 40, and the pillar chart gets 25+40 = 65 and 25+30 = 55
			// instead of 40 and 30.
			int adjust = 0;
			if (isLineChar) {
				// Code 210 is labelled in m³ instead of mg/m³.
				if (itcode.equals("210")) {
					danwei.setText(Html
							.fromHtml("单位: m<sup><small><small><small>3</small></small></small></sup>"));
					adjust = 35;
				} else {
					danwei.setText(Html
							.fromHtml("单位: mg/m<sup><small><small><samll>3</small></small></small></sup>"));
				}
				LineChartView line = new LineChartView(getActivity(), null, adjust+40, nums, type, true, stline, dateTime,
						itcode, level,6,14,12);
				air_chart.addView(line);
			} else {
				if (itcode.equals("210")) {
					danwei.setText(Html
							.fromHtml("单位: m<sup><small><small><small>3</small></small></small></sup>"));
					adjust = 25;
				} else {
					danwei.setText(Html
							.fromHtml("单位: mg/m<sup><small><small><samll>3</small></small></small></sup>"));
				}
				PillarChartView pill = new PillarChartView(getActivity(), null, adjust+40, adjust+30, nums, type, true,
						stline, dateTime, itcode, level,6);
				air_chart.addView(pill);
			}
		} else {
			Toast.makeText(getActivity(), "暂无数据无法生成图表", Toast.LENGTH_SHORT).show();
		}
		// Removes dialog 258, which getData showed, on both the chart path and the empty-data
		// path.
		getActivity().removeDialog(258);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Each followed site becomes a name@code entry in category1, in the order the DAO returns
		// them.
		sqllist = WasteAirMainActivity.airDao.find();
		category1 = new String[sqllist.size()];
		for (int i = 0; i < sqllist.size(); i++) {
			WasteAirBean watebean = sqllist.get(i);
			category1[i] = watebean.getSitename() + "@" + watebean.getSiteid();
		}

		// category1 is always allocated above, so this depends only on the list being non-empty;
		// with no site, stcode stays null and the title becomes 历史.
		if (category1 != null && category1.length > 0) {
			String[] city = category1[0].split("@");
			// A code passed in the arguments wins over the first followed site.
			String code = getArguments().getString("code");
			String sitename = getArguments().getString("sitename");
			if (code != null && !code.equals("")) {
				stcode = code;
				((WasteAirMainActivity) getActivity()).setTitle(sitename);
			} else {
				stcode = city[1];
				((WasteAirMainActivity) getActivity()).setTitle(city[0]);
			}
		} else {
			((WasteAirMainActivity) getActivity()).setTitle("历史");
		}
	}

	/**
	 * n is the period code: 48 posts type 1 and fills sufhishourList, and 30 posts type 2 and
	 * fills sufhisdayList. A cached list is reused only when update is true and the list is
	 * non-empty; otherwise a DoHttpRequest runs on ThreadPoolUtils with both callbacks tagged with
	 * n.
	 */
	private void getData(int n, boolean update) {
		if (stcode != null) {
			// top_title is clickable only while a site code is set.
			getActivity().findViewById(R.id.top_title).setClickable(true);
			getActivity().showDialog(258);
			if (n == 48) {
				if (sufhishourList != null && sufhishourList.size() > 0 && update) {
					seleceItcode(sufhishourList);
					huizhi();
				} else {
					DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0, "/WASubinfo/GetHisInfo",
							PostData("1"), new hisCallBack(n), getActivity(), new SurfaceHisOperating(n), null);
					ThreadPoolUtils.execute(do_getEnterpriseList);
				}
			} else if (n == 30) {
				if (sufhisdayList != null && sufhisdayList.size() > 0 && update) {
					seleceItcode(sufhisdayList);
					huizhi();
				} else {
					DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0, "/WASubinfo/GetHisInfo",
							PostData("2"), new hisCallBack(n), getActivity(), new SurfaceHisOperating(n), null);
					ThreadPoolUtils.execute(do_getEnterpriseList);
				}
			}
		} else {
			getActivity().findViewById(R.id.top_title).setClickable(false);
			// With no site, offers to open the add-site screen through toAddActivity.
			CustomDialog.createOKCancelDialog(getActivity(), "还没有废气企业的关注站点，请先添加吧", "添加关注站点",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							((WasteAirMainActivity) getActivity()).toAddActivity();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}

	}

	private class SurfaceHisOperating implements DoHttpRequest.OperatingDataListener {
		private final int period;

		SurfaceHisOperating(int period) {
			this.period = period;
		}

		@Override
		public void callOperatingData(String result) {
			// The local type shadows the field, which is why the code below uses
			// HistoryFragment.this.type.
			Type type = new TypeToken<List<WasteAirHisModel>>() {
			}.getType();
			// The response goes into the list that matches the fragment's current type at the
			// moment the callback runs. A response for a period that is no longer selected is
			// ignored.
			if (period != HistoryFragment.this.type) {
				return;
			}
			if (HistoryFragment.this.type == 48) {
				sufhishourList = JsonHelper.parseObject(result, type);
				// A null parse clears nums and dateTime, so huizhi shows the empty-data toast
				// rather than the old chart.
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

	private class hisCallBack implements DoHttpRequest.CallbackListener {
		private final int period;

		hisCallBack(int period) {
			this.period = period;
		}

		@Override
		public void callBack(String result) {
			// Redraws only when the period still matches the selection and the fragment is
			// visible.
			if (period != HistoryFragment.this.type) {
				return;
			}
			if (isVisible()) {
				huizhi();
			}
		}
	}

	private class HistoryReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// title shows the site picker over category1, select expects a citysite extra in
			// name@code form, search opens WasteAirSearchDialogActivity, and search.result carries
			// name and code extras. Both site changes reload the current period with update false,
			// which bypasses the caches.
			if (intent.getAction().equals("com.lastTNT.history.title.action")) {
				CustomDialog.showSelectDialogWater(context, "请选择", category1);
			} else if (intent.getAction().equals("com.lastTNT.history.select.action")) {
				// For example, A@7 gives the title A and the stcode 7.
				String[] city = intent.getStringExtra("citysite").split("@");
				((WasteAirMainActivity) getActivity()).setTitle(city[0]);
				stcode = city[1];
				getData(type, false);
			} else if (intent.getAction().equals("com.lastTNT.history.search.action")) {
				Intent intn = new Intent(getActivity(), WasteAirSearchDialogActivity.class); 
				getActivity().startActivity(intn);
			} else if (intent.getAction().equals("com.lastTNT.history.search.result.action")) {
				String name = intent.getStringExtra("name");
				String code = intent.getStringExtra("code");
				stcode = code;
				((WasteAirMainActivity) getActivity()).setTitle(name);
				getData(type, false);
			}
		}
	}

	private class DeepButton implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both buttons are reset to time1 and the pressed one is set to time2, so only one
			// shows as selected.
			if (air_chart.getChildCount() > 0) {
				air_chart.removeAllViews();
			}
			// Defaults to 48; the matching case below replaces it.
			type = 48;
			deep1.setBackgroundResource(R.drawable.time1);
			deep3.setBackgroundResource(R.drawable.time1);
			switch (v.getId()) {
			case R.id.deep1:
				type = 48;
				deep1.setBackgroundResource(R.drawable.time2);
				air_pollutants.setClickable(true);
				deepnum = 1;
				getData(type, false);
				break;
			case R.id.deep3:
				type = 30;
				deep3.setBackgroundResource(R.drawable.time2);
				air_pollutants.setClickable(true);
				deepnum = 3;
				getData(type, false);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.char_change_view:
			// The icon is chosen from the state before the flip.
			if (isLineChar) {
				char_change_view.setBackgroundResource(R.drawable.zhexiantu);
			} else {
				char_change_view.setBackgroundResource(R.drawable.zhuzhuangtu);
			}
			isLineChar = !isLineChar;
			// Pressing the last period button again rebuilds the chart in the new style; with
			// update false, this refetches the data.
			if (deepnum == 1) {
				deep1.performClick();
			} else if (deepnum == 3) {
				deep3.performClick();
			}
			break;
		case R.id.air_pollutants:
			// Height gives one row per tipArray entry, each the anchor height plus UtilTool.dip2px
			// of 5.0f; a 100 px anchor with dip2px returning 10 gives (100+10)*4 = 440.
			mPopupWindow = TNTPopupWindow.makePopupWindow(getActivity(), air_pollutants, tipView, v.getWidth(),
					(v.getHeight() + UtilTool.dip2px(getActivity(), 5.0f)) * tipArray.length, R.color.windowpopbg);
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			// Shown directly below the anchor: same x, with y plus the anchor's height.
			mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] + v.getHeight());
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes tipArray because the adapter rows were built from it in the same order.
		air_pollutants_name.setText(tipArray[position].split("-")[0]);
		itcode = tipArray[position].split("-")[1];
		// update true lets getData reuse the cached list for the current period and only pull out
		// the newly chosen pollutant.
		getData(type, true);
		mPopupWindow.dismiss();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onActivityCreated.
		getActivity().unregisterReceiver(hreciver);
		super.onDestroy();
	}

}
