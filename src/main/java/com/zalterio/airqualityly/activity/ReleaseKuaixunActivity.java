/*
 * Lets the user edit the text passed in under the "infor" extra and post it to the server.
 * onCreate calls init, which fills the edit field and routes all four buttons to onClick. The
 * release button copies the field into infor and starts UploadAsyTask; its doInBackground runs
 * submmitData off the UI thread, and its onPostExecute shows the outcome. Back, cancel, any
 * hardware key and a successful post all put infor back under "infor" with RESULT_CANCELED.
 */
package com.zalterio.airqualityly.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.airqualityly.util.SyncHttp;
import com.zalterio.envds_jining_byly.R;

/**
 * 类描述: 发布快讯页面
 * 
 */
public class ReleaseKuaixunActivity extends Activity implements View.OnClickListener {
	private EditText infor_release;
	private Button btn_cancel, btn_release, btn_delete, btn_back;

	/**
	 * ID of the progress dialog built in onCreateDialog and removed in onPostExecute.
	 */
	private static final int UPLOADFILE = 1; // 发布进度对话框ID
	/**
	 * Holds the text the caller passed in, or the last text a release was tried with; this is what
	 * goes back to the caller.
	 */
	private String infor;

	private static final int REQUEST_CODE = 1; // 请求码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_information);
		init();
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void init() {
		// 获取待发布的快讯
		infor = getIntent().getStringExtra("infor");
		infor_release = (EditText) findViewById(R.id.infor_release);

		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_release = (Button) findViewById(R.id.btn_release);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_back = (Button) findViewById(R.id.btn_back);

		// Without the extra, infor is null and the field starts empty.
		if (infor != null) {
			infor_release.setText(infor);
		}
		btn_cancel.setOnClickListener(this);
		btn_release.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Back and cancel return infor as last set, not the field, so edits that were never
		// released are dropped.
		case R.id.btn_back:
			intent.putExtra("infor", infor);
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.btn_cancel:
			intent.putExtra("infor", infor);
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.btn_release:
			// The field is read here on the UI thread, so the background submmitData serializes a
			// plain String instead of touching the view.
			infor = infor_release.getText().toString();
			UploadAsyTask uploadAsyTask = new UploadAsyTask();
			uploadAsyTask.execute();
			break;
		case R.id.btn_delete:
			// Clears only the field; infor keeps its value.
			infor_release.setText(null);
			break;
		}

	}

	/**
	 * 提交数据
	 * 
	 */
	private String submmitData() {
		// "1" means success and "0" means failure; onPostExecute tests only for "0".
		String sumbmmitFalg = "0";
		String json = JsonHelper.toJson(infor);
		SyncHttp syncHttp = new SyncHttp();
		try {
			String ServerUrl;
			// Base URL comes from the "http" preference when isSystemSet is on, otherwise from the
			// default, and "/AirService/UpdateNews" is appended.
			if(MapApplication.isSystemSet){
				 ServerUrl = MapApplication.systemSet.getString("http",
						Constant.SERVICE_HTTP);
			}else{
				 ServerUrl =Constant.SERVICE_HTTP;
			}
			String retStr = syncHttp.httpPost(ServerUrl
					+ "/AirService/UpdateNews", json);
			// The reply must parse as an integer: "2" gives "1", while "1" or "0" gives "0". A
			// non-numeric reply or a network exception falls into the catch and also gives "0".
			if (Integer.parseInt(retStr) > 1) {
				sumbmmitFalg = "1";
			} else {
				sumbmmitFalg = "0";
			}
		} catch (Exception ex) {
			sumbmmitFalg = "0";
			ex.printStackTrace();
		}

		return sumbmmitFalg;
	}

	/**
	 * 异步提交线程
	 */
	private class UploadAsyTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return submmitData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// result is never null, since submmitData returns a string on every path.
			if (result.equals("0")) {
				removeDialog(UPLOADFILE);
				Toast.makeText(ReleaseKuaixunActivity.this, "提交失败",
						Toast.LENGTH_SHORT).show();
			} else {
				removeDialog(UPLOADFILE);
				Toast.makeText(ReleaseKuaixunActivity.this, "提交成功",
						Toast.LENGTH_SHORT).show();
				// 发布成功刷新当前快讯信息
				infor = infor_release.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("infor", infor);
				// Success uses the same result code as cancel, so the caller learns of the new
				// text only through the "infor" extra.
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == UPLOADFILE) {
			dialog = CustomDialog.createProgressDialog(this, "正在发布快讯...");
		} else {
			return super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回键是返回上一个页面,将当前快讯的内容返回
		Intent intent = new Intent();
		// Runs for every key, not only back; the result is set before super so that finishing with
		// back carries the extra.
		intent.putExtra("infor", infor);
		setResult(RESULT_CANCELED, intent);
		return super.onKeyDown(keyCode, event);
	}
}
