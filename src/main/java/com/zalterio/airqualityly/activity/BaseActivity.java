/*
 * Base activity for the app's screens. init() runs initView and then initEvent, both empty here so
 * subclasses can fill them. cloudsMove fills a given FrameLayout with five animated cloud views
 * and starts each one moving.
 */
package com.zalterio.airqualityly.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.zalterio.airqualityly.view.DynamicWeatherCloudyView;
import com.zalterio.envds_jining_byly.R;

public class BaseActivity extends Activity implements Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Subclasses that override init must call super.init, or their views and events are never set
	 * up. Views are set up before events because event setup may use them.
	 */
	@Override
	public void init() {
		initView();
		initEvent();
	}

	@Override
	public void initView() {
	}

	@Override
	public void initEvent() {
	}

	/**
	 * 云散动画
	 * @param view
	 */
	@Override
	public void cloudsMove(FrameLayout view) {
		// Each cloud gets a drawable and three integers, passed to DynamicWeatherCloudyView
		// unchanged.
		DynamicWeatherCloudyView cloudyView = new DynamicWeatherCloudyView(
				this, R.drawable.yjjc_h_a2, -50, 40, 200);
		DynamicWeatherCloudyView cloudyView2 = new DynamicWeatherCloudyView(
				this, R.drawable.yjjc_h_a5, 20, 60, 20);
		DynamicWeatherCloudyView cloudyView3 = new DynamicWeatherCloudyView(
				this, R.drawable.yjjc_h_a3, -100, 150, 60);
		DynamicWeatherCloudyView cloudyView4 = new DynamicWeatherCloudyView(
				this, R.drawable.yjjc_h_a4, 140, 20, 70);
		DynamicWeatherCloudyView cloudyView5 = new DynamicWeatherCloudyView(				
				this, R.drawable.yjjc_h_a6, -200, 100, 40);
		// All five views are added before any move() call. In a FrameLayout, later children draw
		// over earlier ones, so cloudyView5 is on top.
		view.addView(cloudyView);
		view.addView(cloudyView2);
		view.addView(cloudyView3);
		view.addView(cloudyView4);
		view.addView(cloudyView5);

		cloudyView.move();
		cloudyView2.move();
		cloudyView3.move();
		cloudyView4.move();
		cloudyView5.move();
	}

}
