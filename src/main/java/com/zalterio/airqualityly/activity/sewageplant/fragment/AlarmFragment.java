/*
 * Shows a list of sewage-plant overproof alarms loaded from a server, and lets the user follow or
 * unfollow a site or open its history from a popup on a tapped row. onActivityCreated registers a
 * broadcast receiver, reads the followed sites from the local DAO into a dash-joined id string and
 * a count, and starts the HTTP load. The response parser fills wasteList, and the callback binds
 * it to the list only while the fragment is visible. Tapping a row stores the selected id and
 * name, which the popup's two actions read and cloesPOP clears.
 */
package com.zalterio.airqualityly.activity.sewageplant.fragment;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterio.airqualityly.activity.sewageplant.SewagePlantMainActivity;
import com.zalterio.airqualityly.adapter.wasteair.AlarmAdapter;
import com.zalterio.airqualityly.model.WasteAlarmModel;
import com.zalterio.airqualityly.sqlite.bean.SewagePlantBean;
import com.zalterio.airqualityly.sqlite.dao.SewagePlantDao;
import com.zalterio.airqualityly.sqlite.dao.impl.SewagePlantDaoImpl;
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

@SuppressLint({ "ValidFragment", "InflateParams" })
public class AlarmFragment extends Fragment implements OnItemClickListener,OnClickListener{
	private ListView list_waste = null;
	private List<WasteAlarmModel> wasteList;
	private AlarmAdapter alarmAdapter;
	private LayoutInflater inflater = null;
	private PopupWindow mPopupWindow;
	private SewagePlantDao sewageDao;
	private List<SewagePlantBean> sqllist;
	private TextView lookls,addgz;
	private AlarmReciver Areciver;
	// Set by onItemClick from the tapped row's text views and cleared by cloesPOP.
	private String selectId,sitename;
	// Followed site ids, each followed by "-", such as "3-12-"; rebuilt by loadSqlData after every
	// follow change.
	private StringBuffer sqlids;
	// Number of followed sites, checked against the 20-site limit in onClick.
	private int NumGZ;
	// Set only by the one-argument constructor; the history action writes its pageName.
	private SewagePlantMainActivity main;
	View mView;
	// Popup content is inflated once and reused by each popup, so the listeners attached in
	// onActivityCreated stay in place.
	private View tipView;

	public AlarmFragment() {
	}

