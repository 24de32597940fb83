/*
 * Shows the followed waste-gas sites as a grid of real-time readings. Data is fetched from the
 * server in pages of 50 site ids taken from the list in the local database. A pull-down refresh
 * re-reads that list and loads the first page, and a pull-up appends the next page. Each request
 * runs on the thread pool through DoHttpRequest: Operating parses the JSON and appends it to
 * waterList, and CallBackListener builds or refreshes the adapter and closes the progress dialog.
 * The state field remembers which gesture started the load, so the matching finish call is made on
 * the pull layout.
 */
package com.zalterio.airqualityly.activity.wasteair;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalterio.airqualityly.activity.BaseActivity;
import com.zalterio.airqualityly.adapter.wasteair.WasteAirGridAdapter;
import com.zalterio.airqualityly.model.WasteAirRealTimeModel;
import com.zalterio.airqualityly.sqlite.bean.WasteAirBean;
import com.zalterio.airqualityly.sqlite.dao.impl.WasteAirDaoImpl;
import com.zalterio.airqualityly.util.AminActivity;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.view.pulltorefresh.PullToRefreshLayout;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class WasteAirListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PullToRefreshLayout.OnRefreshListener {

    private WasteAirGridAdapter gridview;
    private GridView miangridview;
    private ImageView edit, home;
    private PullToRefreshLayout refresh_view;
    private List<WasteAirRealTimeModel> waterList;
    /**
     * Static, so the delete-mode flag outlives this instance; onResume resets it to false on every
     * return to the screen.
     */
    public static boolean isdeleteshow = false;
    /**
     * Followed sites read from WasteAirDaoImpl.find(); getSqliteList slices this list by page to
     * build the ids for each request.
     */
    public static List<WasteAirBean> sqllist;
    private int pageUnit = 50;
    /**
     * page is the exclusive end index of the current slice, and the slice starts at page -
     * pageUnit, so the first load covers indices 0 to 49.
     */
    private int page = pageUnit;
    /**
     * 0 means idle, 1 a pull-down refresh in progress and 2 a load-more in progress;
     * refreshSucceed and refreshFail read it and set it back to 0.
     */
    private int state = 0;
    /**
     * The first resume starts the load through autoRefresh on the pull layout; later resumes
     * reload from the database directly, without the pull animation.
     */
    private boolean isFirstIn = true;

    private View btnView;
    private String ids;
    private WasteAirDaoImpl airDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.waste_water_list);
        init();
    }

    @Override
    protected void onResume() {
        isdeleteshow = false;
        if (isFirstIn) {
            refresh_view.autoRefresh();
            isFirstIn = false;
        } else {
            initItemData();
        }
        super.onResume();
    }

    /**
     * Goes back to the first page, empties the loaded readings and drops the adapter, then
     * re-reads the followed sites before requesting.
     */
    public void initItemData() {
        // 当前页
        page = pageUnit;
        if (waterList != null)
            waterList.clear();
        if (gridview != null)
            gridview = null;
        sqllist = airDao.find();
        initData();
    }

    @Override
    public void init() {
        airDao = new WasteAirDaoImpl(this);
        super.init();
    }

    @Override
    public void initView() {
        super.initView();
        miangridview = (GridView) findViewById(R.id.site_gridlist);
        edit = (ImageView) findViewById(R.id.edit);
        home = (ImageView) findViewById(R.id.home);
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        edit.setOnClickListener(new topListener());
        home.setOnClickListener(new topListener());
        refresh_view.setOnRefreshListener(this);

    }

    private void initData() {
        String ids = getSqliteList();
        // A request is sent when the slice yields ids, or when no sites are followed at all, in
        // which case PostData sends null. An empty slice with sites present means the page is past
        // the end: 40 sites with page 100 runs the loop from 50 to 40, which adds nothing, so the
        // toast reports that all sites are loaded and the pull layout is finished.
        if (ids != null && (!ids.equals("") || sqllist.size() <= 0)) {
            showDialog(258);
            DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
                    0,
                    "/WASubInfo/GetRealTimeDataASList",
                    PostData(ids), new CallBackListener(), this,
                    new Operating(), null);
            // The request runs on the shared thread pool, and its results come back through
            // Operating and CallBackListener.
            ThreadPoolUtils.execute(do_getEnterpriseList);
        } else {
            Toast.makeText(this, "已加载全部的企业", Toast.LENGTH_SHORT).show();
            refreshSucceed();
        }
    }

    /**
     * 显示可加载的企业id
     */
    private String getSqliteList() {
        int nunber;
        StringBuffer temp = new StringBuffer();
        // 判断展示的站点的个数
        if (sqllist.size() < page) {
            nunber = sqllist.size();
        } else {
            nunber = page;
        }
        if (sqllist != null && sqllist.size() > 0) {
            for (int i = (page - pageUnit); i < nunber; i++) {
                WasteAirBean watebean = sqllist.get(i);
                temp.append(watebean.getSiteid());
                if (i != nunber - 1) {
                    temp.append(",");
                }
            }
        }

        return temp.toString();
    }

    private List<BasicNameValuePair> PostData(String ids) {
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        // An empty id list is sent as the literal text null for the subids parameter.
        if (ids == null || ids.equals("")) {
            ids = "null";
        }
        data.add(new BasicNameValuePair("subids", ids));
        return data;
    }

    // 设置列表
    private void setData() {
        // The adapter is built with delete buttons hidden, then the progress dialog shown in
        // initData is removed.
        setAdapter(false);
        removeDialog(258);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        // Progress dialog shown while a page is requested. initData shows it, and setData or the
        // failure branch of the callback removes it.
        case 258:
            dialog = CustomDialog.createProgressDialog(this,
                    getString(R.string.dialog_load));
            dialog.show();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    private class topListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.edit:
                // Edit does nothing until the first response has built the adapter.
                if (gridview == null) {
                    break;
                }
                if (isdeleteshow) {
                    gridview.IsShowDelete(false);
                    gridview.notifyDataSetChanged();
                } else {
                    Vibrator vibrator = (Vibrator) getApplication()
                            .getSystemService(VIBRATOR_SERVICE);
                    // A 50 ms vibration marks entering delete mode.
                    vibrator.vibrate(50);
                    gridview.IsShowDelete(true);
                    gridview.notifyDataSetChanged();
                }
                // Flipped after the adapter update, so the next tap takes the other branch.
                isdeleteshow = isdeleteshow ? false : true;
                break;
            case R.id.home:
                exit();
                break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first closes delete mode if it is shown; otherwise it leaves the screen.
        // Returning false does not consume the event.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (isdeleteshow) {
            gridview.IsShowDelete(false);
            gridview.notifyDataSetChanged();
            isdeleteshow = isdeleteshow ? false : true;
        } else {
            exit();
        }
        return false;
    }

    private void exit() {
        finish();
        new AminActivity(this).ExitActivityToBottom();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Only the first grid cell reacts: it leaves delete mode if that is shown and opens
        // WasteAirSearchActivity.
        if (arg2 == 0) {
            if (isdeleteshow) {
                gridview.IsShowDelete(false);
                gridview.notifyDataSetChanged();
                isdeleteshow = isdeleteshow ? false : true;
            }
            Intent intent = new Intent(this, WasteAirSearchActivity.class);
            this.startActivity(intent);
            new AminActivity(this).EnderActivityToTop();

        }
    }

    private void setAdapter(boolean isshow) {
        // Finishes any pending refresh or load-more gesture before the data is shown.
        refreshSucceed();
        if (gridview == null) {
            // Built once per refresh over waterList; load-more keeps this adapter and only
            // notifies it.
            gridview = new WasteAirGridAdapter(this, waterList, isshow, airDao);
            miangridview.setAdapter(gridview);
        } else {
            gridview.notifyDataSetChanged();
        }
        gridview.notifyDataSetChanged();
        miangridview.setOnItemClickListener(this);
        miangridview.setOnItemLongClickListener(this);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
            long arg3) {
        // A long press vibrates and switches the adapter to delete mode.
        Vibrator vibrator = (Vibrator) getApplication().getSystemService(
                VIBRATOR_SERVICE);
        vibrator.vibrate(50);
        isdeleteshow = isdeleteshow ? false : true;
        gridview.IsShowDelete(true);
        gridview.notifyDataSetChanged();
        return false;
    }

    // 刷新成功（停止刷新，修改刷新标签）
    public void refreshSucceed() {
        if (state == 1) {
            // 刷新操作
            refresh_view.refreshFinish(0);
            state = 0;
        } else if (state == 2) {
            // 加载操作
            refresh_view.loadmoreFinish(0);
            state = 0;
        }
    }

    // 刷新失败
    public void refreshFail() {
        // Mirrors refreshSucceed but passes 1 where the success path passes 0.
        if (state == 1) {
            // 刷新操作
            refresh_view.refreshFinish(1);
            state = 0;
        } else if (state == 2) {
            // 加载操作
            refresh_view.loadmoreFinish(1);
            state = 0;
        }
    }

    // 刷新监听
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Marks a pull-down, so the header is closed when the result arrives, then reloads from
        // page one.
        state = 1;
        initItemData();
    }

    // 加载更多
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        state = 2;
        // Advances the slice by one unit: page 50 becomes 100, which requests sites 50 to 99.
        page += pageUnit;
        initData();
    }

    private class CallBackListener implements DoHttpRequest.CallbackListener {

        @Override
        public void callBack(String result) {
            // A null result counts as a failed request: the dialog closes and the pull layout
            // reports failure.
            if (result == null) {
                removeDialog(258);
                refreshFail();
            } else {
                setData();
            }
        }

    }

    private class Operating implements DoHttpRequest.OperatingDataListener {

        @Override
        public void callOperatingData(String result) {

            // Null or empty responses add nothing. Otherwise the JSON array is parsed through
            // Gson's TypeToken into WasteAirRealTimeModel items and appended, so load-more pages
            // build up after the earlier ones.
            if (result != null && !result.equals("")) {
                Type type = new TypeToken<List<WasteAirRealTimeModel>>() {
                }.getType();
                // 返回一个泛型集合。使用JsonHelper类型的工具类进行转换
                List<WasteAirRealTimeModel> waterListTemp = (List<WasteAirRealTimeModel>) JsonHelper
                        .parseObject(result, type);
                if (waterList == null) {
                    waterList = new ArrayList<WasteAirRealTimeModel>();
                }
                waterList.addAll(waterListTemp);
                System.out.println("airListTemp" + waterListTemp.size());
            }
        }

    }

}
