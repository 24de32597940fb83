/*
 * Hosts a sewage-plant screen whose centre frame shows one fragment at a time, chosen by five
 * radio-button tabs. pageName records the current tab ("ss", "ls", "yb", "dt" or "gd"), and the
 * click handler reads it to decide which top-bar buttons are visible and what a top-bar click
 * does. Top-bar actions reach the open fragment as broadcasts, and HistoryFragment gets the code
 * and sitename fields through its arguments. The DAO is created once in onCreate and kept in a
 * static field so other classes can reach it.
 */
package com.zalterio.airqualityly.activity.sewageplant;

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
import com.zalterio.airqualityly.activity.sewageplant.fragment.AlarmFragment;
import com.zalterio.airqualityly.activity.sewageplant.fragment.HistoryFragment;
import com.zalterio.airqualityly.activity.sewageplant.fragment.RealTimeFragment;
import com.zalterio.airqualityly.sqlite.dao.SewagePlantDao;
import com.zalterio.airqualityly.sqlite.dao.impl.SewagePlantDaoImpl;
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

public class SewagePlantMainActivity extends FragmentActivity implements View.OnClickListener {
	
	private RadioButton air_ss, air_ls, air_yb, air_dt, air_gd;
	private ImageView update, home, fenxiang, search, top_dibiao;
	private TextView top_title;
	