	public AlarmFragment(SewagePlantMainActivity main) {
		this.main = main;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so setDate can hand it to the adapter.
		this.inflater = inflater;
		mView = inflater.inflate(R.layout.waste_alarm, null);
		list_waste = (ListView) mView.findViewById(R.id.list_waste);
		sewageDao = new SewagePlantDaoImpl(getActivity());
		tipView = inflater.inflate(R.layout.waste_water_alarm_pop_item, null);
		lookls = (TextView) tipView.findViewById(R.id.lookls);
		addgz = (TextView) tipView.findViewById(R.id.addgz);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver is registered with the activity here and unregistered in onDestroy.
		Areciver = new AlarmReciver();
		lookls.setOnClickListener(this);
		addgz.setOnClickListener(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lastTNT.alarm.action");
		getActivity().registerReceiver(Areciver, filter);
		// Followed sites are read before the request starts, so the id string exists when rows are
		// tapped.
		loadSqlData();
		loadData();
	}

	private void loadSqlData(){
		// For stored beans with site ids 3 and 12, this gives NumGZ 2 and sqlids "3-12-".
		sqllist = sewageDao.find();
		NumGZ=sqllist.size();	
		sqlids = new StringBuffer();
		for (SewagePlantBean bean : sqllist) {
			sqlids.append(bean.getSiteid()+"-");
		}
	}
	private void loadData(){
		// 显示对话框
		getActivity().showDialog(259);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// The only request parameter is strCity, sent as "0".
		list.add(new BasicNameValuePair("strCity", "0"));
		DoHttpRequest do_getWryNameList = new DoHttpRequest(0,
				"/SewagePlant/GetOverproofStatisticsList", list, new CallBackListener(),
				getActivity(), new DoHttpRequest.OperatingDataListener() {

					@Override
					public void callOperatingData(String s) {
						// TypeToken keeps the generic list type, so the JSON parses into
						// WasteAlarmModel items.
						Type type = new TypeToken<List<WasteAlarmModel>>() {
						}.getType();
						System.out.println(s);
						wasteList = JsonHelper.parseObject(s, type);
					}
				}, null);
		// The request runs on the pool thread and reports back through the two listeners.
		ThreadPoolUtils.execute(do_getWryNameList);		
	}
	
	private void setDate() {
		// Closes dialog 259, which loadData opened.
		getActivity().removeDialog(259);
		// When wasteList is null, the list keeps whatever adapter it had.
		if (wasteList != null) {
			alarmAdapter = new AlarmAdapter(inflater, wasteList);
			list_waste.setAdapter(alarmAdapter);
			list_waste.setOnItemClickListener(this);			
		}
	}
	private class CallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String s) {
			// A hidden or detached fragment skips setDate, so no adapter is bound.
			if (AlarmFragment.this.isVisible()) {
				setDate();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		TextView waterid = (TextView) view.findViewById(R.id.waterid);
		TextView sSubName = (TextView) view.findViewById(R.id.sSubName);
		selectId=waterid.getText().toString();
		sitename=sSubName.getText().toString();
	
		// Prefixing "-" lets the first id match too: "3-12-" becomes "-3-12-", which contains
		// "-3-".
		if(sqlids!=null){
			// The whole id is matched within the joined ids, so id "2" does not match when only
			// "12" is followed.
			if(("-"+sqlids).contains("-"+selectId+"-")){//已经关注
				addgz.setText("取消关注");
			}else{
				addgz.setText("添加关注");
			}
		}
		
		// 创建并显示popWindow
		mPopupWindow = TNTPopupWindow.makePopupWindowAlarm(getActivity(), view,
				tipView, 400, 130);

		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The x offset is half the row width minus 200, half the popup's 400 width; y is 60 pixels
		// below the row's top on screen.
		mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, view.getWidth()/2-200,
				location[1] + 60);
	}
	private class AlarmReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each alarm broadcast refetches the whole list.
			if (intent.getAction().equals("com.lastTNT.alarm.action")) {
				loadData();
			}
		}
	}
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(Areciver);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lookls:
			//查看历史
			((SewagePlantMainActivity) getActivity()).setYinC();
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			// The selected id and name are passed as the "code" and "sitename" arguments before
			// cloesPOP clears them.
			HistoryFragment hisFragment = new HistoryFragment();
			Bundle bundle = new Bundle();
			bundle.putString("code", selectId);
			bundle.putString("sitename",sitename );
			hisFragment.setArguments(bundle);
			((RadioButton) getActivity().findViewById(R.id.air_ls)).setChecked(true);
			((RadioButton) getActivity().findViewById(R.id.air_ls)).setClickable(false);
			((RadioButton) getActivity().findViewById(R.id.air_yb)).setClickable(true);
			((ImageView) getActivity().findViewById(R.id.top_dibiao)).setVisibility(View.VISIBLE);
			((ImageView) getActivity().findViewById(R.id.search)).setVisibility(View.VISIBLE);
			transaction.replace(R.id.cen_frame, hisFragment);
			transaction.commit();
			// Marks the history page as current in the main activity.
			main.pageName="ls";
			cloesPOP();
			break;
		case R.id.addgz:
			if(NumGZ<20){
				// Unfollowing is allowed at any count, but adding a new site is only allowed while
				// fewer than 20 are followed. Both branches match the whole id within the joined
				// ids.
				if(("-"+sqlids).contains("-"+selectId+"-")){//如果是添加关注之后,可以取消关注
					// selectId must be a numeric string, since the same number serves as the row
					// id for both insert and delete.
					sewageDao.delete(Integer.valueOf(selectId).intValue());
					Toast.makeText(getActivity(), "已取消关注!", Toast.LENGTH_SHORT).show();
				}else{
					SewagePlantBean bean=new SewagePlantBean();
					// Both the row id and the site id are the selected id.
					bean.setId(Integer.valueOf(selectId));
					bean.setSiteid(selectId);
					bean.setSitename(sitename);
					sewageDao.insert(bean, false);
					Toast.makeText(getActivity(), "关注 "+sitename+" 成功!", Toast.LENGTH_SHORT).show();
				}
				// Reloading refreshes sqlids and NumGZ, so the next popup label and limit check
				// see the change.
				loadSqlData();
			}else{//关注不能超过20个
				if(("-"+sqlids).contains("-"+selectId+"-")){//如果是添加关注之后,可以取消关注
					sewageDao.delete(Integer.valueOf(selectId).intValue());
					Toast.makeText(getActivity(), "已取消关注!", Toast.LENGTH_SHORT).show();
					loadSqlData();
				}else{
					// At the 20-site limit the user is offered the add screen instead.
					CustomDialog.createOKCancelDialog(getActivity(), 
							"已经关注了20个，不能再添加了！是否去修改一下？", "温馨提示", 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									((SewagePlantMainActivity)getActivity()).toAddActivity();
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
			// The popup closes after every follow action, even when the limit dialog is shown.
			cloesPOP();
			break;
		default:
			break;
		}
	}
	
	// The selection is cleared only when a popup has been created.
	private void cloesPOP() {
		if (mPopupWindow != null) {
			selectId=null;
			sitename=null;
			mPopupWindow.dismiss();
		}
	}
}
