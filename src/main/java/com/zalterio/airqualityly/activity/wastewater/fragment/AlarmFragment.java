/*
 * Shows a list of over-limit statistics fetched from the server, and lets the user open a site's
 * history or follow and unfollow it from a popup. onActivityCreated reads the followed sites from
 * the local DAO into a count and a "-"-joined id string, then starts the HTTP load on the thread
 * pool. The parse listener fills wasteList, and the callback binds it to the list only while the
 * fragment is visible. Tapping a row records its id and name, labels the follow button from the id
 * string and shows the popup; each popup action uses those values and then clears them. A
 * broadcast with the alarm action repeats the HTTP load.
 */
package com.zalterio.airqualityly.activity.wastewater.fragment;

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

import com.zalterio.airqualityly.activity.wastewater.WasteWaterMainActivity;
import com.zalterio.airqualityly.adapter.wasteair.AlarmAdapter;
import com.zalterio.airqualityly.model.WasteAlarmModel;
import com.zalterio.airqualityly.sqlite.bean.WasteWaterBean;
import com.zalterio.airqualityly.sqlite.dao.WasteWaterDao;
import com.zalterio.airqualityly.sqlite.dao.impl.WasteWaterDaoImpl;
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
 * Silences lint's ValidFragment check, which flags the constructor that takes the host activity.
 */
