/*
 * Runs the home screen: a grid of six monitoring modules over drifting clouds, a news line, and
 * buttons for the update check and settings. onCreate records the screen size, then init() runs
 * the base init (initView, then initEvent) and loads the shared zoom animation. Tapping a grid
 * cell plays that animation on the cell and opens the matching module screen when it ends. Update
 * checks run through DoHttpRequest on the thread pool. CallBackListener reads a Version reply and
 * offers a download dialog, and updateClick decides whether the progress and up-to-date toasts
 * appear. Back must be pressed twice within two seconds to leave.
 */
package com.zalterio.airqualityly.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterio.airqualityly.activity.air.AirMianActivity;
import com.zalterio.airqualityly.activity.drinkwater.DrinkMainActivity;
import com.zalterio.airqualityly.activity.sewageplant.SewagePlantMainActivity;
import com.zalterio.airqualityly.activity.surfacewater.SurfaceWaterMainActivity;
import com.zalterio.airqualityly.activity.wasteair.WasteAirMainActivity;
import com.zalterio.airqualityly.activity.wastewater.WasteWaterMainActivity;
import com.zalterio.airqualityly.adapter.MainGridViewAdapter;
import com.zalterio.airqualityly.model.Version;
import com.zalterio.airqualityly.util.AminActivity;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.UpdateDataManager;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.util.http.TNTHttpRequest;
import com.zalterio.airqualityly.util.http.TNTHttpRequestCallBackListener;
import com.zalterio.envds_jining_byly.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private FrameLayout flLayout;
	private GridView miangridview;
	private ImageView update, sys_set;

	/**
	 * Screen size in pixels, rewritten by every onCreate. The fields are static, so they hold the
	 * values from the most recently created instance.
	 */
	public static int mScreenHeight;
	public static int mScreenWidth;
	// 图标的点击事件
	private Animation EnlargeAnimation;

	// MainGridViewAdapter的实例
	private MainGridViewAdapter gridview;
	// 图标id
	public Integer[] imgs = { R.drawable.ico_kqzl, R.drawable.ico_fq,
			R.drawable.ico_fs, R.drawable.ico_wsc, R.drawable.ico_dbs,
			R.drawable.ico_yysy };
	// 图标文本
	private String[] name = { "空气质量", "企业废气", "企业废水", "污水处理", "河流水质",
			"饮用水源" };

	// 退出两次
	private boolean isExit = false;
	private TextView text_kuaixun;// 快讯

	/**
	 * Filled by CallBackListener from a Version reply and read when the dialog's confirm button is
	 * pressed. versionName, updateDate and updateLog hold ready-made dialog lines that start with
	 * a newline and a label. versionCode holds the bare version name.
	 */
	private String versionCode;
	private String versionName;
	private String apkUrl;
	private String updateDate;
	private String updateLog;
	/**
	 * Once a manual check sets this to true, it stays true; only the startup path in initEvent
	 * resets it to false.
	 */
	private boolean updateClick = false;// 检查更新的标识 true：人工更新
	/**
	 * Copy of the stored "update" setting. Only the exact string "true" enables the startup check.
	 */
	private String isUpdate = null;
	/**
	 * News text set by getInfor's Back callback. It is null until then and is passed as-is to
	 * SystemSetActivity.
	 */
	private String infor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because initView looks up views in it.
		setContentView(R.layout.main);
		// 获取屏幕大小
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenHeight = metric.heightPixels;
		mScreenWidth = metric.widthPixels;

		init();

	}

	@Override
	public void init() {
		// super.init calls the overridden initView and initEvent. So the clouds start and the
		// startup check is queued before the animation below loads; the animation is only needed
		// later, on a tap.
		super.init();
		// 缩放动画
		if (EnlargeAnimation == null) {
			// Loaded once and shared by all six grid cells.
			EnlargeAnimation = AnimationUtils.loadAnimation(this,
					R.anim.system_ioc);
		}

	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
		super.initView();
		flLayout = (FrameLayout) findViewById(R.id.fllayout);
		miangridview = (GridView) findViewById(R.id.miangridview);
		update = (ImageView) findViewById(R.id.update);
		sys_set = (ImageView) findViewById(R.id.sys_set);
		text_kuaixun = (TextView) findViewById(R.id.infor_kuaixun);

		// The adapter gets the same imgs and name arrays that onItemClick indexes. Position i
		// therefore maps to imgs[i] and name[i], so both arrays must keep the same length and
		// order.
		gridview = new MainGridViewAdapter(this, imgs, name);
		miangridview.setAdapter(gridview);
		miangridview.setOnItemClickListener(this);
	}

	@Override
	public void initEvent() {
		super.initEvent();
		cloudsMove(flLayout); // 云散动画
		update.setOnClickListener(this);
		sys_set.setOnClickListener(this);
		// Read with "true" as the fallback, so a missing value enables the automatic check.
		isUpdate = MapApplication.systemSet.getString("update", "true");
		if (isUpdate.equals("true")) {
			// The startup check is silent: with updateClick false, the callback shows nothing when
			// no update is found.
			updateClick = false;
			checkUpdate();
		}
	}

	/**
	 * 云散动画
	 */
	@Override
	public void cloudsMove(FrameLayout view) {
		super.cloudsMove(view);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}
	private void exitBy2Click() {	
		// The first press arms isExit and schedules a Timer that clears it after 2000 ms, on the
		// timer's own thread. A second press while still armed leaves the screen.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this,R.string.exit, Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			// Above API level 7 the activity is finished. On older levels the package is restarted
			// through ActivityManager instead.
			if (Build.VERSION.SDK_INT > 7) {
				finish();
			} else {
				// 任务管理器中关掉
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				am.restartPackage(getPackageName());
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Switches on the icon resource at the tapped position, not on the position itself, so
		// each target moves with its icon if imgs is reordered.
		switch (imgs[position]) {
		case R.drawable.ico_kqzl:// 空气质量

			// Every case replaces the listener on the one shared animation before starting it.
			// Only the listener from the latest tap fires, and the next screen opens only when the
			// animation ends.
			EnlargeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					Intent intent = new Intent(MainActivity.this,
							AirMianActivity.class);
					startActivity(intent);
					// Right after starting the next screen, EnderActivity is called on a new
					// AminActivity built for this activity.
					new AminActivity(MainActivity.this).EnderActivity();
				}
			});
			view.startAnimation(EnlargeAnimation);

			break;
		case R.drawable.ico_fq:// 废气

			EnlargeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					Intent intent = new Intent(MainActivity.this,
							WasteAirMainActivity.class);
					startActivity(intent);
					new AminActivity(MainActivity.this).EnderActivity();
				}
			});
			view.startAnimation(EnlargeAnimation);

			break;
		case R.drawable.ico_fs:// 废水

			EnlargeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					Intent intent = new Intent(MainActivity.this,
							WasteWaterMainActivity.class);
					startActivity(intent);
					new AminActivity(MainActivity.this).EnderActivity();
				}
			});

			view.startAnimation(EnlargeAnimation);

			break;
		case R.drawable.ico_wsc:// 污水处理

			EnlargeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					Intent intent = new Intent(MainActivity.this,
							SewagePlantMainActivity.class);
					startActivity(intent);
					new AminActivity(MainActivity.this).EnderActivity();
				}
			});

			view.startAnimation(EnlargeAnimation);

			break;
		case R.drawable.ico_dbs:// 地表水

			EnlargeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					Intent intent = new Intent(MainActivity.this,
							SurfaceWaterMainActivity.class);
					startActivity(intent);
					new AminActivity(MainActivity.this).EnderActivity();
				}
			});

			view.startAnimation(EnlargeAnimation);

			break;

		case R.drawable.ico_yysy:// 饮用水源

			EnlargeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					Intent intent = new Intent(MainActivity.this,
							DrinkMainActivity.class);
					startActivity(intent);
					new AminActivity(MainActivity.this).EnderActivity();
				}
			});
			view.startAnimation(EnlargeAnimation);

			break;

		// A resource not listed above does nothing.
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// checkUpdate runs before the flag is set. Its toast depends on an earlier manual press,
		// while the later callback sees true.
		case R.id.update: // 检查升级			
			checkUpdate();
			updateClick = true;
			break;
		case R.id.sys_set: // 系统设置				
			Intent intent = new Intent(this, SystemSetActivity.class);
			// infor may still be null here if no news has arrived.
			intent.putExtra("infor", infor);
			startActivity(intent);
			new AminActivity(MainActivity.this).EnderActivity();
			break;		
		default:
			break;
		}
	}

	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		// The progress toast appears only when updateClick is already true.
		if (updateClick) {
			Toast.makeText(this, "正在检查更新中......", Toast.LENGTH_SHORT).show();
		}

		// Request type 0 to /Version/checkversion_Rank with the pairs from PostData. It is queued
		// on ThreadPoolUtils, and the reply goes to CallBackListener.
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
				0, "/Version/checkversion_Rank", PostData(),
				new CallBackListener(), this, null, null);
		ThreadPoolUtils.execute(do_getEnterpriseList);

	}

	/**
	 * 向服务端发送请求
	 * 
	 * @return
	 */
	private List<BasicNameValuePair> PostData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		// The imei pair is always sent as an empty string.
		postData.add(new BasicNameValuePair("imei", ""));// 传递手机imei序列号
		// Concatenating with "" turns the version value into a string.
		postData.add(new BasicNameValuePair("version", UtilTool.getVersion(this)
				+ ""));
		return postData;
	}

	/**
	 * 从服务器获取快讯信息
	 */
	@SuppressWarnings("unused")
	private void getInfor() {
		// Requests /AirService/GetNews with no parameters. Only Back acts on the reply; the other
		// three callbacks ignore theirs.
		TNTHttpRequest do_getInfor = new TNTHttpRequest("/AirService/GetNews",
				null, new TNTHttpRequestCallBackListener() {

					@Override
					public void OperatingData(String result) {

					}

					@Override
					public void ErrorData(String result) {
					}

					@Override
					public void CacheBack(String result) {
						// 从缓存中获取到的值
					}

					@Override
					public void Back(String result) {
						// 从网络中获取数据的返回方法
						infor = JsonHelper.parseObject(result,
								String.class);
						// The reply is parsed as a JSON string. A null or empty result clears the
						// news line; otherwise the text is shown after a bold label and then
						// trimmed by getTextViewInfor.
						if (infor != null) {
							if (!infor.equals("")) {
								text_kuaixun.setText(Html.fromHtml("<b>"
										+ "快&nbsp;&nbsp;讯：" + "</b>" + infor));
								getTextViewInfor();
							} else {
								text_kuaixun.setText(null);
							}
						} else {
							text_kuaixun.setText(null);
						}
					}
				}, this, 0);

		ThreadPoolUtils.execute(do_getInfor);
	}

	/**
	 * TextView根据行数或根据字的个数决定行数
	 */
	private void getTextViewInfor() {
		// The line count is only known after layout, so the check waits for the next global layout
		// pass.
		final ViewTreeObserver observer = text_kuaixun.getViewTreeObserver();

		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				final ViewTreeObserver obs = text_kuaixun
						.getViewTreeObserver();
				// Removing the listener first makes it run once. The setText below causes another
				// layout, which would otherwise run it again.
				obs.removeGlobalOnLayoutListener(this);

				// Keeps at most five lines. getLineEnd(4) is the end offset of the fifth line; the
				// text is cut one character before it and "..." is added. Example: if line five
				// ends at 120, characters 0–118 plus "..." remain. The concatenation yields a
				// plain String, so the bold label formatting is dropped.
				if (text_kuaixun.getLineCount() > 5) {
					int lineEndIndex = text_kuaixun.getLayout().getLineEnd(
							4);
					String text = text_kuaixun.getText().subSequence(0,
							lineEndIndex - 1)
							+ "...";
					text_kuaixun.setText(text);

				}
			}
		});
	}

	/**
	 * 对话框
	 */

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Id 257 builds a progress dialog with the modle_init text and shows it at once. Any other
		// id goes to the default implementation.
		case 257:
			dialog = CustomDialog.createProgressDialog(MainActivity.this,
					getString(R.string.modle_init));
			dialog.show();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 检查升级回调函数
	 * 
	 */
	private class CallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			// 解析返回数据
			Version version = JsonHelper.parseObject(result,
					Version.class);

			// A null parse result is handled the same as having no update.
			if (version != null) {
				// Only the flag "1" offers an update; any other value counts as up to date.
				if (version.StrUpdateFlag.equals("1")) {

					// Each non-empty field adds one line to the dialog text. An empty field leaves
					// its member holding whatever it had before.
					if (version.StrVersionName.length() > 0) {
						versionName = "\n版本名称：" + version.StrVersionName;
						versionCode = version.StrVersionName;
					}

					if (version.StrUpdateDate.length() > 0) {
						updateDate = "\n更新日期：" + version.StrUpdateDate;
					}

					if (version.StrUpdateLog.length() > 0) {
						updateLog = "\n更新日志：" + version.StrUpdateLog;
					}

					apkUrl = version.StrApkUrl;

					CustomDialog.createOKCancelDialog(MainActivity.this,
							"发现新版本，是否马上升级？"
									+ versionName + updateDate + updateLog,
							"升级提示", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									// Confirm hands apkUrl and versionCode to UpdateDataManager
									// and opens its download dialog. Cancel only dismisses.
									UpdateDataManager updateDateManager = new UpdateDataManager(
											MainActivity.this, apkUrl,
											versionCode);
									updateDateManager.showDownloadDialog();
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
				} else {
					// The "already latest" toast appears only for manual checks.
					if (updateClick) {
						Toast.makeText(MainActivity.this, "当前已是最新版本！", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				if (updateClick) {
					Toast.makeText(MainActivity.this, "当前已是最新版本！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
