/*
 * Shows a pick list of downtown monitoring sites and returns the chosen one to the caller as an
 * activity result. initEvent shows progress dialog 258 and runs a DoHttpRequest on
 * ThreadPoolUtils, posting stcode "0" to the area air-quality service. Operating parses the JSON
 * reply into the shared list field, and CallBackListener removes the dialog and binds that list to
 * the ListView. Tapping a row returns its site id and name with page 1. Back or the home icon
 * returns empty strings with page 3, and the update icon reruns initEvent to reload.
 */
package com.zalterio.airqualityly.activity.air.downtown;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterio.airqualityly.activity.BaseActivity;
import com.zalterio.airqualityly.adapter.air.HomePageSiteAdapter;
import com.zalterio.airqualityly.model.AirRealTimeModel;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HomePageSiteDialogActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	ListView pListview;
	ImageView home, update;
	HomePageSiteAdapter adapter;
	/**
	 * Rows parsed by Operating and read by CallBackListener; null until a reply has been parsed,
	 * and reassigned each time Operating runs.
	 */
	private List<AirRealTimeModel> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_home_page_site_dialog);
		super.init();

	}

	@Override
	public void initView() {
		pListview = (ListView) findViewById(R.id.list_sub_home_page);
		home = (ImageView) findViewById(R.id.home);
		update = (ImageView) findViewById(R.id.update);
		pListview.setOnItemClickListener(this);
		home.setOnClickListener(this);
		update.setOnClickListener(this);
	}

	@Override
	public void initEvent() {
		// 获取市区站点实时数据
		showDialog(258);
		// Operating receives the raw reply text and CallBackListener updates the list view; the
		// stcode parameter comes from PostData.
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,"/AirService/GetAirQualityByArea", PostData(),new CallBackListener(),this,new Operating(),null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}
	private List<BasicNameValuePair> PostData(){
		List<BasicNameValuePair> Params = new ArrayList<BasicNameValuePair>();
		// Always sends stcode "0"; this screen takes no area code from its caller.
		Params.add(new BasicNameValuePair("stcode", "0"));
		return Params;
	}
	private class Operating implements DoHttpRequest.OperatingDataListener {
		@Override
		public void callOperatingData(String result) {
		Type type = new TypeToken<List<AirRealTimeModel>>() {}.getType();
		// The Gson TypeToken keeps the List element type available at runtime; callBack treats a
		// null result as an empty list.
		list = JsonHelper.parseObject(result, type);
		}
	}
	private class CallBackListener implements  DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
		removeDialog(258);
		// An empty list keeps the adapter from receiving null, so an empty or unparsed reply shows
		// no rows.
		if (list == null) {
		list = new ArrayList<AirRealTimeModel>();
		}
		// A new adapter is built on every reply, so a reload from the update icon replaces the
		// rows instead of appending to them.
		adapter = new HomePageSiteAdapter(getApplicationContext(), list);
		pListview.setAdapter(adapter);
		}
		}

	// 调用回调方法获取值 ，单选部分
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Reads the id and name back out of the row's views, so they must match what
		// HomePageSiteAdapter puts in sub_id and air_home_page_site_name.
		TextView tv_subid = (TextView) view.findViewById(R.id.sub_id);
		TextView tv_pName = (TextView) view
				.findViewById(R.id.air_home_page_site_name);
		Intent intent = new Intent();
		intent.putExtra("subid", tv_subid.getText().toString());
		intent.putExtra("pName", tv_pName.getText().toString());
		intent.putExtra("page", 1);
		// The result code is 0 (RESULT_CANCELED) on every path; callers tell a selection from an
		// exit by the page extra, 1 here and 3 in exit.
		setResult(0, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		// Returns false for every key, including back after exit has already finished the
		// activity.
		return false;
	}

	private void exit() {
		Intent intent = new Intent();
		intent.putExtra("subid", "");
		intent.putExtra("pName", "");
		intent.putExtra("page", 3);
		setResult(0, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			exit();
			break;
		case R.id.update:
			initEvent();
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// 257 shows the init text; 258 and 259 both show the load-data text. The dialog is shown
		// here as well as returned.
		switch (id) {
		case 257:// 初始化
			dialog = CustomDialog.createProgressDialog(this,
					getString(R.string.dialog_init));
			dialog.show();
			break;
		case 258:// 加载数据
			dialog = CustomDialog.createProgressDialog(this,
					getString(R.string.dialog_loaddata));
			dialog.show();
			break;
		case 259:
			dialog = CustomDialog.createProgressDialog(this,
					getString(R.string.dialog_loaddata));
			dialog.show();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
}
