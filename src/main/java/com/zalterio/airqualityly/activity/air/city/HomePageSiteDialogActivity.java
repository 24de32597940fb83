/*
 * Shows a list of sites fetched from "/AirService/GetAirQualityByArea" with stcode "0" and hands
 * the user's choice back to the calling activity through setResult. initEvent shows progress
 * dialog 258 and queues a DoHttpRequest on ThreadPoolUtils. Operating parses the JSON reply into
 * the shared list field, and CallBackListener removes the dialog and binds that list to the
 * ListView. Picking a row returns its sub id and name with page 1; the home button or Back returns
 * empty strings with page 3, and the update button repeats the request.
 */
package com.zalterio.airqualityly.activity.air.city;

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

/**
 * 
 * @description:取控制站点
 */
public class HomePageSiteDialogActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * A new adapter is built on every callBack, so this always refers to the one bound last.
	 */
	HomePageSiteAdapter adapter;

	private List<AirRealTimeModel> list = null;
	ListView pListview;
	ImageView home, update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_home_page_site_dialog);
		// Runs after setContentView because initView looks its views up in this layout.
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
		// Dialog 258 stays up until CallBackListener removes it.
		showDialog(258);
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
				0,
				"/AirService/GetAirQualityByArea",
				PostData(),new CallBackListener(),
				this,new Operating(), null);
		
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	private List<BasicNameValuePair> PostData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		// The area code is fixed at "0" here, unlike RealTimeSiteDialogActivity, which sends the
		// code from its intent.
		postData.add(new BasicNameValuePair("stcode", "0"));
		return postData;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The result is read from the row's rendered TextViews rather than from list, so it
		// reflects whatever the adapter wrote into sub_id and air_home_page_site_name.
		TextView subidText = (TextView) view.findViewById(R.id.sub_id);
		TextView pNameText = (TextView) view
				.findViewById(R.id.air_home_page_site_name);
		
	    Intent intent=new Intent();
		intent.putExtra("subid", subidText.getText().toString());
		intent.putExtra("pName", pNameText.getText().toString());
		intent.putExtra("page", 1);
		// Both a pick and a cancel use result code 0; the caller tells them apart only by the
		// "page" extra, which is 1 here.
		setResult(0, intent);
		finish();
	}

	private void exit() {
		Intent intent = new Intent();
		intent.putExtra("subid", "");
		intent.putExtra("pName", "");
		intent.putExtra("page", 3);//3:取消
		setResult(0, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes through exit so the caller still receives a result, with page 3.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return false;
	}

	private class CallBackListener implements DoHttpRequest.CallbackListener {

		
		@Override
		public void callBack(String result) {
			
			// 关闭进度条
			removeDialog(258);
			// If list is still null here, an empty list is bound instead, so the adapter is never
			// given null.
			if (null == list) {
				list = new ArrayList<AirRealTimeModel>();
			}
			
			adapter = new HomePageSiteAdapter(
					getApplicationContext(), list);
			pListview.setAdapter(adapter);
			
		}

	}

	/**
	 * 回调监听 获取数据
	 */
	private class Operating implements DoHttpRequest.OperatingDataListener {

		@Override
		public void callOperatingData(String result) {
			Type type = new TypeToken<List<AirRealTimeModel>>() {}.getType();
			// Replaces the list on every reply, so a refresh discards the earlier rows.
			list = JsonHelper.parseObject(result, type);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			exit();
			break;
		case R.id.update:
			// Repeats initEvent, which shows dialog 258 again and sends a fresh request.
			initEvent();
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 257:
			dialog = CustomDialog.createProgressDialog(this,
					getString(R.string.dialog_init));
			dialog.show();
			break;
		// 258 is the id initEvent shows and callBack removes; each case shows its dialog as soon
		// as it is created.
		case 258:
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
			break;
		}
		return dialog;
	}
}
