/*
 * Hosts the surface-water screens: five bottom tabs swap fragments into cen_frame, and a top bar
 * carries refresh, home, title and screenshot-share buttons. On start the station list comes from
 * a cache file if that file has content; otherwise progress dialog 257 is shown and the list is
 * requested on a thread pool. The data listener parses the JSON and caches it, and the callback
 * listener removes the dialog and shows the real-time fragment. ProcessingData keeps only stations
 * with an empty SPECCODE and rebuilds the static category1 strings. pageName records the current
 * tab and decides what the refresh, title, home and back-key actions do; several of these reach
 * fragments through broadcasts.
 */
package com.zalterio.airqualityly.activity.surfacewater;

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
import com.zalterio.airqualityly.activity.surfacewater.fragment.AlarmFragment;
import com.zalterio.airqualityly.activity.surfacewater.fragment.HistoryFragment;
import com.zalterio.airqualityly.activity.surfacewater.fragment.OverDataFragment;
import com.zalterio.airqualityly.activity.surfacewater.fragment.RealTimeFragment;
import com.zalterio.airqualityly.model.SurfaceWaterModel;
import com.zalterio.airqualityly.util.AminActivity;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.DataCacheUtil;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ScreenShot;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class SurfaceWaterMainActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView update;
    private ImageView home;
    private ImageView fenxiang;
    private TextView top_title;
    private ImageView top_dibiao;
    private RadioButton air_ss;
    private RadioButton air_ls;
    private RadioButton air_yb;
    private RadioButton air_dt;
    private RadioButton air_gd;
    /**
     * Public transaction used only by addFragmentView; onClick begins its own local transaction
     * instead.
     */
    public FragmentTransaction ft;
    private RealTimeFragment rtfragment;
    private HistoryFragment hfragment;
    private OverDataFragment odfragment;
    private MapFragment mapfragment;
    private MoreFragment mfragment;
    private AlarmFragment ffragment;
    private List<SurfaceWaterModel> swList;
    /**
     * Static, so every instance shares it and it outlives this activity; each entry is
     * "RiverName@SID@SName" for one kept station, e.g. river "R", SID "7" and name "S" give
     * "R@7@S".
     */
    public static String[] category1 = null;
    /**
     * Tab key, one of "ss", "ls", "yb", "dt" or "gd"; it starts on "ss" to match the fragment that
     * addFragmentView shows first.
     */
    public String pageName="ss";
    /**
     * Cache directory path, set in init before initEvent reads the cache file from it.
     */
    private static String SuerfaceCacheFile = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.surface_main);
        init();
    }

    // 初始化
    private void init() {
        // Must run before initEvent, which reads the station cache from this directory.
        SuerfaceCacheFile = DataCacheUtil.getCacheDir(SurfaceWaterMainActivity.this);
        initView();
        initEvent();
    }

    private void initView() {
        air_ss = (RadioButton)findViewById(R.id.air_ss);
        air_ls = (RadioButton)findViewById(R.id.air_ls);
        air_yb = (RadioButton)findViewById(R.id.air_yb);
        air_yb.setBackgroundResource(R.drawable.ment_cb);
        air_dt = (RadioButton)findViewById(R.id.air_dt);
        air_gd = (RadioButton)findViewById(R.id.air_gd);
        update = (ImageView) findViewById(R.id.update);
        home = (ImageView) findViewById(R.id.home);
        fenxiang = (ImageView) findViewById(R.id.fenxiang);
        top_title = (TextView)findViewById(R.id.top_title);
        top_dibiao=(ImageView)findViewById(R.id.top_dibiao);
    }

    private void initEvent() {
        initClick();
        update.setOnClickListener(this);
        home.setOnClickListener(this);
        fenxiang.setOnClickListener(this);
        top_title.setOnClickListener(this);
        top_dibiao.setOnClickListener(this);

        DataCacheUtil dcUtil=new DataCacheUtil();
        // Any non-empty cached content is used as is and no request is made. The file is read
        // twice here: once for the test and once for the parse.
        if(dcUtil.readFileByChars(SuerfaceCacheFile,"suerfacecachefile").length()>0){
            ProcessingData(dcUtil.readFileByChars(SuerfaceCacheFile,"suerfacecachefile"));
            addFragmentView();
        }else{
            // Dialog id 257 maps to the init progress dialog in onCreateDialog; CallBackListener
            // removes it.
            showDialog(257);
            // The Operating listener handles the response text and the CallBackListener builds the
            // first fragment; the request itself runs on the shared thread pool.
            DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0, "/RiverSubInfo/GetSubList", PostData(),
                    new CallBackListener(), this, new Operating(), null);
            ThreadPoolUtils.execute(do_getEnterpriseList);
        }
    }
    /**
     * 通过网络访问获取数据
     *
     * @return
     */
    private List<BasicNameValuePair> PostData() {
        // All three filters are sent with null values.
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("entName", null));
        postData.add(new BasicNameValuePair("level", null));
        postData.add(new BasicNameValuePair("riverCode", null));

        return postData;
    }

    /**
     * 回调
     */
    private class Operating implements DoHttpRequest.OperatingDataListener {
        @Override
        public void callOperatingData(final String result) {
            // A null or empty result leaves swList as it was and writes no cache, so
            // addFragmentView then adds no fragment.
            if (result != null&&!result.equals("")) {
                ProcessingData(result);

                DataCacheUtil dcUtil=new DataCacheUtil();
                // Caching the raw JSON lets the next start skip the request and go straight to
                // ProcessingData.
                dcUtil.create(SuerfaceCacheFile,"suerfacecachefile",result);
            }
        }
    }

    /**
     * 修改回调
     *
     */
    private class CallBackListener implements DoHttpRequest.CallbackListener {
        @Override
        public void callBack(final String result) {
            // Removes dialog 257 and adds the fragment whatever the result was; with no stations
            // only air_ss is disabled.
            removeDialog(257);
            addFragmentView();
        }
    }

    /**
     * Replaces swList with the parsed list, then filters it with "".equals, so both null and
     * non-empty SPECCODE values are dropped. Example: codes "", "X" and null keep only the first
     * station, and category1 gets length 1.
     */
    private void ProcessingData(String result) {
        Type type = new TypeToken<List<SurfaceWaterModel>>() {
        }.getType();
        swList = JsonHelper.parseObject(result, type);
        List<SurfaceWaterModel> temp =new ArrayList<SurfaceWaterModel>();
        for(SurfaceWaterModel model : swList){
            if("".equals(model.SPECCODE)){
                temp.add(model);
            }
        }
        swList = temp;
        category1 = new String[swList.size()];
        for (int i = 0; i < swList.size(); i++) {
            SurfaceWaterModel sw = swList.get(i);
            category1[i] = sw.RiverName + "@" + sw.SID + "@" + sw.SName;
        }
    }

    /**
     * Titles the bar with the first kept station's SName and shows RealTimeFragment over the whole
     * list. air_ss is disabled even when the list is empty, so tapping the current tab does
     * nothing.
     */
    private void addFragmentView() {
        if (swList != null && swList.size() > 0) {
            SurfaceWaterModel sw = swList.get(0);
            this.setTitle(sw.SName);
            ft = getSupportFragmentManager().beginTransaction();
            rtfragment = new RealTimeFragment(swList);
            ft.replace(R.id.cen_frame, rtfragment);
            ft.commit();
        }
        air_ss.setClickable(false);
    }

    /**
     * Ids 257, 258 and 259 each build a progress dialog with a different message and show it
     * before returning it; other ids fall through to the platform default.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 257:
                dialog = CustomDialog.createProgressDialog(this,getString(R.string.dialog_init));
                dialog.show();
                break;
            case 258:
                dialog = CustomDialog.createProgressDialog(this,getString(R.string.dialog_loadtubiao));
                dialog.show();
                break;
            case 259:
                dialog = CustomDialog.createProgressDialog(this,getString(R.string.dialog_loaddata));
                dialog.show();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Overloads Activity.setTitle for String arguments and writes to the top_title text view, not
     * to the window title.
     */
    public void setTitle(String name) {
        top_title.setText(name);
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

        // The transaction is begun for every click but committed only by the tab cases and the
        // first update on the over-limit tab; the other button cases leave it unused.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Slide animations apply only to the replace calls committed below.
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        // setOnClickListener makes a view clickable again, so this re-enables all five tabs; each
        // tab case then disables only its own button.
        initClick();
        switch (v.getId()) {
            case R.id.air_ss:
                pageName="ss";
                air_ss.setClickable(false);
                update.setVisibility(View.VISIBLE);
                fenxiang.setVisibility(View.VISIBLE);
                top_dibiao.setVisibility(View.INVISIBLE);
                top_title.setText(R.string.top_title_shishi);
                rtfragment = new RealTimeFragment(swList);
                transaction.replace(R.id.cen_frame, rtfragment);
                transaction.commit();
                break;
            // History leaves the title text as it was and shows top_dibiao, which no other tab
            // shows.
            case R.id.air_ls:
                pageName="ls";
                air_ls.setClickable(false);
                update.setVisibility(View.INVISIBLE);
                fenxiang.setVisibility(View.INVISIBLE);
                top_dibiao.setVisibility(View.VISIBLE);
                hfragment = new HistoryFragment();
                transaction.replace(R.id.cen_frame, hfragment);
                transaction.commit();
                break;
            case R.id.air_yb:
                pageName="yb";
                air_yb.setClickable(false);
                update.setVisibility(View.VISIBLE);
                fenxiang.setVisibility(View.VISIBLE);
                top_dibiao.setVisibility(View.INVISIBLE);
                top_title.setText(R.string.top_title_chaobiao);
                odfragment = new OverDataFragment(this);
                transaction.replace(R.id.cen_frame, odfragment);
                transaction.commit();
                break;
            case R.id.air_dt:
                pageName="dt";
                air_dt.setClickable(false);
                update.setVisibility(View.INVISIBLE);
                fenxiang.setVisibility(View.INVISIBLE);
                top_dibiao.setVisibility(View.INVISIBLE);
                top_title.setText(R.string.top_title_ditu);
                mapfragment = MapFragment.newInstance(2);
                transaction.replace(R.id.cen_frame, mapfragment);
                transaction.commit();
                break;
            case R.id.air_gd:
                pageName="gd";
                air_gd.setClickable(false);
                update.setVisibility(View.INVISIBLE);
                fenxiang.setVisibility(View.INVISIBLE);
                top_dibiao.setVisibility(View.INVISIBLE);
                top_title.setText(R.string.top_title_gengduo);
                mfragment = MoreFragment.newInstance(2);
                transaction.replace(R.id.cen_frame, mfragment);
                transaction.commit();
                break;
            case R.id.top_title:
                // Only the history tab reacts to a title tap, through a broadcast rather than a
                // direct fragment call.
                if (pageName != null && pageName.equals("ls")) {
                    Intent intent = new Intent("com.lastTNT.history.title.action");
                    sendBroadcast(intent);
                }
                break;
            case R.id.home:
                // From any other tab, home returns to real-time through performClick, which runs
                // onClick again for air_ss; on real-time it exits.
                if (pageName != null && !pageName.equals("ss")) {
                    air_ss.performClick();
                } else {
                    exit();
                }
                break;
            case R.id.update:
                // Real-time refresh is a broadcast; any fragment listening for this action
                // reloads.
                if (pageName != null && pageName.equals("ss")) {
                    Intent intent = new Intent("com.lastTNT.realtime.action");
                    sendBroadcast(intent);
                } else if (pageName != null && pageName.equals("yb")) {
                    // The first update on the over-limit tab shows the month's over-limit pool;
                    // later ones reload it.
                    if (ffragment == null || !ffragment.isVisible()) {
                        ffragment = new AlarmFragment();
                        transaction.replace(R.id.cen_frame, ffragment).commit();
                        break;
                    }
                    // Reached only when an AlarmFragment is already visible; the broadcast makes
                    // it run initData again.
                    Intent intent = new Intent("com.lastTNT.alarm.action");
                    sendBroadcast(intent);
                }

                break;
            case R.id.fenxiang:
                // The name is "JNHJ" followed by a 14-digit timestamp, down to the second.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                String fileName = "JNHJ"+df.format(new Date());
                ScreenShot.shoot(this, fileName);
                // The path the share intent uses; the toast shows Constant.FILE_PATH in front of
                // this full path.
                String strFileName = Constant.FUL_FILE_PATH + fileName + ".png";
                Toast.makeText(SurfaceWaterMainActivity.this, "截图已保存到"+Constant.FILE_PATH+strFileName, Toast.LENGTH_SHORT).show();
                Intent intentItem = new Intent(Intent.ACTION_SEND);
                intentItem.setType("image/*");
                File file = new File(strFileName);
                intentItem.putExtra(Intent.EXTRA_TEXT, "分享");
                intentItem.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                // The chooser starts as a new task.
                intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intentItem, "分享"));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back mirrors the home button, except that a MoreDetailFragment in cen_frame returns to
        // the More tab. The method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pageName != null && !pageName.equals("ss")) {
                // Compares class names of the fragment now in cen_frame, so only an exact
                // MoreDetailFragment matches and subclasses do not.
                if (MoreDetailFragment.class.getName().toString()
                        .equals(getSupportFragmentManager().findFragmentById(R.id.cen_frame).getClass().getName()
                                .toString())) {
                    air_gd.performClick();
                } else {
                    air_ss.performClick();
                }
            } else {
                exit();
            }
        }
        return false;
    }



    /**
     * Finishes first, then plays the exit animation through AminActivity.
     */
    private void exit() {
        this.finish();
        AminActivity anim = new AminActivity(this);
        anim.ExitActivity();
    }
}
