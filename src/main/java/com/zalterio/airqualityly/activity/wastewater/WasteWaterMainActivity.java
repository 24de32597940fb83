/*
 * Hosts the waste water section as five tabs (realtime, history, alarm, map, more) that replace
 * one another in R.id.cen_frame, with a top bar whose buttons and title change per tab. pageName
 * records the current tab and steers what the title, home, update and search buttons do, several
 * of them reaching the shown page only through broadcast intents. Fragments call back into it
 * through its public methods, for example toFragmentLS to open a site's history and RemoveDialog
 * to close a loading dialog. The site DAO is created into a static field once the views and
 * listeners are set up.
 */
package com.zalterio.airqualityly.activity.wastewater;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterio.airqualityly.activity.common.fragment.MapFragment;
import com.zalterio.airqualityly.activity.common.fragment.MoreDetailFragment;
import com.zalterio.airqualityly.activity.common.fragment.MoreFragment;
import com.zalterio.airqualityly.activity.wastewater.fragment.AlarmFragment;
import com.zalterio.airqualityly.activity.wastewater.fragment.HistoryFragment;
import com.zalterio.airqualityly.activity.wastewater.fragment.RealTimeFragment;
import com.zalterio.airqualityly.sqlite.dao.WasteWaterDao;
import com.zalterio.airqualityly.sqlite.dao.impl.WasteWaterDaoImpl;
import com.zalterio.airqualityly.util.AminActivity;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.ScreenShot;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.envds_jining_byly.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 污水主页
 */
