/*
 * Hosts the city air screens as fragments in cen_frame and switches them from five radio buttons.
 * onCreate binds the buttons, loads two backgrounds and commits a CityRankFragment with pageName
 * "pm". Each click starts a new transaction with slide animations and re-registers all the
 * listeners. It then swaps the background and replaces the frame with a new fragment instance. The
 * chosen tab is recorded in pageName, and its button is made unclickable. The root layout is
 * published in a static field while this activity is alive.
 */
package com.zalterio.airqualityly.activity.air.city;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.zalterio.airqualityly.activity.air.city.fragment.CityRankFragment;
import com.zalterio.airqualityly.activity.air.city.fragment.CityRealTimeFragment;
import com.zalterio.airqualityly.activity.air.city.fragment.ForecastFragment;
import com.zalterio.airqualityly.activity.common.fragment.MoreFragment;
import com.zalterio.airqualityly.activity.common.fragment.city.MapFragment;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.envds_jining_byly.R;

/**
 * 
 * @description:主界面fragment切换类
 * 
 */
public class NewAirCityActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Code of the tab last chosen: "pm", "ss", "yb", "dt" or "gd"; public, so other code can read
	 * it.
	 */
	public String pageName = "pm";
	private CityRankFragment rfragment;
	private CityRealTimeFragment crtFragment;
	private ForecastFragment ffragment;
	private MapFragment mapfragment;
	private MoreFragment mfragment;
	private RadioButton air_ss, air_pm, air_dt, air_yb, air_gd;
	private Resources resources;
	/**
	 * btnDrawable is the background for the yb, dt and gd tabs, and btnDrawable2 is the background
	 * for the pm and ss tabs.
	 */
	private Drawable btnDrawable, btnDrawable2;
	/**
	 * Static, so it holds the layout of the most recently created instance and can be reached
	 * without it, until that instance is destroyed.
	 */
	public static RelativeLayout mainbackground;

	/**
	 * Holds only the first transaction from addFragmentView; onClick uses its own local
	 * transaction.
	 */
	public FragmentTransaction ft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_city);
		init();
	}

	@Override
	protected void onDestroy() {
		// Cleared only while the field still points at this instance's view, so destroying an
		// older instance leaves a newer instance's layout in place.
		if (mainbackground == findViewById(R.id.mainbackground)) {
			mainbackground = null;
		}
		super.onDestroy();
	}

	private void init() {
		// initView must run first because initClick attaches listeners to the buttons it finds.
		initView();
		initEvent();
	}

	private void initView() {
		air_ss = (RadioButton) findViewById(R.id.air_ss);
		air_pm = (RadioButton) findViewById(R.id.air_pm);
		air_yb = (RadioButton) findViewById(R.id.air_yb);
		air_dt = (RadioButton) findViewById(R.id.air_dt);
		air_gd = (RadioButton) findViewById(R.id.air_gd);

		mainbackground = (RelativeLayout) this.findViewById(R.id.mainbackground);
		resources = this.getResources();
		btnDrawable = resources.getDrawable(R.drawable.bg);
		btnDrawable2 = resources.getDrawable(R.drawable.wallpaper_bg_3_blur);
	}

	private void initEvent() {
		initClick();// 初始化监听
		addFragmentView();// 添加城市主界面Fragment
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
			break;
		}
		return dialog;
	}

	public void startOptional() {
	}

	public void stopOptional() {
	}

	/**
	 * 设置监听
	 */
	private void initClick() {
		// setOnClickListener makes a view clickable again, so calling this on every click
		// re-enables the tab that was disabled last.
		air_ss.setOnClickListener(this);
		air_pm.setOnClickListener(this);
		air_yb.setOnClickListener(this);
		air_dt.setOnClickListener(this);
		air_gd.setOnClickListener(this);
	}

	/** 加载城市Fragment */
	private void addFragmentView() {
		// Builds the starting screen, the same as a click on air_pm but without the animation or
		// the background change.
		ft = getSupportFragmentManager().beginTransaction();

		pageName = "pm";
		rfragment = new CityRankFragment();
		ft.replace(R.id.cen_frame, rfragment);
		ft.commit();
		// Disabling the current tab keeps a second tap on it from rebuilding the same fragment.
		air_pm.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		// A committed transaction cannot be reused, so each click begins a new one.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		// All buttons are re-enabled first, and each case then disables only the selected one.
		initClick();
		switch (v.getId()) {
		case R.id.air_pm:
			mainbackground.setBackgroundDrawable(btnDrawable2);
			pageName = "pm";
			rfragment = new CityRankFragment();
			air_pm.setClickable(false);

			ft.replace(R.id.cen_frame, rfragment);
			ft.commit();
			break;
		case R.id.air_ss:
			mainbackground.setBackgroundDrawable(btnDrawable2);
			air_ss.setClickable(false);
			pageName = "ss";
			crtFragment = new CityRealTimeFragment();
			ft.replace(R.id.cen_frame, crtFragment);
			ft.commit();
			break;
		case R.id.air_yb:
			mainbackground.setBackgroundDrawable(btnDrawable);
			pageName = "yb";
			air_yb.setClickable(false);
			ffragment = new ForecastFragment();
			ft.replace(R.id.cen_frame, ffragment);
			ft.commit();
			break;
		case R.id.air_dt:
			mainbackground.setBackgroundDrawable(btnDrawable);
			pageName = "dt";
			air_dt.setClickable(false);
			// MapFragment and MoreFragment both receive 1 as their argument here.
			mapfragment = new MapFragment(1);
			ft.replace(R.id.cen_frame, mapfragment);
			ft.commit();
			break;
		case R.id.air_gd:
			mainbackground.setBackgroundDrawable(btnDrawable);
			pageName = "gd";
			air_gd.setClickable(false);

			mfragment = MoreFragment.newInstance(1);
			ft.replace(R.id.cen_frame, mfragment);
			ft.commit();
			break;

		default:
			break;
		}
	}
}
