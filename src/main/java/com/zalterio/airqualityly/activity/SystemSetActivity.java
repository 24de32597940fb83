/*
 * A settings screen that shows the app version, server address, update switch, cache size, chosen
 * city and the kuaixun text. initView reads the views and the saved city, and starts the password
 * request; initEvent registers the GPS receiver, binds the location service, wires the listeners
 * and loads the "http" and "update" preferences. The release button asks for a password and
 * compares it with the one PasswordData fetched. On a match it opens ReleaseKuaixunActivity with
 * infor, and the returned "infor" extra updates the label in onActivityResult. Leaving through
 * home, set or back runs exit, which saves the edited address before finishing.
 */
package com.zalterio.airqualityly.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterio.airqualityly.model.AirNotificationPasswordModel;
import com.zalterio.airqualityly.util.AminActivity;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.CustomToast;
import com.zalterio.airqualityly.util.GetLoactionService;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.airqualityly.util.SharedPrefer;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.util.http.TNTHttpRequest;
import com.zalterio.airqualityly.util.http.TNTHttpRequestCallBackListener;
import com.zalterio.airqualityly.view.switchbutton.AnimationView;
import com.zalterio.envds_jining_byly.R;

import java.io.File;

/**
 * 类描述: 主界面设置界面
 * 
 */