@SuppressLint("ValidFragment")
public class AlarmFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView list_waste = null;

	private List<WasteAlarmModel> wasteList;

	private LayoutInflater inflater = null;
	private AlarmAdapter alarmAdapter;
	private PopupWindow mPopupWindow;
	/**
	 * Registered in onActivityCreated and unregistered in onDestroy, so every alarm broadcast in
	 * between re-runs loadData.
	 */
	private AlarmReciver Areciver;
	View mView;
	/**
	 * Popup content is inflated once in onCreateView and reused by every popup, so the lookls and
	 * addgz click listeners are set only once.
	 */
	private View tipView;
	private TextView lookls;
	private TextView addgz;
	private WasteWaterDao waterDao;

	private List<WasteWaterBean> sqllist;

	// ids of the followed sites, each followed by "-"
	private StringBuffer sqlids;

	/**
	 * Id of the tapped row, set in onItemClick and cleared by cloesPOP, so a popup action must
	 * read it before closing the popup.
	 */
	private String selectId;

	private String sitename;

	/**
	 * Number of followed sites, recounted by loadSqlData and compared with the 20-site limit in
	 * onClick.
	 */
	private int NumGZ;
	/**
	 * Host activity whose pageName is set to "ls" when the history page opens.
	 */
	private WasteWaterMainActivity main;

	public AlarmFragment() {
	}

	public AlarmFragment(WasteWaterMainActivity main) {
		this.main = main;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		this.inflater = inflater;

		mView = inflater.inflate(R.layout.waste_alarm, null);

		list_waste = (ListView) mView.findViewById(R.id.list_waste);

		waterDao = new WasteWaterDaoImpl(getActivity());

		tipView = inflater.inflate(R.layout.waste_water_alarm_pop_item, null);

		lookls = (TextView) tipView.findViewById(R.id.lookls);
		addgz = (TextView) tipView.findViewById(R.id.addgz);

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Areciver = new AlarmReciver();

		lookls.setOnClickListener(this);

		addgz.setOnClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lastTNT.alarm.action");
		getActivity().registerReceiver(Areciver, filter);
		// Followed ids are read before the request starts, so sqlids is already built by the time
		// rows can be tapped.
		loadSqlData();
		loadData();
	}

	/**
	 * Rebuilds the count and the id string from the DAO; it runs after every insert or delete so
	 * both match the table. For followed sites 12 and 123, sqlids becomes "12-123-" and NumGZ
	 * becomes 2.
	 */
	private void loadSqlData() {
		sqllist = waterDao.find();
		NumGZ = sqllist.size();
		sqlids = new StringBuffer();
		for (WasteWaterBean bean : sqllist) {
			sqlids.append(bean.getSiteid() + "-");
		}
	}

	private void loadData() {
		// Dialog 259 stays up until setDate removes it.
		getActivity().showDialog(259);

		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("strCity", "0"));
		DoHttpRequest do_getWryNameList = new DoHttpRequest(
				0,
				"/WPSubInfo/GetOverproofStatisticsList", list,
				new CallBackListener(), getActivity(),
				new DoHttpRequest.OperatingDataListener() {

					@Override
					public void callOperatingData(String result) {
						Type type = new TypeToken<List<WasteAlarmModel>>() {
						}.getType();
						// Only fills wasteList; CallBackListener then binds it to the list through
						// setDate.
						wasteList = JsonHelper.parseObject(result, type);
					}
				}, null);
		ThreadPoolUtils.execute(do_getWryNameList);
	}

	private void setDate() {
		getActivity().removeDialog(259);
		// When wasteList is null, the adapter from any earlier load stays in place.
		if (wasteList != null) {
			alarmAdapter = new AlarmAdapter(inflater, wasteList);
			list_waste.setAdapter(alarmAdapter);
			list_waste.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		TextView waterid = (TextView) view.findViewById(R.id.waterid);
		TextView sSubName = (TextView) view.findViewById(R.id.sSubName);
		this.selectId = waterid.getText().toString();
		this.sitename = sSubName.getText().toString();
		if (sqlids != null) {
			// Matching looks for the whole id between "-" separators in the "-"-joined id list, so
			// an id that is part of a longer followed id (for example "12" inside "123-") does not
			// count as followed.
			if (isFollowed(waterid.getText().toString())) {
				addgz.setText("取消关注");
			} else {
				addgz.setText("添加关注");
			}
		}
		mPopupWindow = TNTPopupWindow.makePopupWindowAlarm(this.getActivity(),
				view, tipView, 400, 130);
		// The popup is 400 wide, so x = row width / 2 - 200 centres it over the row: a 1080-wide
		// row gives x = 340, spanning 340 to 740. It sits 60 below the row's top on screen.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
				(view.getWidth() / 2 - 200), location[1] + 60);

	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(Areciver);
		super.onDestroy();
	}

	private class AlarmReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lastTNT.alarm.action")) {
				loadData();
			}
		}
	}

	private class CallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			// Binding is skipped while the fragment is not visible.
			if (AlarmFragment.this.isVisible()) {
				setDate();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lookls:
				((WasteWaterMainActivity) getActivity()).setYinC();
				// The tapped site's id and name go to HistoryFragment under "code" and "sitename".
				// The tab buttons then switch to the history state, with the history button
				// checked and locked and the other button made clickable again.
				FragmentTransaction transaction = getActivity().getSupportFragmentManager()
						.beginTransaction();
				HistoryFragment hisFragment = new HistoryFragment();
				Bundle bundle = new Bundle();
				bundle.putString("code", selectId);
				bundle.putString("sitename", sitename);
				hisFragment.setArguments(bundle);

				((RadioButton) getActivity().findViewById(R.id.air_ls))
						.setChecked(true);
				((RadioButton) getActivity().findViewById(R.id.air_ls))
						.setClickable(false);
				((RadioButton) getActivity().findViewById(R.id.air_yb))
						.setClickable(true);
				((ImageView) this.getActivity().findViewById(R.id.top_dibiao))
						.setVisibility(View.VISIBLE);
				((ImageView) getActivity().findViewById(R.id.search))
						.setVisibility(View.VISIBLE);
				transaction.replace(R.id.cen_frame, hisFragment);
				transaction.commit();
				main.pageName = "ls";
				// Runs after the transaction is committed, so clearing selectId here does not
				// affect the bundle already built.
				cloesPOP();
				break;

			case R.id.addgz:
				// at most 20 sites can be followed
				if (NumGZ < 20) {
					// Same whole-id test as in onItemClick; when it decides the site is followed,
					// the row with that id is deleted, so the label shown and the action taken
					// agree.
					if (isFollowed(selectId)) {
						// selectId must parse as an integer; the row is deleted by that number,
						// the same value setId stores on insert.
						waterDao.delete(Integer.valueOf(selectId));
						Toast.makeText(getActivity(), "已取消关注!", Toast.LENGTH_SHORT)
								.show();
					} else {
						WasteWaterBean water = new WasteWaterBean();
						water.setId(Integer.valueOf(selectId));
						water.setSiteid(selectId);
						water.setSitename(sitename);
						waterDao.insert(water, false);
						Toast.makeText(getActivity(), "关注 " + sitename + " 成功!",
								Toast.LENGTH_SHORT).show();
					}
					// Refreshes the count and ids so the next tap shows the right label and the
					// limit check sees the new total.
					loadSqlData();
				} else {
					// At the limit, unfollowing still works; only a new follow is refused.
					if (isFollowed(selectId)) {
						waterDao.delete(Integer.valueOf(selectId));
						Toast.makeText(getActivity(), "已取消关注!", Toast.LENGTH_SHORT)
								.show();
						loadSqlData();
					} else {
						 // OK dismisses the dialog and calls the activity's toAddActivity; Cancel
						 // only dismisses it.
						 CustomDialog.createOKCancelDialog(this
				                    .getActivity(), "已经关注了20个，不能再添加了！是否去修改一下？",
				                    "温馨提示", new DialogInterface.OnClickListener() {
				                        @Override
				                        public void onClick(DialogInterface dialog, int which) {
				                            dialog.dismiss();
				                            ((WasteWaterMainActivity)getActivity()).toAddActivity();
				                        }
				                    }, new DialogInterface.OnClickListener() {
				                        @Override
				                        public void onClick(DialogInterface dialog, int which) {
				                            dialog.dismiss();
				                        }
				                    });
					}
				}
				cloesPOP();
				break;
			default:
				break;
		}
	}

	/**
	 * A "-" is prefixed so the first id also has a separator on both sides. With sqlids "12-123-",
	 * id "12" finds "-12-" in "-12-123-", while id "2" finds nothing.
	 */
	private boolean isFollowed(String id) {
		return ("-" + sqlids).contains("-" + id + "-");
	}

	/**
	 * Does nothing if no popup has been made yet; otherwise it clears the selection and dismisses
	 * the popup.
	 */
	private void cloesPOP() {
		if (mPopupWindow != null) {
			this.selectId = null;
			this.sitename = null;
			mPopupWindow.dismiss();
		}
	}

}
