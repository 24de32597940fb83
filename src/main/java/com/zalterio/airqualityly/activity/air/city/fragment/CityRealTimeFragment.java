/*
 * Loads real-time air readings for a list of stations and shows them in a list, with a share
 * button and a "more" popup. newInstance stores a flag that picks one of two endpoints; when the
 * flag is 1, analyseList keeps only four named districts. initData posts the request, and
 * RequestCallBackListener parses the JSON into realTimeList. On Back it sets the update-time label
 * and binds a new adapter over the filtered list. Item clicks filter the list again so the clicked
 * position lines up with the adapter's rows, then open AirCityRealTimeActivity with that row's
 * SubID and name.
 */
package com.zalterio.airqualityly.activity.air.city.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterio.airqualityly.activity.air.city.AirCityRealTimeActivity;
import com.zalterio.airqualityly.adapter.air.city.CityRealTimeAdapter;
import com.zalterio.airqualityly.model.AirRealTimeModel;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ScreenShot;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.http.TNTHttpRequest;
import com.zalterio.airqualityly.util.http.TNTHttpRequestCallBackListener;
import com.zalterio.airqualityly.view.RankMorePopupWindow;
import com.zalterio.airqualityly.view.dialog.LoadDialog;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class CityRealTimeFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private View mView;
	private ListView city_air_list;
	private Button btn_fenxiang;
	private CityRealTimeAdapter adapter;
	private List<AirRealTimeModel> realTimeList;
	private Button btn_rank_more = null;
	Dialog dialog = null;
	/**
	 * Indexes urls, so only 0 and 1 are valid; it defaults to 0 when the fragment has no
	 * arguments.
	 */
	int flage;
	private String[] urls = { "/AirService/GetAirRealList",
			"/AirService/GetAirRealListForJiNing" };
	TextView time;

	public static CityRealTimeFragment newInstance(int num) {
		CityRealTimeFragment mFragment = new CityRealTimeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("flag", num);
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.city_air_real_time, null);
		flage = getArguments() != null ? getArguments().getInt("flag") : 0;
		init();
		initData();
		return mView;
	}

	private void init() {
		initView();
		initEvent();
	}

	/**
	 * Takes the text between the first "(" and the first ")", drops its last five characters and
	 * parses the rest as epoch milliseconds. For example, "/Date(1500000000000+0800)/" gives
	 * "1500000000000+0800" and then "1500000000000". Any exception, such as a missing parenthesis
	 * or a non-numeric value, yields an empty string.
	 */
	public String getDate(String datestr) {
		String returnstr = "";
		try {
			datestr = datestr.substring(datestr.indexOf("(") + 1,
					datestr.indexOf(")"));
			datestr = datestr.substring(0, datestr.length() - 5);
			System.out.println(datestr);
			Date date = new Date(Long.parseLong(datestr));
			SimpleDateFormat sdf1 = new SimpleDateFormat("（更新于MM月dd日HH时）");
			returnstr = sdf1.format(date);
		} catch (Exception e) {
		}
		return returnstr;

	}

	private void initView() {
		city_air_list = (ListView) mView.findViewById(R.id.city_air_list);
		btn_fenxiang = (Button) mView.findViewById(R.id.btn_fenxiang);
		btn_rank_more = (Button) mView.findViewById(R.id.btn_rank_more);
		time = (TextView) mView.findViewById(R.id.updatetime);
	}

	private void initEvent() {
		btn_fenxiang.setOnClickListener(this);
		city_air_list.setOnItemClickListener(this);
		btn_rank_more.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_rank_more:
			RankMorePopupWindow menuWindow = new RankMorePopupWindow(
					getActivity());
			// 显示窗口
			menuWindow.showAtLocation((View) mView.findViewById(R.id.btn_rank_more),
					Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.btn_fenxiang:

			// A timestamp to the second gives each screenshot a different name unless two are
			// taken within the same second.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.CHINA);
			String fileName = "JNHJ" + df.format(new Date());
			ScreenShot.shoot(getActivity(), fileName);
			// Built from the same fileName passed to ScreenShot.shoot, plus ".png"; this is the
			// file the share intent attaches.
			String strFileName = Constant.FUL_FILE_PATH + fileName + ".png";
			Toast.makeText(getActivity(),
					"截图已保存到" + Constant.FILE_PATH + strFileName,
					Toast.LENGTH_SHORT).show();
			// --------------------------------------分享----------------------------------
			Intent intentItem = new Intent(Intent.ACTION_SEND);
			intentItem.setType("image/*");
			File file = new File(strFileName);
			intentItem.putExtra(Intent.EXTRA_TEXT, "分享");
			intentItem.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intentItem, "分享"));
			// --------------------------------------分享----------------------------------
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), AirCityRealTimeActivity.class);
		// analyseList is run again here so that position indexes the same filtered list the
		// adapter was built from; with flag 0 it is realTimeList itself.
		intent.putExtra("subid",
				analyseList(realTimeList).get(position).SubID);
		intent.putExtra("strCityName",
				analyseList(realTimeList).get(position).pName);
		intent.putExtra("flage", flage);
		startActivity(intent);

	}

	private void initData() {
		dialog = LoadDialog.createProgressDialog(getActivity(), "正在加载数据...");
		TNTHttpRequest do_getEnterpriseList = new TNTHttpRequest(urls[flage],
				PostData(), new RequestCallBackListener(), getActivity(), 0,
				dialog);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	private List<BasicNameValuePair> PostData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("stcode", "0"));
		return postData;
	}

	public List<AirRealTimeModel> analyseList(List<AirRealTimeModel> modelList) {
		// Filtering applies only for flag 1 and a non-empty list; otherwise the same list object
		// is returned unchanged.
		if (flage == 1 && modelList.size() > 0) {
			List<AirRealTimeModel> lists = new ArrayList<AirRealTimeModel>();
			for (AirRealTimeModel model : modelList) {
				if (model.pName.equals("高新区") || model.pName.equals("任城区")
						|| model.pName.equals("太白湖新区")
						|| model.pName.equals("兖州区")) {
					lists.add(model);
				}
			}
			modelList = lists;
		}
		return modelList;
	}

	public class RequestCallBackListener implements
			TNTHttpRequestCallBackListener {

		public RequestCallBackListener() {
		}

		public void ErrorData(String jsonData) {
		}

		@Override
		public void CacheBack(String jsonData) {
		}

		@Override
		public void Back(String jsonData) {
			try {
				// Reads the time field of the first array element. If the JSON is not an array or
				// is empty, the JSONException is printed and the label keeps its old text.
				JSONArray arrtemp = new JSONArray(jsonData);
				time.setText(getDate(arrtemp.getJSONObject(0).getString("time")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The label above is set in every case, but the dialog is dismissed and the list bound
			// only while the fragment is visible.
			if (isVisible()) {
				LoadDialog.dissmis(dialog);
				// A null parse result is replaced by an empty list, so the adapter and later item
				// clicks always have a list to work on.
				if (realTimeList == null) {
					realTimeList = new ArrayList<AirRealTimeModel>();
				}
				adapter = new CityRealTimeAdapter(getActivity(),
						analyseList(realTimeList));
				city_air_list.setAdapter(adapter);
			}

		}

		@Override
		public void OperatingData(String jsonData) {
			Type type = new TypeToken<List<AirRealTimeModel>>() {
			}.getType();
			// Back reads the list stored here when it builds the adapter.
			realTimeList = JsonHelper.parseObject(jsonData, type);

		}
	}

}