public class SystemSetActivity extends BaseActivity implements View.OnClickListener {
	private ImageView home, set; // 返回按钮，设置按钮
	private TextView txt_version = null;
	private SharedPrefer sp = new SharedPrefer();
	private EditText address; // 地址
	private SharedPreferences systemSet;
	/**
	 * Read from the "update" preference with "true" as default; it chooses the switch's starting
	 * state.
	 */
	private String isupdate = null;
	private LinearLayout layout; // 切换控制按钮容器
	private Button clear, btn_locate, btn_change;
	private AnimationView animView;
	private Drawable whiteDrawable;
	private TextView cachesize, kuaixun;
	private Button release;
	private String infor;
	private TextView txt_city;
	private String[] citynames = null;
	private String[] citycodes = null;
	private String strCityName = "";
	private String strCityCode = "";
	/**
	 * -1 means no city has been chosen and saved yet.
	 */
	private int cityIndex = -1;
	/**
	 * Stays empty until the PasswordData callback fills it; while empty, the release dialog
	 * rejects every entry.
	 */
	private String password = "";
	/**
	 * Registered in initEvent and unregistered in onDestroy.
	 */
	private GeGPSReciver gpsreciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_set);
		init();
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void initView() {
		super.initView();
		txt_version = (TextView) findViewById(R.id.txt_version);
		home = (ImageView) findViewById(R.id.home);
		set = (ImageView) findViewById(R.id.set);
		address = (EditText) findViewById(R.id.address);
		cachesize = (TextView) findViewById(R.id.cachesize);
		clear = (Button) findViewById(R.id.clear);
		kuaixun = (TextView) findViewById(R.id.kuaixun);
		release = (Button) findViewById(R.id.release);
		citynames = getResources().getStringArray(R.array.city_list);
		citycodes = getResources().getStringArray(R.array.city_list_value);
		String version = UtilTool.getVersionName(SystemSetActivity.this);
		if (version != null && version.length() > 0) {
			txt_version.setVisibility(View.VISIBLE);
			txt_version.setText("当前版本：" + version);
		}

		// setCity writes the same three keys of the same "SET_CITY" file, so these reads show the
		// last saved choice.
		SharedPreferences settings = getSharedPreferences("SET_CITY", 0);
		strCityName = settings.getString("cityname", "");
		strCityCode = settings.getString("citycode", "");
		cityIndex = settings.getInt("cityindex", -1);
		txt_city = (TextView) findViewById(R.id.txt_city);
		txt_city.setText(strCityName);
		btn_locate = (Button) findViewById(R.id.btn_locate);
		// Hidden until the receiver gets the GPS broadcast, so the locate button cannot be used
		// before then.
		btn_locate.setVisibility(View.INVISIBLE);
		btn_change = (Button) findViewById(R.id.btn_change);

		infor = getIntent().getStringExtra("infor");
		kuaixun.setText(infor);

		// The request only starts here; a password entered before its answer arrives is rejected.
		PasswordData();
	}

	@Override
	public void initEvent() {
		super.initEvent();
		gpsreciver = new GeGPSReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalterio.airquality.getgps");
		// The receiver is registered before getLatitudeAndLongitude binds the location service.
		registerReceiver(gpsreciver, filter);
		getLatitudeAndLongitude();

		home.setOnClickListener(this);
		set.setOnClickListener(this);
		clear.setOnClickListener(this);
		release.setOnClickListener(this);
		btn_locate.setOnClickListener(this);
		btn_change.setOnClickListener(this);

		// The address and the "update" flag are both read from and written back to this shared
		// preference object held by MapApplication.
		systemSet = MapApplication.systemSet;
		String httpAddress = systemSet.getString("http", Constant.SERVICE_HTTP);
		isupdate = systemSet.getString("update", "true");
		address.setText(httpAddress);
		whiteDrawable = getResources().getDrawable(R.drawable.white_background);
		// An absent "update" key counts as "true".
		if (isupdate.equals("true")) {
			animView = new AnimationView(SystemSetActivity.this, 2);
		} else if (isupdate.equals("false")) {
			animView = new AnimationView(SystemSetActivity.this, 1);
		}

		layout = (LinearLayout) findViewById(R.id.anim_view);
		layout.addView(animView);
		animView.setSwitchListener(new AnimationView.OnSwitchListener() {
			@Override
			public void onSwitch(boolean isSwitchOn) {
				// Each toggle is saved at once, not at exit.
				if (isSwitchOn) {
					sp.setString(systemSet, "update", "true");
				} else {
					sp.setString(systemSet, "update", "false");
				}
			}
		});
		setCacheSize();
	}

	/**
	 * Saves the name, code and index together with a synchronous commit, so initView's next read
	 * sees them.
	 */
	private void setCity() {
		txt_city.setText(strCityName);
		SharedPreferences settings = getSharedPreferences("SET_CITY", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("cityname", strCityName);
		editor.putString("citycode", strCityCode);
		editor.putInt("cityindex", cityIndex);
		editor.commit();

	}

	/**
	 * Sums only the top-level entries of the cache directory and does not walk subdirectories. For
	 * example, files of 1024 and 2048 bytes total 3072, which is formatted by
	 * UtilTool.formatFileSize.
	 */
	private void setCacheSize() {
		File[] imageFiles = null;
		// 获取缓存目录
		if (getExternalCacheDir() != null) {
			imageFiles = new File(getExternalCacheDir().toString()).listFiles();
		} else {
			imageFiles = new File(getCacheDir().toString()).listFiles();
		}
		long allcount = 0;
		for (int i = 0; i < imageFiles.length; i++) {
			allcount = allcount + imageFiles[i].length();
		}
		cachesize.setText(UtilTool.formatFileSize(allcount));
	}

	private void deleteCache() {
		try {
			this.getPackageManager().clearPackagePreferredActivities(this.getPackageName());
			File[] imageFiles = null;
			// 获取缓存目录
			if (getExternalCacheDir() != null) {
				imageFiles = new File(getExternalCacheDir().toString()).listFiles();
			} else {
				imageFiles = new File(getCacheDir().toString()).listFiles();
			}
			// File.delete fails on a non-empty directory, so such entries stay.
			for (File file : imageFiles) {
				file.delete();
			}

		} catch (Exception e) {
		} finally {
			// The size is recomputed even when deletion threw.
			setCacheSize();
		}
		Toast.makeText(SystemSetActivity.this, "缓存数据清除成功", Toast.LENGTH_LONG).show();
	}

	/**
	 * 
	 * 方法描述: 删除文件夹下所有文件
	 * 
	 * @param filePath
	 */
	private static void deleteFilesByDirectory(File filePath) {
		if (filePath != null && filePath.exists() && filePath.isDirectory()) {
			for (File item : filePath.listFiles()) {
				item.delete();
			}
		}
	}

	/**
	 * A correct password opens ReleaseKuaixunActivity with the current infor and request code 0;
	 * the result arrives in onActivityResult.
	 */
	private void ReleaseKuaixun() {
		View view = LayoutInflater.from(SystemSetActivity.this).inflate(R.layout.custom_dialog_text, null);
		TextView tv = (TextView) view.findViewById(R.id.message);
		tv.setText("需要验证密码才可发布快讯。");
		final EditText txt_password = (EditText) view.findViewById(R.id.txt_password);
		AlertDialog.Builder builder = new AlertDialog.Builder(SystemSetActivity.this,
				AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setView(view);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String getpassword = txt_password.getText().toString();
				// An empty or unfetched password rejects any input, an empty entry included.
				if (password == null || password.length() == 0 || !getpassword.equals(password)) {
					CustomToast.showMessageShort(SystemSetActivity.this, "密码不正确");
				} else {
					Intent intent = new Intent();
					intent.setClass(SystemSetActivity.this,
							ReleaseKuaixunActivity.class);
					intent.putExtra("infor", infor);
					startActivityForResult(intent, 0);

				}

			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ReleaseKuaixunActivity sets "infor" on each of its exits, so the label follows whatever
		// that screen handed back.
		infor = data.getStringExtra("infor");
		kuaixun.setText(infor);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			exit();
			break;
		case R.id.set:
			exit();
			break;

		// binder is set in onServiceConnected; this button only becomes visible after the GPS
		// broadcast.
		case R.id.btn_locate:
			// 创建进度条
			showDialog(0);
			// 获取位置信息
			GetLoactionService bindService = binder.getService();
			bindService.MyMethod();
			break;
		case R.id.btn_change:
			new AlertDialog.Builder(SystemSetActivity.this).setTitle("请点击选择").setIcon(R.drawable.ico_info)
					.setItems(citynames, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes both arrays, so city_list and city_list_value must
							// line up by position.
							strCityName = citynames[which];
							strCityCode = citycodes[which];
							cityIndex = which;
							setCity();
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.clear:
			deleteCache();
			// deleteCache has already recomputed the size; this overwrites the label with fixed
			// text.
			cachesize.setText("0.0KB");
			break;
		case R.id.release:
			ReleaseKuaixun();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs exit, which finishes the screen; super is never called, and every key returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return false;
	}

	private void exit() {
		// The address is always saved, but the update broadcast goes out only when it differs from
		// Constant.SERVICE_HTTP.
		sp.setString(systemSet, "http", address.getText().toString());
		if (!Constant.SERVICE_HTTP.equals(address.getText().toString())) {
			Intent intent = new Intent("com.lastTNT.main.update.action");
			sendBroadcast(intent);
		}
		MapApplication.setServer(address.getText().toString());
		this.finish();
		new AminActivity(this).ExitActivity();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(gpsreciver);
		super.onDestroy();
	}

	/**
	 * Null until onServiceConnected runs.
	 */
	private GetLoactionService.MyBinder binder;

	private class GeGPSReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action is registered; any extras are ignored, and the broadcast only
			// reveals the locate button.
			if (intent.getAction().equals("com.zalterio.airquality.getgps")) {
				intent.getExtras();
				if (btn_locate.getVisibility() == View.VISIBLE) {
				}
				btn_locate.setVisibility(View.VISIBLE);
			}

		}
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Calls MyMethod once as soon as the service connects; btn_locate repeats the same
			// call later.
			binder = (GetLoactionService.MyBinder) service;
			GetLoactionService bindService = binder.getService();
			bindService.MyMethod();
		}
	};

	private void getLatitudeAndLongitude() {
		Intent intetn = new Intent(this, GetLoactionService.class);
		// BIND_AUTO_CREATE creates the service if it is not running.
		bindService(intetn, conn, Context.BIND_AUTO_CREATE);

	}

	/**
	 * 
	 * 方法描述:获取发布快讯的密码
	 */
	private void PasswordData() {
		// Runs on ThreadPoolUtils with null parameters; of the four callbacks, only Back acts on
		// the answer.
		TNTHttpRequest do_getPassword = new TNTHttpRequest("/Version/GetAirNotificationPassword", null,
				new TNTHttpRequestCallBackListener() {

					@Override
					public void OperatingData(String result) {

					}

					@Override
					public void ErrorData(String result) {

					}

					@Override
					public void CacheBack(String result) {

					}

					@Override
					public void Back(String result) {
						AirNotificationPasswordModel model = JsonHelper.parseObject(result,
								AirNotificationPasswordModel.class);
						// A failed request answers null and leaves the password empty.
						if (model != null) {
							// The parsed AirNotificationPassword field becomes the password that
							// the release dialog checks.
							password = model.AirNotificationPassword;
						}

					}
				}, SystemSetActivity.this, 0);
		ThreadPoolUtils.execute(do_getPassword);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// ID 0 is the location progress dialog that btn_locate requests; it is also shown here as
		// it is built.
		if (id == 0) {
			dialog = CustomDialog.createProgressDialog(SystemSetActivity.this, "正在获取位置信息");
			dialog.show();
		} else {
			return super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
