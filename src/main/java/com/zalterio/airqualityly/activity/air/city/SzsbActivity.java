/*
 * Hosts the city air-quality screen, where five radio buttons swap one fragment in the cen_frame
 * container, starting with the ranking page. onCreate calls initView and then initEvent, so views
 * and drawables are looked up before listeners are attached and the first fragment is committed.
 * Each tab tap registers all listeners again, which makes every button clickable, then disables
 * the chosen one, sets the page background and replaces the fragment. The root layout is published
 * through a static field so other code can reach it.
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
import com.zalterio.airqualityly.activity.common.fragment.downtown.MapFragment;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.envds_jining_byly.R;

public class SzsbActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * btnDrawable (bg) backs the forecast, map and more tabs; btnDrawable2 (blurred wallpaper)
     * backs the ranking and real-time tabs.
     */
    private Drawable btnDrawable,btnDrawable2; //背景
    private Resources resources;
    private RadioButton air_pm, air_ss,
            air_yb,
            air_dt,
            air_gd; // 更多
    private CityRankFragment rfragment;
    private CityRealTimeFragment crtFragment;
    private ForecastFragment ffragment;
    private MapFragment mapfragment;
    private MoreFragment mfragment;
    /**
     * Holds only the transaction for the first page; onClick uses its own local transaction.
     */
    public FragmentTransaction ft;
    /**
     * Static so other classes can change the page background, and it holds this activity's view
     * until onDestroy clears it.
     */
    public static RelativeLayout mainbackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.air_city);
        init();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only when it still points at this instance's view, so a
        // newer instance that has already replaced it keeps its own.
        if (mainbackground == findViewById(R.id.mainbackground)) {
            mainbackground = null;
        }
        super.onDestroy();
    }
    private void init() {
        initView();
        initEvent();
    }
    /**
     * Key of the visible tab: pm, ss, yb, dt or gd, set together with each fragment swap.
     */
    public String pageName="pm";
/**
 * 初始化界面
 */
    private void initView() {
        air_ss = (RadioButton) findViewById(R.id.air_ss);
        air_pm = (RadioButton) findViewById(R.id.air_pm);
        air_yb = (RadioButton) findViewById(R.id.air_yb);
        air_dt = (RadioButton) findViewById(R.id.air_dt);
        air_gd = (RadioButton) findViewById(R.id.air_gd);
        mainbackground=(RelativeLayout) findViewById(R.id.mainbackground);
        resources=getResources();
        // Both backgrounds are loaded once here and reused on every tab switch.
        btnDrawable = resources.getDrawable(R.drawable.bg);
        btnDrawable2 = resources.getDrawable(R.drawable.wallpaper_bg_3_blur);
    }


/**
 * 初始化clicklistener
 */
    private void initEvent() {
        // 添加按钮监听
        initClick();
        // 设置默认显示components
        addFragmentView();
    }
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Ids 257 to 259 give progress dialogs that differ only in their message, and each dialog
		// is shown before it is returned; any other id goes to the default handling.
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
    // 注册按钮事件
    private void initClick() {

        // View.setOnClickListener also marks a view clickable, so calling this again from onClick
        // re-enables whichever tab was disabled before.
        air_ss.setOnClickListener(this);
        air_pm.setOnClickListener(this);
        air_yb.setOnClickListener(this);
        air_dt.setOnClickListener(this);
        air_gd.setOnClickListener(this);

    }

    // 设置默认fragment
    private void addFragmentView() {
        ft = getSupportFragmentManager().beginTransaction();
        // 设置默认显示页面
        pageName="pm";
        // Flag 1 is passed to every ranking fragment created here, which selects its second URL
        // row and its district filtering.
        rfragment = CityRankFragment.newInstance(1);
        ft.replace(R.id.cen_frame, rfragment);
        ft.commit();
        // Disabling the selected tab stops a second tap on it from rebuilding the same page.
        air_pm.setClickable(false);
    }


    /**
     * 切换fragment
     */
    @Override
    public void onClick(View v) {
        // Each tap gets a fresh local transaction that shadows the field and is committed inside
        // the matched case; an id that matches no case leaves it uncommitted.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        // 所有按钮设为可点击
        initClick();
        switch (v.getId()) {
            case R.id.air_pm:
                mainbackground.setBackgroundDrawable(btnDrawable2);
                pageName="pm";
                air_pm.setClickable(false);
                rfragment = CityRankFragment.newInstance(1);
                ft.replace(R.id.cen_frame, rfragment);
                ft.commit();
                break;
            case R.id.air_ss:
                mainbackground.setBackgroundDrawable(btnDrawable2);
                air_ss.setClickable(false);
                pageName="ss";
                crtFragment = CityRealTimeFragment.newInstance(1);
                ft.replace(R.id.cen_frame, crtFragment);
                ft.commit();
                break;
            case R.id.air_yb:
                mainbackground.setBackgroundDrawable(btnDrawable);
                pageName="yb";
                air_yb.setClickable(false);
                ffragment = new ForecastFragment();
                ft.replace(R.id.cen_frame, ffragment);
                ft.commit();
				break;
            case R.id.air_dt:
                mainbackground.setBackgroundDrawable(btnDrawable);
                pageName="dt";
                air_dt.setClickable(false);
                mapfragment = new MapFragment();
                // The map page receives its flag under the key Page_Flag, while the more page
                // below uses pageFlage.
                Bundle bundle2 = new Bundle();
                bundle2.putInt("Page_Flag", 1);
                mapfragment.setArguments(bundle2);
                ft.replace(R.id.cen_frame, mapfragment);
                ft.commit();
                break;
            case R.id.air_gd:
                mainbackground.setBackgroundDrawable(btnDrawable);
                pageName="gd";
				air_gd.setClickable(false);
				mfragment = new MoreFragment();
				Bundle bundle3 = new Bundle();
				bundle3.putInt("pageFlage", 1);
				mfragment.setArguments(bundle3);
				ft.replace(R.id.cen_frame, mfragment);
				ft.commit();
                break;
        }
    }

}
