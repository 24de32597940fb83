/*
 * Shows the waste-air over-limit alarm list fetched from the server and lets the user tap a row to
 * open a popup that either jumps to that site's history or toggles whether the site is followed in
 * a local database. onActivityCreated registers a broadcast receiver, reads the followed sites
 * into sqlids and NumGZ, then starts the HTTP request; the request's data listener parses JSON
 * into wasteList and the callback binds it to the adapter. The same broadcast action triggers a
 * reload. selectId and sitename carry the tapped row from onItemClick to onClick and are cleared
 * when the popup closes.
 */
package com.zalterio.airqualityly.activity.wasteair.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterio.airqualityly.activity.wasteair.WasteAirMainActivity;
import com.zalterio.airqualityly.adapter.wasteair.AlarmAdapter;
import com.zalterio.airqualityly.model.WasteAlarmModel;
import com.zalterio.airqualityly.sqlite.bean.WasteAirBean;
import com.zalterio.airqualityly.sqlite.dao.impl.WasteAirDaoImpl;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.view.TNTPopupWindow;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 废气监测子系统超标报警
 */

@SuppressLint("ValidFragment")
public class AlarmFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener{
	private AlarmReciver Areciver;// 广播
	private ListView list_waste = null;// 超标报警列表
	/**
	 * 布局填充器
	 */
	private LayoutInflater inflater = null;
	private List<WasteAlarmModel> wasteList;// 废气监测数据
	View mView;
	private WasteAirMainActivity main;
	private AlarmAdapter alarmAdapter;

	
	private View tipView;
	private PopupWindow mPopupWindow;
	/**
	 * Number of followed sites, compared with 20 to cap additions.
	 */
	private int NumGZ;
	/**
	 * Followed site ids, each followed by "-", e.g. "12-305-".
	 */
	private StringBuffer sqlids;// 用于判断数据中是否存在
	
	private TextView lookls;
	private TextView addgz;
	
	private WasteAirDaoImpl airDao;

	private List<WasteAirBean> sqllist;
	private String selectId,sitename;

	/**
	 * Leaves main unset; only the other constructor supplies the activity whose pageName onClick
	 * writes.
	 */
	public AlarmFragment() {
	}

	public AlarmFragment(WasteAirMainActivity main) {
		this.main = main;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		mView=inflater.inflate(R.layout.waste_alarm, null);
		list_waste = (ListView) mView.findViewById(R.id.list_waste);
		airDao = new WasteAirDaoImpl(getActivity());
		
		// The popup content is inflated once and reused for every row; its two buttons are wired
		// in onActivityCreated.
		tipView = inflater.inflate(
				R.layout.waste_water_alarm_pop_item, null);
		lookls = (TextView) tipView
				.findViewById(R.id.lookls);
		addgz = (TextView) tipView
				.findViewById(R.id.addgz);
		
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Areciver=new AlarmReciver();
		lookls.setOnClickListener(this);
		addgz.setOnClickListener(this);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lastTNT.alarm.action");
		// Registered on the activity and unregistered in onDestroy.
		getActivity().registerReceiver(Areciver, intentFilter);

		// The followed set is read before the list loads, so sqlids is ready before any row can be
		// tapped.
		loadSqlData();
		loadData();
	}
	/**
	 * Rereads every followed site and rebuilds NumGZ and sqlids; it is called after each add or
	 * remove so the 20-site limit and the popup label match the database.
	 */
	private void loadSqlData() {
		 sqllist = airDao.find();
		NumGZ=sqllist.size();
		sqlids = new StringBuffer();
		for (WasteAirBean bean : sqllist) {
			sqlids.append(bean.getSiteid() + "-");
		}
	}

	// sqlids 以 "-" 分隔，按完整编号匹配
	private boolean isFollowed(String id) {
		// The leading "-" lets the first id match too. With sqlids "12-305-", id "305" finds
		// "-305-" in "-12-305-", while id "5" looks for "-5-" and fails, so partial ids never
		// match.
		return ("-" + sqlids.toString()).contains("-" + id + "-");
	}


	private void loadData() {
		// Dialog id 259 is shown here and removed in setDate.
		this.getActivity().showDialog(259);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair valuePair = new BasicNameValuePair("strCity", "0");
		list.add(valuePair);
		// The data listener assigns wasteList from the response string; the CallBackListener then
		// calls setDate, which reads that list.
		DoHttpRequest do_getWryNameList = new DoHttpRequest(
				0, "/WASubInfo/GetOverproofStatisticsList", list,
				new CallBackListener(), this.getActivity(),
				new DoHttpRequest.OperatingDataListener() {
					@SuppressWarnings("unchecked")
					public void callOperatingData(String s) {
						Type itemsListType = new TypeToken<List<WasteAlarmModel>>() {
						}.getType();
						System.out.println(s);
						wasteList = (List<WasteAlarmModel>) JsonHelper
								.parseObject(s, itemsListType);
					}
				}, null);
		// The request runs on a pool thread, not on the caller's thread.
		ThreadPoolUtils.execute(do_getWryNameList);
	}

