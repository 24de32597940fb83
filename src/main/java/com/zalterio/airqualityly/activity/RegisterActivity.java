/*
 * Lets a device whose serial number is not yet approved retry registration. The imei and a status
 * arrive in the launching Intent, and the status chooses the opening toast. The continue button
 * posts the os and the imei key to /Version/RegisterPhone on the thread pool. RegisterBackListener
 * then reads an integer reply: 1 opens MainActivity and closes this screen, while -1 and 0 only
 * show toasts. The settings icon opens SystemSetActivity, and the exit button finishes this
 * activity.
 */
package com.zalterio.airqualityly.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterio.airqualityly.util.AminActivity;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.envds_jining_byly.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 注册到服务器
 *
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	private ImageView sys_set;//系统设置
	private TextView txt_imei = null;
	private Button btn_goon = null;
	private Button btn_exit = null;

	private String imei = "";
	/**
	 * -1 is only the initial value. onCreate replaces it with the Intent's "state" extra, or -2
	 * when that extra is absent.
	 */
	private int state = -1;//注册返回状态位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		imei = intent.getStringExtra("imei");//获取imei号
		state = intent.getIntExtra("state", -2);//注册返回状态位

		setContentView(R.layout.activity_register);

		txt_imei = (TextView) findViewById(R.id.txt_imei);
		txt_imei.setText(imei);

		btn_goon = (Button) findViewById(R.id.btn_goon);
		btn_goon.setOnClickListener(this);

		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);

		sys_set = (ImageView) findViewById(R.id.sys_set);
		sys_set.setOnClickListener(this);

		
		// Only -1 means the registration call failed. Any other value, including the -2 fallback,
		// shows the awaiting-approval message.
		switch (state) {
		case -1://注册失败
			Toast.makeText(this, "注册手机序列号失败，请重试。", Toast.LENGTH_LONG).show();
			break;
		default://注册成功，但是没有通过
			Toast.makeText(this, "手机序列号已经注册，请联系管理员审核。", Toast.LENGTH_LONG).show();
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sys_set://系统设置
			Intent intent = new Intent(this, SystemSetActivity.class);
			startActivity(intent);
			new AminActivity(RegisterActivity.this).EnderActivity();//动画效果
			break;
		case R.id.btn_goon://注册
			getRegisterInfo();//注册信息
			break;
		case R.id.btn_exit://退出系统
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 注册
	 */
	private void getRegisterInfo() {
		
		// Request type 0 with the os/key pairs, queued on ThreadPoolUtils. The reply goes to
		// RegisterBackListener.
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,
				"/Version/RegisterPhone", PostData(), new RegisterBackListener(),
				RegisterActivity.this, null, null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}
	 
	/**
	 * 向服务端发送请求
	 * 
	 * @return
	 */
	private List<BasicNameValuePair> PostData() {
		
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("os", "android"));
		// The key is the imei taken from the Intent, which is null if that extra was absent.
		postData.add(new BasicNameValuePair("key", imei));
		return postData;

	}

	/**
	 * 注册回调函数
	 * 
	 */
	private class RegisterBackListener implements
			DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			if (result != null) {
				// The reply is parsed as an int. This local variable shadows the state field,
				// which keeps the value set in onCreate.
				int state = JsonHelper.parseObject(result, int.class);
				switch (state) {
				case -1:// 注册失败

					Toast.makeText(RegisterActivity.this, "手机序列号注册失败，请重试。", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(RegisterActivity.this, "手机序列号已经注册，请联系管理员审核。", Toast.LENGTH_SHORT).show();
					break;
				// Approved: MainActivity starts and this screen finishes, so it does not stay on
				// the back stack.
				case 1:// 注册成功，并且通过

					Intent intent = new Intent();
					intent.setClass(RegisterActivity.this,
							MainActivity.class);
					RegisterActivity.this.startActivity(intent);
					RegisterActivity.this.finish();

					break;
				// Any other reply value is ignored without feedback.
				default:
					break;
				}
			} else {
				// A null reply is reported the same way as a failed registration.
				Toast.makeText(RegisterActivity.this, "手机序列号注册失败，请重试。", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
