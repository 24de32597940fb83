/*
 * Lists sites from "/AirService/GetAirQualityByAreaForPRC" with stcode "0" and hands the chosen
 * one back to the caller. initEvent both attaches the listeners and starts the request, so the
 * update button re-registers them and fetches again. Operating stores the parsed list in the
 * shared field, and CallBackListener removes progress dialog 258 and binds that list. A pick
 * returns the row's sub id and name with page 2; the home button or Back returns empty strings
 * with page 4.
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
import com.zalterio.airqualityly.adapter.air.StateControlledDialogAdapter;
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
public class StateControlledDialogActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	StateControlledDialogAdapter adapter;

	private List<AirRealTimeModel> list = null;
	ListView pListview;
	ImageView home, update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_state_controlled_dialog);
		super.init();
	}

	@Override
	public void initView() {
		pListview = (ListView) findViewById(R.id.list_sub_home_page);
		home = (ImageView) findViewById(R.id.home);
		update = (ImageView) findViewById(R.id.update);
	}

	@Override
	public void initEvent() {
		// Listeners are attached here rather than in initView, so each refresh through onClick
		// sets them again.
		pListview.setOnItemClickListener(this);
		home.setOnClickListener(this);
		update.setOnClickListener(this);
		showDialog(258);
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
				0,
				"/AirService/GetAirQualityByAreaForPRC",
				PostData(),new CallBackListener(),
				this,new Operating(), null);
		
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	private List<BasicNameValuePair> PostData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("stcode", "0"));
		return postData;
	}

	private void exit() {
		Intent intent = new Intent();
		intent.putExtra("subid", "");
		intent.putExtra("pName", "");
		// Page 4 marks a cancel from this dialog; a pick from onItemClick sends page 2 with the
		// same result code 0.
		intent.putExtra("page", 4);
		setResult(0, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back also goes through exit so the caller receives the cancel result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return false;
	}

	/**
	 * 回调监听 获取数据
	 */
	private class Operating implements DoHttpRequest.OperatingDataListener {

		@Override
		public void callOperatingData(String result) {
			Type type = new TypeToken<List<AirRealTimeModel>>() {
			}.getType();
			// Each reply replaces the list that CallBackListener binds next.
			list = JsonHelper.parseObject(result, type);
		}

	}

	private class CallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			// 关闭进度条
			removeDialog(258);
			// Binds the list exactly as Operating left it, without the empty-list substitution the
			// home page dialog uses.
			adapter = new StateControlledDialogAdapter(getApplicationContext(),
					list);
			pListview.setAdapter(adapter);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			exit();
			break;
		case R.id.update:
			// Shows dialog 258 and sends the request again.
			initEvent();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Rows use the same ids as the home page site rows, so the value is taken from the
		// rendered text.
		TextView subidText = (TextView) view.findViewById(R.id.sub_id);
		TextView pNameText = (TextView) view
				.findViewById(R.id.air_home_page_site_name);

		Intent intent = new Intent();
		intent.putExtra("subid", subidText.getText().toString());
		intent.putExtra("pName", pNameText.getText().toString());
		intent.putExtra("page", 2);
		setResult(0, intent);
		finish();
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
		// 258 is the id that initEvent shows and CallBackListener removes.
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
