/*
 * Shows the animated splash, starts the limit-caching service, then posts os=android and the
 * device identifier to /Version/RegisterPhone on the shared thread pool. The reply decides the
 * next screen. The callback parses the reply as an int, passes the identifier and the state on,
 * and closes the splash.
 */
package com.zalterio.airqualityly.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AnimationUtils;

import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.envds_jining_byly.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 启动界面: 向服务器注册手机序列号, 审核通过(1)进入主界面, 否则进入注册界面
 *
 */
public class LoginActivity extends Activity {

	/**
	 * Kept in a field so the callback, which runs after onCreate returns, can pass the same value
	 * on as the "imei" extra.
	 */
	private String imei = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViewById(R.id.login_monitor_tv).startAnimation(AnimationUtils.loadAnimation(this, R.anim.login));
		startService(new Intent(this, GetLimitConService.class));// 每天缓存一次限值

		imei = UtilTool.getIMEI(this);
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("os", "android"));
		postData.add(new BasicNameValuePair("key", imei));
		ThreadPoolUtils.execute(new DoHttpRequest(0, "/Version/RegisterPhone", postData,
				new DoHttpRequest.CallbackListener() {
					@Override
					public void callBack(String result) {
						// A null reply becomes state -1. Only 1 opens MainActivity, so -1, 0 or
						// any other value opens RegisterActivity. Both targets get the value in
						// the "state" extra.
						int state = result == null ? -1 : (Integer) JsonHelper.parseObject(result, int.class);
						Intent intent = new Intent(LoginActivity.this, state == 1 ? MainActivity.class
								: RegisterActivity.class);
						intent.putExtra("imei", imei);
						intent.putExtra("state", state);
						startActivity(intent);
						// Finishing removes the splash from the back stack, so back from the next
						// screen does not return here.
						finish();
					}
				}, this, null, null));
	}
}
