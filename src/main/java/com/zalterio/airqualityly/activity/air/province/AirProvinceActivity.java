/*
 * Hosts the province air tabs as RadioButtons; each click replaces the fragment in cen_frame
 * through showFragment, which records pageName, checks the tab and locks it. The real-time tab
 * needs the city list. loadCities posts the province code on the thread pool, the data listener
 * stores the parsed list, and the callback drops the loading dialog and opens the real-time tab if
 * the user asked for it while the list was empty. pageName and cityList are the state shared
 * between the click handler and these callbacks.
 */
package com.zalterio.airqualityly.activity.air.province;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.zalterio.airqualityly.activity.air.province.fragment.AirProvinceMoreFragment;
import com.zalterio.airqualityly.activity.air.province.fragment.ProvinceRankFragment;
import com.zalterio.airqualityly.activity.air.province.fragment.RankingProvinceFragment;
import com.zalterio.airqualityly.activity.air.province.fragment.RealTimeProvinceFragment;
import com.zalterio.airqualityly.activity.common.fragment.province.MapFragment;
import com.zalterio.airqualityly.model.CitysModel;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 省台空气质量：实时、排名、排行、地图、更多五个标签，切换Fragment到cen_frame
 */
public class AirProvinceActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Key of the visible tab, one of "ss", "pm", "yb", "dt" or "gd".
	 */
	public String pageName = "pm";
	/**
	 * Kept as fields so showFragment can check one tab and initClick can re-enable all five.
	 */
	private RadioButton air_ss, air_pm, air_yb, air_dt, air_gd;
	/** 省内城市，实时页每个城市一页 */
	private List<CitysModel> cityList = new ArrayList<CitysModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_province_main);
		air_ss = (RadioButton) findViewById(R.id.air_ss);
		air_pm = (RadioButton) findViewById(R.id.air_pm);
		air_yb = (RadioButton) findViewById(R.id.air_yb);
		air_dt = (RadioButton) findViewById(R.id.air_dt);
		air_gd = (RadioButton) findViewById(R.id.air_gd);
		initClick();
		// Starts on the ranking tab, like the city and downtown hosts.
		showFragment(air_pm, "pm", new ProvinceRankFragment());
		// Fetched at start so that a later tap on the real-time tab can open at once without the
		// dialog.
		loadCities();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 257 and 259 each build a progress dialog with a different message and show it here.
		// Any other id falls back to the default.
		Dialog dialog;
		switch (id) {
		case 257:
			dialog = CustomDialog.createProgressDialog(this,
					getString(R.string.dialog_init));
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

	private void initClick() {
		air_ss.setOnClickListener(this);
		air_pm.setOnClickListener(this);
		air_yb.setOnClickListener(this);
		air_dt.setOnClickListener(this);
		air_gd.setOnClickListener(this);
	}

	/**
	 * 获取省内城市；province endpoints go to the "url_province_airdeploy" setting, and without it
	 * to the main server
	 */
	private void loadCities() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("stcode", Constant.AIR_AREA_PROVINCE_CODE));
		DoHttpRequest request = new DoHttpRequest(0,
				MapApplication.systemSet.getString("url_province_airdeploy", "")
						+ Constant.AIR_GET_AREA_PROVINCE, postData,
				new DoHttpRequest.CallbackListener() {
					@Override
					public void callBack(String result) {
						// Dialog 257 is removed on every reply, whether or not cities arrived.
						removeDialog(257);
						// The real-time tab waits for the cities when it was chosen before they came.
						if (pageName.equals("ss") && !cityList.isEmpty()) {
							showFragment(air_ss, "ss", new RealTimeProvinceFragment(cityList));
						}
					}
				}, this, new DoHttpRequest.OperatingDataListener() {
					@Override
					public void callOperatingData(String result) {
						List<CitysModel> list = JsonHelper.parseObject(result,
								new TypeToken<List<CitysModel>>() {}.getType());
						// If the reply yields no list, the previous one is kept. An empty cityList
						// then makes each real-time tap show the dialog and load again.
						if (list != null) {
							cityList = list;
						}
					}
				}, null);
		ThreadPoolUtils.execute(request);
	}

	/**
	 * Shows the fragment in cen_frame; the chosen tab is made unclickable so it cannot be reloaded.
	 */
	private void showFragment(RadioButton tab, String name, Fragment fragment) {
		// setOnClickListener also makes each view clickable again, which undoes the lock on the
		// previous tab; then only the new tab is locked.
		initClick();
		pageName = name;
		tab.setChecked(true);
		tab.setClickable(false);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Each switch slides the new fragment in from the left and the old one out to the right.
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.cen_frame, fragment);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.air_ss:
			// With no cities yet, only pageName is set to "ss" and the shown fragment stays. This
			// lets the loadCities callback know to open the real-time tab when the list arrives.
			if (cityList.isEmpty()) {
				pageName = "ss";
				showDialog(257);
				loadCities();
			} else {
				showFragment(air_ss, "ss", new RealTimeProvinceFragment(cityList));
			}
			break;
		case R.id.air_pm:
			showFragment(air_pm, "pm", new ProvinceRankFragment());
			break;
		case R.id.air_yb:
			// 17设区城市 AQI、分项、能见度排行
			showFragment(air_yb, "yb", new RankingProvinceFragment());
			break;
		case R.id.air_dt:
			// 1 = air
			showFragment(air_dt, "dt", new MapFragment(1));
			break;
		case R.id.air_gd:
			showFragment(air_gd, "gd", new AirProvinceMoreFragment());
			break;
		default:
			break;
		}
	}
}