	/**
	 * Starts as "ss" because addFragmentView opens the real-time fragment first; back, home,
	 * refresh and title clicks all branch on this value.
	 */
	public String pageName = "ss";
	public FragmentTransaction ft;
	private RealTimeFragment rtfragment;
	private HistoryFragment hfragment;
	private AlarmFragment ffragment;
	private MapFragment mapfragment;
	private MoreFragment mfragment;
	/**
	 * Static, so the array set through setCategory is shared by every instance of this activity
	 * and stays after it is finished.
	 */
	public static String[] category1 = null;
	private Dialog dialog = null;
	/**
	 * code and sitename stay empty until toFragmentLS fills them, so opening the "ls" tab directly
	 * passes empty strings to HistoryFragment.
	 */
	private String code = "", sitename = "", basis = "";
	public String subName = "";
	/**
	 * Reassigned on every onCreate, so it refers to whichever instance was created last.
	 */
	public static SewagePlantDao sewageDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waste_water_main);
		init();
	}

	/**
	 * Views must be found before initEvent registers listeners and adds the first fragment, or
	 * those steps would hit null fields.
	 */
	private void init() {
		initView();
		initEvent();

		sewageDao = new SewagePlantDaoImpl(SewagePlantMainActivity.this);

	}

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

	/**
	 * Request code 100 marks the result of the list screen; AminActivity then applies its
	 * transition after the start.
	 */
	public void toAddActivity() {
		Intent intent = new Intent(this, SewagePlantListActivity.class);
		startActivityForResult(intent, 100);
		new AminActivity(this).EnderActivityToTop();
	}

	/**
	 * The first fragment is added without the slide animation used in onClick, and its tab is made
	 * unclickable so tapping it cannot rebuild the same fragment.
	 */
	private void addFragmentView() {
		ft = this.getSupportFragmentManager().beginTransaction();

		rtfragment = new RealTimeFragment();
		ft.replace(R.id.cen_frame, rtfragment);
		ft.commit();
		air_ss.setClickable(false);
	}
	
	public void setTitle(String name) {
		top_title.setText(name);
	}
	
	public void setCategory(String[] temp) {
		category1 = temp;
	}

	public String getBasis() {
		return basis;
	}

	public void setBasis(String basis) {
		this.basis = basis;
	}

	/**
	 * Setting a click listener also makes a view clickable again in Android, so calling this at
	 * the start of each click re-enables every tab before the chosen one is disabled.
	 */
	private void initClick() {
		air_ss.setOnClickListener(this);
		air_ls.setOnClickListener(this);
		air_yb.setOnClickListener(this);
		air_dt.setOnClickListener(this);
		air_gd.setOnClickListener(this);
	}

	public void onClick(View v) {
		// A new local transaction is built for each click; each tab case commits it once, and the
		// other cases leave it uncommitted.
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		initClick();
		switch (v.getId()) {
		case R.id.air_ss:
			this.pageName = "ss";
			air_ss.setClickable(false);
			search.setVisibility(View.GONE);
			update.setVisibility(View.GONE);
			fenxiang.setVisibility(View.VISIBLE);
			top_dibiao.setVisibility(View.GONE);
			top_title.setText(R.string.top_title_guanzhu);

			rtfragment = new RealTimeFragment();
			ft.replace(R.id.cen_frame, rtfragment);
			ft.commit();
			break;
		case R.id.air_ls:
			this.pageName = "ls";
			air_ls.setClickable(false);
			search.setVisibility(View.VISIBLE);
			update.setVisibility(View.GONE);
			fenxiang.setVisibility(View.GONE);
			top_dibiao.setVisibility(View.VISIBLE);
			top_title.setText(R.string.top_title_lishi);

			// A new HistoryFragment is made on each visit, with the code and sitename values from
			// the most recent toFragmentLS call.
			hfragment = new HistoryFragment();
			Bundle bundle = new Bundle();
			bundle.putString("code", code);
			bundle.putString("sitename", sitename);
			hfragment.setArguments(bundle);
			ft.replace(R.id.cen_frame, hfragment);
			ft.commit();
			break;
		case R.id.air_yb:
			this.pageName = "yb";
			air_yb.setClickable(false);
			search.setVisibility(View.GONE);
			update.setVisibility(View.VISIBLE);
			fenxiang.setVisibility(View.VISIBLE);
			top_dibiao.setVisibility(View.GONE);
			top_title.setText(R.string.top_title_chaobiao);

			ffragment = new AlarmFragment(this);
			ft.replace(R.id.cen_frame, ffragment);
			ft.commit();
			break;
		case R.id.air_dt:
			this.pageName = "dt";
			air_dt.setClickable(false);
			search.setVisibility(View.GONE);
			update.setVisibility(View.GONE);
			fenxiang.setVisibility(View.GONE);
			top_dibiao.setVisibility(View.GONE);
			top_title.setText(R.string.top_title_ditu);

			mapfragment = MapFragment.newInstance(5);
			ft.replace(R.id.cen_frame, mapfragment);
			ft.commit();
			break;
		case R.id.air_gd:
			this.pageName = "gd";
			air_gd.setClickable(false);
			search.setVisibility(View.GONE);
			update.setVisibility(View.GONE);
			fenxiang.setVisibility(View.GONE);
			top_dibiao.setVisibility(View.GONE);
			top_title.setText(R.string.top_title_gengduo);

			mfragment = MoreFragment.newInstance(5);
			ft.replace(R.id.cen_frame, mfragment);
			ft.commit();
			break;
		// Title and top_dibiao clicks only act on "ss", which opens the list screen, and on "ls",
		// which sends a broadcast; other tabs ignore them.
		case R.id.top_title:
		case R.id.top_dibiao:
			if (pageName != null && pageName.equals("ss")) {
				toAddActivity();
			}else if(pageName != null && pageName.equals("ls")){
				sendBroadcast(new Intent("com.lastTNT.history.title.action"));
			}
			break;
		case R.id.home:
			// On any tab other than "ss" the home button returns to the real-time tab, and only on
			// "ss" does it close the activity.
			if (pageName != null && !pageName.equals("ss")) {
				air_ss.performClick();
			} else {
				exit();
			}
			break;
		case R.id.update:
			// The fast-click check keeps repeated taps from sending several refresh broadcasts;
			// only "ss" and "yb" have a refresh target.
			if (!UtilTool.isFastClick()) {
				if (pageName != null && pageName.equals("ss")) {
					sendBroadcast(new Intent("com.lastTNT.realtime.action"));
				}else if (pageName != null && pageName.equals("yb")) {
					sendBroadcast(new Intent("com.lastTNT.alarm.action"));
				}
			}
			break;
		case R.id.fenxiang:
			 // The file name is "JNHJ" followed by the 14-digit time stamp, so screenshots taken
			 // in different seconds never share a name.
			 SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
			 String fileName = "JNHJ" + df.format(new Date());
			 ScreenShot.shoot(this,fileName);
			 // The share intent points at FUL_FILE_PATH plus the name plus ".png", so it relies on
			 // ScreenShot.shoot writing the file there with this name.
			 String strFileName = Constant.FUL_FILE_PATH+fileName+".png";
			 Toast.makeText(this, "截图已保存到" + Constant.FILE_PATH+strFileName, Toast.LENGTH_SHORT).show();
			 //调用系统中可共享的应用和界面
			 Intent intentItem = new Intent(Intent.ACTION_SEND);
			 intentItem.setType("image/*");
			 File file = new File(strFileName);
			 intentItem.putExtra(Intent.EXTRA_TEXT, "分享");
			 intentItem.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			 intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 startActivity(Intent.createChooser(intentItem, "分享")); 
			break;
		case R.id.search:
			if (pageName != null && pageName.equals("ls")||pageName.equals("ss")) {
				sendBroadcast(new Intent("com.lastTNT.history.search.action"));
			}
			break;
		}
	}

	/**
	 * Saves the site so the "ls" case can put it into the HistoryFragment arguments, then runs the
	 * normal tab switch through performClick.
	 */
	public void toFragmentLS(String code, String sitename) {
		this.code = code;
		this.sitename = sitename;
		air_ls.performClick();
	}

	/**
	 * INVISIBLE rather than GONE keeps the space of both buttons, so the top bar layout does not
	 * shift.
	 */
	public void setYinC() {
		update.setVisibility(View.INVISIBLE);
		fenxiang.setVisibility(View.INVISIBLE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Ids 257, 258 and 259 each build and show a progress dialog and keep it in the field; 258
		// and 259 show the same loading text. Any other id goes to the default handler.
		switch (id) {
		case 257:
			dialog = this.dialog = CustomDialog.createProgressDialog(SewagePlantMainActivity.this, getString(R.string.dialog_init));
			this.dialog.show();
			return dialog;
		case 258:
			this.dialog = CustomDialog.createProgressDialog(SewagePlantMainActivity.this, getString(R.string.dialog_loaddata));
			this.dialog.show();
			dialog = this.dialog;
			return dialog;
		case 259:
			this.dialog = CustomDialog.createProgressDialog(SewagePlantMainActivity.this, getString(R.string.dialog_loaddata));
			this.dialog.show();
			dialog = this.dialog;
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Only calls removeDialog once some dialog has been created and kept in the field.
	 */
	public void RemoveDialog(int id) {
		if (this.dialog != null)
			this.removeDialog(id);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from the detail fragment of the "gd" tab returns to that tab; from any other
		// non-"ss" tab it returns to "ss", and on "ss" it closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.pageName != null && !this.pageName.equals("ss")) {
				if (MoreDetailFragment.class.getName().toString().equals(getSupportFragmentManager().findFragmentById(R.id.cen_frame).getClass().getName().toString())) {
					air_gd.performClick();
				}else{
					air_ss.performClick();
				}
			}else{
				exit();
			}
		}
		return false;
	}

	/**
	 * The activity is finished first, and then AminActivity runs its exit transition.
	 */
	private void exit() {
		this.finish();
		new AminActivity(this).ExitActivity();
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}
}