	private class CallBackListener implements DoHttpRequest.CallbackListener {
		public void callBack(String result) {
			// The UI is updated only while the fragment is visible.
			if (isVisible()) {
				setDate();
			}
		}
	}

	/**
	 * 数据获取完成后是适配器更新UI
	 */
	private void setDate() {
		this.getActivity().removeDialog(259);
		// A null list leaves the ListView as it was.
		if (wasteList != null) {
			alarmAdapter = new AlarmAdapter(inflater, wasteList);
			list_waste.setAdapter(alarmAdapter);
			list_waste.setOnItemClickListener(this);
		} 
	}

	// popuWindow布局
	public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
		// The id and name are read from the row's views rather than from wasteList, so the adapter
		// must fill these view ids.
		TextView waterid= (TextView) v.findViewById(R.id.waterid);
		TextView sSubName= (TextView) v.findViewById(R.id.sSubName);
		selectId=waterid.getText().toString();
		sitename=sSubName.getText().toString();
		
		if (sqlids!=null) {
			if (isFollowed(waterid.getText().toString())) {
				addgz.setText("取消关注");
			} else {
				addgz.setText("添加关注");
			}
		}
		// The popup is 400 by 130. Its x is half the row width minus 200, so for a 720-wide row
		// starting at 0 it spans 160 to 560 and is centred on 360; its y is 60 below the row's
		// top.
		mPopupWindow = TNTPopupWindow.makePopupWindowAlarm(getActivity(), v,
				tipView, 400, 130);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, v.getWidth() / 2 - 200,
				location[1] + 60);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(Areciver);
		super.onDestroy();
	}

	/**
	 * Reloads only the server list; the followed set is not reread here.
	 */
	private class AlarmReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (intent.getAction().equals("com.lastTNT.alarm.action")) {
				loadData();
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Passes the selected id and name as "code" and "sitename", selects the history tab, swaps
		// cen_frame and sets pageName; the bundle is filled before cloesPOP clears selectId.
		case R.id.lookls:
			((WasteAirMainActivity)getActivity()).setYinC();
			FragmentTransaction transaction = (FragmentTransaction) getActivity()
					.getSupportFragmentManager().beginTransaction();
			HistoryFragment hisFragment = new HistoryFragment();
			Bundle bundle = new Bundle();
			bundle.putString("code",selectId);
			bundle.putString("sitename", sitename);
			hisFragment.setArguments(bundle);
			((RadioButton) getActivity().findViewById(R.id.air_ls)).setChecked(true);
			((RadioButton) getActivity().findViewById(R.id.air_ls)).setClickable(false);
			((RadioButton) getActivity().findViewById(R.id.air_yb)).setClickable(true);
			((ImageView) getActivity().findViewById(R.id.top_dibiao)).setVisibility(View.VISIBLE);
			((ImageView) getActivity().findViewById(R.id.search)).setVisibility(View.VISIBLE);
			transaction.replace(R.id.cen_frame, hisFragment);
			transaction.commit();
			main.pageName = "ls";
			cloesPOP();
			break;
		case R.id.addgz:
			// Below 20 followed sites, the tap toggles following. The site id is parsed with
			// Integer.valueOf as the row key, so non-numeric text throws NumberFormatException.
			if (NumGZ<20) {
				if (isFollowed(selectId)) {
					airDao.delete(Integer.valueOf(selectId));
					Toast.makeText(getActivity(), "已取消关注!", Toast.LENGTH_SHORT).show();
				} else {
					WasteAirBean bean = new WasteAirBean();
					bean.setId(Integer.valueOf(selectId));
					bean.setSiteid(selectId);
					bean.setSitename(sitename);
					airDao.insert(bean,false);
					Toast.makeText(getActivity(), "关注 " + sitename + " 成功!",
							Toast.LENGTH_SHORT).show();
				}
				loadSqlData();
			} else {
				// At 20 or more, removing still works, but adding opens a dialog whose OK button
				// calls the activity's toAddActivity.
				if (isFollowed(selectId)) {
					airDao.delete(Integer.valueOf(selectId));
					Toast.makeText(getActivity(), "已取消关注!",
								Toast.LENGTH_SHORT).show();
					loadSqlData();
				} else {
					CustomDialog
							.createOKCancelDialog(
									getActivity(),
									"已经关注了20个，不能再添加了！是否去修改一下？",
									"温馨提示",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											((WasteAirMainActivity) getActivity())
													.toAddActivity();
										}
									},
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
				}
			}
			// The popup closes after either branch.
			cloesPOP();
			break;

		}
	}
	/**
	 * The selection is cleared only once a popup has been created.
	 */
	private void cloesPOP(){
		if (mPopupWindow != null) {
			selectId=null;
			sitename=null;
			mPopupWindow.dismiss();
		}
	}
}