public class WasteWaterMainActivity extends FragmentActivity implements
		View.OnClickListener {

	private RadioButton air_ss, air_ls, air_yb, air_dt, air_gd;
	private ImageView update, home, fenxiang, search, top_dibiao;
	private TextView top_title;
	private RealTimeFragment rtfragment;
	private MoreFragment mfragment;
	private AlarmFragment ffragment;
	private HistoryFragment hfragment;
	private MapFragment mapfragment;
	/**
	 * Only used for the first fragment commit; tab switches build their own transaction.
	 */
	public FragmentTransaction ft;
	/**
	 * One of "ss", "ls", "yb", "dt", "gd", set by each tab branch of onClick.
	 */
	public String pageName = "ss";
	/**
	 * Static, so fragments can read the DAO without a reference to this activity; reassigned each
	 * time an instance is created.
	 */
	public static WasteWaterDao waterDao;
	public static String[] category1 = null;
	private Dialog dialog = null;
	/**
	 * code and sitename are handed to the next HistoryFragment as arguments; they are set through
	 * toFragmentLS.
	 */
	private String code = "", sitename = "", basis = "";
	public String subName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waste_water_main);
		init();
	}

	/**
	 * 初始化。
	 */
	private void init() {
		initView();
		initEvent();

		// Assigned after initEvent; the realtime fragment's commit there is only scheduled, not
		// yet run.
		waterDao = new WasteWaterDaoImpl(WasteWaterMainActivity.this);
	}

	/**
	 * 初始化布局。
	 */
	private void initView() {
		air_ss = (RadioButton) findViewById(R.id.air_ss);
		air_ls = (RadioButton) findViewById(R.id.air_ls);
		air_yb = (RadioButton) findViewById(R.id.air_yb);
		air_yb.setBackgroundResource(R.drawable.ment_cb);
		air_dt = (RadioButton) findViewById(R.id.air_dt);
		air_gd = (RadioButton) findViewById(R.id.air_gd);
		update = (ImageView) findViewById(R.id.update);
		home = (ImageView) findViewById(R.id.home);
		fenxiang = (ImageView) findViewById(R.id.fenxiang);
		top_title = (TextView) findViewById(R.id.top_title);
		search = (ImageView) findViewById(R.id.search);
		top_dibiao = (ImageView) findViewById(R.id.top_dibiao);

		fenxiang.setVisibility(View.VISIBLE);
		search.setVisibility(View.GONE);
		top_title.setText(R.string.top_title_guanzhu);
	}

	/**
	 * 初始化监听。
	 */
	private void initEvent() {
		initClick();
		update.setOnClickListener(this);
		home.setOnClickListener(this);
		fenxiang.setOnClickListener(this);
		top_title.setOnClickListener(this);
		search.setOnClickListener(this);
		top_dibiao.setOnClickListener(this);
		addFragmentView();
	}

	public void toAddActivity(){
		Intent intent = new Intent(WasteWaterMainActivity.this,
				WasteWaterListActivity.class);
		// Started for a result with request code 100.
		startActivityForResult(intent, 100);
		AminActivity aminClass = new AminActivity(WasteWaterMainActivity.this);
		aminClass.EnderActivityToTop();
	}
	/**
	 * 初始绑定实时数据Fragment。
	 */
	private void addFragmentView() {
		ft = getSupportFragmentManager().beginTransaction();
		rtfragment = new RealTimeFragment();
		ft.replace(R.id.cen_frame, rtfragment);
		ft.commit();
		// The shown tab's button is made unclickable so tapping it again does not rebuild the
		// fragment; onClick re-enables the others.
		air_ss.setClickable(false);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Each id builds and shows a progress dialog and keeps it in the dialog field, which
		// RemoveDialog checks; 258 and 259 use the same message.
		case 257:
			dialog = CustomDialog.createProgressDialog(
					WasteWaterMainActivity.this,
					getString(R.string.dialog_init));
			dialog.show();
			return dialog;
		case 258:
			dialog = CustomDialog.createProgressDialog(
					WasteWaterMainActivity.this,
					getString(R.string.dialog_loaddata));
			dialog.show();
			return dialog;
		case 259:
			dialog = CustomDialog.createProgressDialog(
					WasteWaterMainActivity.this,
					getString(R.string.dialog_loaddata));
			dialog.show();
			return dialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * 移除指定的加载框。
	 * 
	 * @param dialogId
	 *            加载框id
	 */
	public void RemoveDialog(int dialogId) {
		// dialog is never cleared, so once any dialog has been created this check passes for every
		// later id.
		if (dialog != null) {
			removeDialog(dialogId);
		}
	}

	/**
	 * 设置标题。
	 * 
	 * @param name
	 *            标题名称
	 */
	public void setTitle(String name) {
		// A String argument picks this overload over Activity.setTitle(CharSequence), so it
		// changes the custom top bar text, not the window title.
		top_title.setText(name);
	}

	/**
	 * 设置类型表。
	 * 
	 * @param temp
	 *            类型表
	 */
	public void setCategory(String[] temp) {
		// Static, so the array is shared with every instance and outlives this activity.
		WasteWaterMainActivity.category1 = temp;
	}

	public String getBasis() {
		return basis;
	}

	public void setBasis(String basis) {
		this.basis = basis;
	}

	/**
	 * 绑定底部按钮的点击监听。
	 */
	private void initClick() {
		air_ss.setOnClickListener(WasteWaterMainActivity.this);
		air_ls.setOnClickListener(WasteWaterMainActivity.this);
		air_yb.setOnClickListener(WasteWaterMainActivity.this);
		air_dt.setOnClickListener(WasteWaterMainActivity.this);
		air_gd.setOnClickListener(WasteWaterMainActivity.this);
	}

	/**
	 * 处理底部按钮和顶部按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// 设置动画
		transaction.setCustomAnimations(R.anim.slide_in_left,
				R.anim.slide_out_right);

		// setOnClickListener also marks each button clickable again, undoing the
		// setClickable(false) of the previously chosen tab before the branch below disables the
		// new one.
		initClick();

		switch (v.getId()) {
		// 实时
		case R.id.air_ss:
			pageName = "ss";
			air_ss.setClickable(false);

			search.setVisibility(View.GONE);
			update.setVisibility(View.GONE);
			fenxiang.setVisibility(View.VISIBLE);
			top_dibiao.setVisibility(View.GONE);
			top_title.setText(R.string.top_title_guanzhu);

			rtfragment = new RealTimeFragment();
			transaction.replace(R.id.cen_frame, rtfragment);
			transaction.commit();
			break;
		// 历史
		case R.id.air_ls:
			pageName = "ls";

			air_ls.setClickable(false);
			search.setVisibility(View.VISIBLE);
			update.setVisibility(View.GONE);
			fenxiang.setVisibility(View.GONE);
			top_dibiao.setVisibility(View.VISIBLE);
			top_title.setText(R.string.top_title_lishi);

			hfragment = new HistoryFragment();

			Bundle bundle = new Bundle();
			// Values come from the last toFragmentLS call, or are empty strings if it was never
			// called.
			bundle.putString("code", code);
			bundle.putString("sitename", sitename);

			hfragment.setArguments(bundle);

			transaction.replace(R.id.cen_frame, hfragment);
			transaction.commit();
			break;
		// 超标报警
		case R.id.air_yb:
			pageName = "yb";

			air_yb.setClickable(false);
			search.setVisibility(View.GONE);
			update.setVisibility(View.VISIBLE);
			fenxiang.setVisibility(View.VISIBLE);
			top_dibiao.setVisibility(View.GONE);
			top_title.setText(R.string.top_title_chaobiao);

			ffragment = new AlarmFragment(this);
			transaction.replace(R.id.cen_frame, ffragment);
			transaction.commit();
			break;
		case R.id.air_dt:
			pageName = "dt";

			air_dt.setClickable(false);
			search.setVisibility(View.GONE);
			update.setVisibility(View.GONE);
			fenxiang.setVisibility(View.GONE);
			top_dibiao.setVisibility(View.GONE);
			top_title.setText(R.string.top_title_ditu);

			mapfragment = MapFragment.newInstance(4);
			transaction.replace(R.id.cen_frame, mapfragment);
			transaction.commit();
			break;
		case R.id.air_gd:
			pageName = "gd";

			air_gd.setClickable(false);
			search.setVisibility(View.GONE);
			update.setVisibility(View.GONE);
			fenxiang.setVisibility(View.GONE);
			top_dibiao.setVisibility(View.GONE);
			top_title.setText(R.string.top_title_gengduo);

			mfragment = MoreFragment.newInstance(4);
			transaction.replace(R.id.cen_frame, mfragment);
			transaction.commit();
			break;
		// 实时页添加站点，历史页通知标题点击
		case R.id.top_title:
		case R.id.top_dibiao:
			// On the realtime tab the title opens the site list for adding sites; on history it
			// only sends a broadcast.
			if (pageName != null && pageName.equals("ss")) {
				toAddActivity();
			} else if (pageName != null && pageName.equals("ls")) {
				Intent historyIntent = new Intent(
						"com.lastTNT.history.title.action");
				sendBroadcast(historyIntent);
			}
			break;
		// 退出
		case R.id.home:
			// Home on any other tab returns to realtime through performClick, which runs the
			// air_ss branch; only on realtime does it close the screen.
			if (pageName != null && !pageName.equals("ss")) {
				air_ss.performClick();
			} else {
				exit();
			}
			break;
		// 更新
		case R.id.update:
			// Skipped when UtilTool.isFastClick() reports true; otherwise a broadcast asks the
			// realtime or alarm page to reload.
			if (!UtilTool.isFastClick()) {
				if (pageName != null && pageName.equals("ss")) {
					// 调用广播更新实况
					Intent sencondIntent = new Intent(
							"com.lastTNT.realtime.action");
					sendBroadcast(sencondIntent);
				} else if (pageName != null && pageName.equals("yb")) {

					Intent sencondIntent = new Intent(
							"com.lastTNT.alarm.action");
					sendBroadcast(sencondIntent);
				}
			}
			break;
		// 分享
		case R.id.fenxiang:
			// The file name is a fixed prefix plus a 14-digit yyyyMMddHHmmss timestamp, so each
			// shot gets a new name down to the second.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.CHINA);
			String fileName = "JNHJ" + df.format(new Date());
			ScreenShot.shoot(WasteWaterMainActivity.this, fileName);
			String strFileName = Constant.FUL_FILE_PATH + fileName + ".png";
			Toast.makeText(WasteWaterMainActivity.this,
					"截图已保存到" + Constant.FILE_PATH + strFileName,
					Toast.LENGTH_SHORT).show();
			Intent intentItem = new Intent(Intent.ACTION_SEND);
			intentItem.setType("image/*");
			File file = new File(strFileName);
			// 消息内容
			intentItem.putExtra(Intent.EXTRA_TEXT, "分享");
			// The chooser shares the file at strFileName as a file URI, along with a fixed text.
			intentItem.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intentItem, "分享"));
			break;
		// Search
		case R.id.search:
			// The search broadcast is meant for the history or realtime page; the search icon
			// itself is made visible only by the history branch.
			if (pageName != null && pageName.equals("ls")
					|| pageName.equals("ss")) {
				Intent historyIntent = new Intent(
						"com.lastTNT.history.search.action");
				sendBroadcast(historyIntent);
			}
			break;
		}
	}

	public void toFragmentLS(String code, String sitename) {
		// The fields must be set before the click, because the air_ls branch copies them into the
		// new HistoryFragment's arguments.
		this.code = code;
		this.sitename = sitename;
		air_ls.performClick();
	}

	/**
	 * 隐藏更新和分享按钮。
	 */
	public void setYinC() {
		// INVISIBLE keeps the buttons' space in the top bar, unlike the GONE used in onClick; the
		// next tab switch sets their visibility again.
		update.setVisibility(View.INVISIBLE);
		fenxiang.setVisibility(View.INVISIBLE);
	}

	/**
	 * 监听物理按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Compares the exact class of the fragment in cen_frame: a MoreDetailFragment goes
			// back to the More tab, any other non-realtime fragment goes to realtime, and on
			// realtime the screen exits.
			if (pageName != null && !pageName.equals("ss")) {
				if (MoreDetailFragment.class.getName().toString()
						.equals(getSupportFragmentManager()
								.findFragmentById(R.id.cen_frame).getClass()
								.getName().toString())) {
					air_gd.performClick();
				} else {
					air_ss.performClick();
				}
			} else {
				exit();
			}
		}
		// Returns false for every key and never calls super, so the default back handling does not
		// run; exit() does the finishing instead.
		return false;

	}

	/**
	 * 退出
	 */
	private void exit() {
		WasteWaterMainActivity.this.finish();
		AminActivity aminClass = new AminActivity(WasteWaterMainActivity.this);
		aminClass.ExitActivity();
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

}
