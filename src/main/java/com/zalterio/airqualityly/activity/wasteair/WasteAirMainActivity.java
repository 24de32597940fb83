/*
 * Hosts the waste-gas section: five radio tabs swap the real-time, history, alarm, map and more
 * fragments into the centre frame. Each switch also sets the title and which top-bar buttons are
 * visible. pageName records the current tab and decides what the shared top-bar buttons and the
 * back key do. Actions meant for the hosted fragments are sent as broadcasts, and fragments reach
 * back through public methods such as toFragmentLS, setTitle and setCategory. The share button
 * saves a screenshot and offers it through the system share chooser.
 */
package com.zalterio.airqualityly.activity.wasteair;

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
import com.zalterio.airqualityly.activity.wasteair.fragment.AlarmFragment;
import com.zalterio.airqualityly.activity.wasteair.fragment.HistoryFragment;
import com.zalterio.airqualityly.activity.wasteair.fragment.RealTimeFragment;
import com.zalterio.airqualityly.sqlite.dao.impl.WasteAirDaoImpl;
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

public class WasteAirMainActivity extends FragmentActivity implements
        android.view.View.OnClickListener {
    /**
     * Static and public, so any class can read it; init assigns it only after initEvent has
     * committed the first fragment transaction.
     */
    public static WasteAirDaoImpl airDao;
    public FragmentTransaction ft;
    private AlarmFragment ffragment;// 废气超标报警
    private MapFragment mapfragment;// 废气地图
    private MoreFragment mfragment;// 更多内容
    private HistoryFragment hfragment;// 废气历史
    private RealTimeFragment rtfragment;// 废气实时内容

    private RadioButton air_ss, air_ls, air_yb, air_dt, air_gd;
    private ImageView update, home, fenxiang;
    private TextView top_title;
    private ImageView search, top_dibiao;
    /**
     * Current tab key: ss real-time, ls history, yb alarm, dt map, gd more. It starts as ss to
     * match the fragment added in addFragmentView.
     */
    public String pageName = "ss";

    private Dialog dialog = null;
    /**
     * Static, so the value set through setCategory is kept across instances of this activity.
     */
    public static String[] category1 = null;
    /**
     * Site code and name passed to HistoryFragment as arguments; they stay empty until
     * toFragmentLS sets them.
     */
    private String code = "", sitename = "";
    private String basis = "";

    public String subName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.waste_water_main);
        init();
    }

    private void init() {
        initView();
        initEvent();
        airDao = new WasteAirDaoImpl(this);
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
        // Must run after initView, since it uses the looked-up views and disables air_ss.
        addFragmentView();
    }

    /**
     * Opens the site list for a result with request code 100. It is reached from the title or the
     * down-arrow icon on the real-time tab.
     */
    public void toAddActivity() {
        Intent intent = new Intent(this, WasteAirListActivity.class);
        this.startActivityForResult(intent, 100);
        new AminActivity(this).EnderActivityToTop();
    }

    private void addFragmentView() {
        ft = this.getSupportFragmentManager().beginTransaction();
        rtfragment = new RealTimeFragment();
        ft.replace(R.id.cen_frame, rtfragment);
        ft.commit();
        // The shown tab is made unclickable so that it cannot be reselected.
        air_ss.setClickable(false);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids 258 and 259 show the same loading text and 257 shows the init text. The last dialog
        // created is kept in the dialog field.
        switch (id) {
        case 257:
            dialog = CustomDialog.createProgressDialog(this,
                    getString(R.string.dialog_init));
            dialog.show();
            return dialog;

        case 258:
            dialog = CustomDialog.createProgressDialog(this,
                    getString(R.string.dialog_loaddata));
            dialog.show();
            return dialog;

        case 259:
            dialog = CustomDialog.createProgressDialog(this,
                    getString(R.string.dialog_loaddata));
            dialog.show();
            return dialog;
        default:
            return super.onCreateDialog(id);

        }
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

    private void initClick() {
        air_ss.setOnClickListener(this);
        air_ls.setOnClickListener(this);
        air_yb.setOnClickListener(this);
        air_dt.setOnClickListener(this);
        air_gd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new transaction with slide animations is begun on every click, including top-bar
        // buttons that never commit it.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left,
                R.anim.slide_out_right);
        // setOnClickListener makes each tab clickable again, which undoes the previous tab's
        // setClickable(false); the chosen case then disables its own tab.
        initClick();
        switch (v.getId()) {
        case R.id.air_ss:
            pageName = "ss";
            air_ss.setClickable(false);
            search.setVisibility(View.GONE);
            update.setVisibility(View.GONE);
            fenxiang.setVisibility(View.VISIBLE);
            top_dibiao.setVisibility(View.GONE);
            top_title.setText(R.string.top_title_guanzhu);
            // A new fragment instance is created on each switch, so the replaced fragment's state
            // is not reused.
            rtfragment = new RealTimeFragment();
            transaction.replace(R.id.cen_frame, rtfragment);
            transaction.commit();
            break;

        case R.id.air_ls:
            pageName = "ls";
            air_ls.setClickable(false);
            search.setVisibility(View.VISIBLE);
            update.setVisibility(View.GONE);
            fenxiang.setVisibility(View.GONE);
            top_dibiao.setVisibility(View.VISIBLE);
            top_title.setText(R.string.top_title_lishi);
            hfragment = new HistoryFragment();
            // Passes the code and sitename set by toFragmentLS, or empty strings if the history
            // tab was tapped directly.
            Bundle bundle = new Bundle();
            bundle.putString("code", code);
            bundle.putString("sitename", sitename);
            hfragment.setArguments(bundle);
            transaction.replace(R.id.cen_frame, hfragment);
            transaction.commit();
            break;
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
            mapfragment = MapFragment.newInstance(6);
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
            mfragment = MoreFragment.newInstance(6);
            transaction.replace(R.id.cen_frame, mfragment);
            transaction.commit();
            break;
        case R.id.top_title:
        case R.id.top_dibiao:
            // The title and the down-arrow icon share one action. On the real-time tab they open
            // the site list, and on the history tab they broadcast the history title action; other
            // tabs ignore them.
            if (pageName != null && pageName.equals("ss")) {
                toAddActivity();
            } else if (pageName != null && pageName.equals("ls")) {
                sendBroadcast(new Intent("com.lastTNT.history.title.action"));
            }
            break;
        case R.id.home:
            // Home first returns to the real-time tab, and only from there does it finish the
            // activity.
            if (pageName != null && !pageName.equals("ss")) {
                air_ss.performClick();
            } else {
                exit();
            }
            break;
        case R.id.update:
            // Rapid repeat taps are dropped when UtilTool.isFastClick reports true. The refresh
            // broadcast goes to the real-time or alarm action according to pageName.
            if (!UtilTool.isFastClick()) {
                if (pageName != null && pageName.equals("ss")) {
                    sendBroadcast(new Intent("com.lastTNT.realtime.action"));
                } else if (pageName != null && pageName.equals("yb")) {
                    sendBroadcast(new Intent("com.lastTNT.alarm.action"));
                }
            }
            break;
        case R.id.fenxiang:
            // The screenshot name is JNHJ followed by a 14-digit timestamp, saved as a PNG under
            // Constant.FUL_FILE_PATH; the toast puts Constant.FILE_PATH in front of that path.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
                    Locale.CHINA);
            String fileName = "JNHJ" + df.format(new Date());
            ScreenShot.shoot(this, fileName);
            String strFileName = Constant.FUL_FILE_PATH + fileName + ".png";
            Toast.makeText(
                    this,
                    "截图已保存到" + Constant.FILE_PATH + strFileName,
                    Toast.LENGTH_SHORT).show();
            Intent intentItem = new Intent(Intent.ACTION_SEND);
            intentItem.setType("image/*");
            File file = new File(strFileName);
            intentItem.putExtra(Intent.EXTRA_TEXT, "分享");
            intentItem.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(Intent.createChooser(intentItem, "分享"));
            break;
        case R.id.search:
            // The search broadcast is sent only on the history or real-time tab.
            if (pageName != null
                    && (pageName.equals("ls") || pageName.equals("ss"))) {
                sendBroadcast(new Intent("com.lastTNT.history.search.action"));
            }
            break;
        }
    }

    // 跳转到历史界面
    public void toFragmentLS(String code, String sitename) {
        this.code = code;
        this.sitename = sitename;
        air_ls.performClick();
    }

    /**
     * INVISIBLE hides the icons but keeps their space in the top bar, unlike GONE.
     */
    public void setYinC() {
        update.setVisibility(View.INVISIBLE);
        fenxiang.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from the more tab's detail page returns to the more tab, back from any other tab
        // except real-time returns to real-time, and back on real-time exits. The class-name
        // comparison checks which fragment is currently in cen_frame.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
        // Returns false for every key without calling the superclass, so the default back handling
        // never runs.
        return false;
    }

    private void exit() {
        finish();
        new AminActivity(this).ExitActivity();
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

}
