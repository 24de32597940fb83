/*
 * Hosts the downtown air screens as fragments in cen_frame, switched by five radio tabs. On create
 * it wires the tab listeners and loads CityRankFragment for tab "pm" without animation. Each later
 * tap builds a new fragment for that tab, swaps it in with slide animations, records the tab code
 * in pageName and changes the background. Tab clickability keeps one rule: the tab on show can't
 * be tapped again, while all the others can. The static mainbackground gives other code the
 * background layout of the latest instance.
 */
package com.zalterio.airqualityly.activity.air.downtown;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.zalterio.airqualityly.activity.air.downtown.fragment.CityRankFragment;
import com.zalterio.airqualityly.activity.air.downtown.fragment.CityRealTimeFragment;
import com.zalterio.airqualityly.activity.air.downtown.fragment.ForecastFragment;
import com.zalterio.airqualityly.activity.common.fragment.MoreFragment;
import com.zalterio.airqualityly.activity.common.fragment.downtown.MapFragment;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.envds_jining_byly.R;

public class NewAirDowntownActivity extends FragmentActivity implements
		View.OnClickListener {

	private RadioButton air_pm,air_ss, air_yb, air_dt,air_gd;
	public FragmentTransaction ft;
	private CityRankFragment rfragment;
	private CityRealTimeFragment crtFragment;
	private MapFragment mapfragment;
	private MoreFragment mfragment;
	private ForecastFragment ffragment;
	/**
	 * Code of the tab on show: "pm", "ss", "yb", "dt" or "gd".
	 */
	public String pageName ="pm";
	/**
	 * btnDrawable (bg) backs the yb, dt and gd tabs; btnDrawable2 (wallpaper_bg_3_blur) backs pm
	 * and ss.
	 */
	private Drawable btnDrawable;
	private Drawable btnDrawable2;
	private Resources resources;
	/**
	 * Static, so it is reachable without an instance. It holds the last activity's layout, is
	 * overwritten on every initView and cleared when that activity is destroyed.
	 */
	public static RelativeLayout mainbackground ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_city);
		init();
	}

	@Override
	protected void onDestroy() {
		// Clears the static only if it still holds this activity's view, so destroying an older
		// instance leaves a newer instance's layout in place.
		if (mainbackground == findViewById(R.id.mainbackground)) {
			mainbackground = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		// initView must run first, because initEvent uses the buttons it looks up.
		initView();
		initEvent();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		air_ss = (RadioButton)findViewById(R.id.air_ss);
		air_pm = (RadioButton) findViewById(R.id.air_pm);
		air_yb = (RadioButton) findViewById(R.id.air_yb);
		air_dt = (RadioButton) findViewById(R.id.air_dt);
		air_gd = (RadioButton) this.findViewById(R.id.air_gd);
		mainbackground=(RelativeLayout) findViewById(R.id.mainbackground);
		resources = this.getResources();
		btnDrawable = (resources.getDrawable(R.drawable.bg));
		btnDrawable2 = (resources.getDrawable(R.drawable.wallpaper_bg_3_blur));

	}

	/**
	 * 初始化事件方法
	 */
	private void initEvent() {
		// Listeners go on before addFragmentView: setting a click listener makes a view clickable
		// again, so doing it later would undo air_pm's setClickable(false).
		initClick();
		addFragmentView();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 257:// 初始化
			dialog = CustomDialog.createProgressDialog(this,
					getString(R.string.dialog_init));
			dialog.show();
			break;
		case 258:
			dialog = CustomDialog.createProgressDialog(this,
					getString(R.string.dialog_loadtubiao));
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

	public void startOptional() {

	}

	public void stopOptional() {

	}

	/**
	 * 初始化点击事件
	 */
	private void initClick() {
		air_ss.setOnClickListener(this);
		air_pm.setOnClickListener(this);
		air_yb.setOnClickListener(this);
		air_dt.setOnClickListener(this);
		air_gd.setOnClickListener(this);
	}

	/**
	 * 添加fragment
	 */
	private void addFragmentView() {
		// The first fragment is added with no custom animation; ft keeps a reference to this
		// transaction after commit.
		ft = this.getSupportFragmentManager().beginTransaction();
		pageName = "pm";
		rfragment = new CityRankFragment();
		ft.replace(R.id.cen_frame, rfragment);
		ft.commit();
		// Disables the tab already on show; onClick re-enables all tabs through initClick.
		air_pm.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_left,
				R.anim.slide_out_right);
		// Re-registering every listener makes all five tabs clickable again, so the case below can
		// then disable only the tapped one. Example: with "pm" on show, tapping air_yb makes
		// air_pm clickable and leaves air_yb unclickable.
		initClick();
		switch (v.getId()) {
		case R.id.air_pm:
			mainbackground.setBackgroundDrawable(btnDrawable2);
			pageName = "pm";
			// A new fragment is created on each switch; the field is overwritten rather than
			// reused.
			rfragment = new CityRankFragment();
			air_pm.setClickable(false);
			transaction.replace(R.id.cen_frame, rfragment);
			transaction.commit();
			break;
		case R.id.air_ss:
			mainbackground.setBackgroundDrawable(btnDrawable2);
			air_ss.setClickable(false);
			pageName = "ss";
			crtFragment = new CityRealTimeFragment();
			transaction.replace(R.id.cen_frame, crtFragment);
			transaction.commit();
			break;
		case R.id.air_yb:
			mainbackground.setBackgroundDrawable(btnDrawable);
			pageName = "yb";
			air_yb.setClickable(false);
			ffragment = new ForecastFragment();
			transaction.replace(R.id.cen_frame, ffragment);
			transaction.commit();
			break;
		case R.id.air_dt:
			mainbackground.setBackgroundDrawable(btnDrawable);
			pageName = "dt";
			air_dt.setClickable(false);
			mapfragment = MapFragment.newInstance(1);
			transaction.replace(R.id.cen_frame, mapfragment);
			transaction.commit();
			break;
		case R.id.air_gd:
			mainbackground.setBackgroundDrawable(btnDrawable);
			pageName = "gd";
			air_gd.setClickable(false);
			mfragment = MoreFragment.newInstance(1);
			transaction.replace(R.id.cen_frame, mfragment);
			transaction.commit();
			break;
		// An unknown id leaves the transaction uncommitted, so nothing changes.
		default:
			break;
		}
	}

}
