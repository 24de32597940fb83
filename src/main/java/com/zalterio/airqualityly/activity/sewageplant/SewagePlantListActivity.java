/*
 * Lists sewage plants whose site IDs are stored in the local database, showing their real-time
 * data from the server in a grid. The IDs are sent in windows of pageUnit (50). Pull-to-refresh
 * resets the window and the list and rebuilds the adapter, while load-more moves the window
 * forward and appends to the same list. Each request runs on the thread pool through
 * DoHttpRequest: Operating parses the response into waterList, and CallBackListener hides the
 * progress dialog and binds or refreshes the adapter. The state field records which gesture
 * started the load, so the matching finish call reaches the pull layout. A long press or the edit
 * button turns on a delete mode that Back closes.
 */
package com.zalterio.airqualityly.activity.sewageplant;

import android.app.Dialog;
import android.app.Service;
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
import com.zalterio.airqualityly.adapter.sewage.SewagePlantGridAdapter;
import com.zalterio.airqualityly.model.SewagePlantRealTimeModel;
import com.zalterio.airqualityly.sqlite.bean.SewagePlantBean;
import com.zalterio.airqualityly.sqlite.dao.SewagePlantDao;
import com.zalterio.airqualityly.sqlite.dao.impl.SewagePlantDaoImpl;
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

/**
 * 废水厂列表
 * 
 */
public class SewagePlantListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener , PullToRefreshLayout.OnRefreshListener {
	/**
	 * The delete-mode flag is public and static, so every instance shares it and other classes can
	 * read it. It is reset on each resume.
	 */
	public static boolean isdeleteshow = false;
	private List<SewagePlantRealTimeModel> waterList;
    private ImageView edit, home;
	/**
	 * Sites read from the database; their order decides which IDs fall in each page window.
	 */
	public static List<SewagePlantBean> sqllist;
    private GridView miangridview;
    private SewagePlantGridAdapter gridview;
    private String ids;
    private int pageUnit = 50;
    /**
     * Exclusive end of the current window into sqllist; the window starts at page - pageUnit.
     */
    private int page = pageUnit;
    private SewagePlantDao sewageDao;
    private PullToRefreshLayout refresh_view;
    private int state = 0;		//加载数据状态  0为默认，1为下拉刷新，2为加载更多
    private boolean isFirstIn = true;	//是否第一次进入Activity

    /**
* @Title: onCreate 
* @Description: 创建调用
* @return void
*/
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waste_water_list);
        init();
    }

    @Override
    protected void onResume() {
        isdeleteshow = false;
        // The first resume starts the pull layout's own refresh. Later resumes, such as returning
        // from the search screen, reload directly with state still 0, so no finish call is made.
        if (isFirstIn) {
            refresh_view.autoRefresh();
            isFirstIn = false;
        } else {
            initItemData();
        }
        super.onResume();
    }
    
    /**
     * @Title: initItemData
     * @Description: 初始化获取sql中的数据
     * @return void
     */
    public void initItemData() {
        // Back to the first window.
        page = pageUnit;
        if (waterList != null) {
            waterList.clear();
        }
        if (gridview != null) {
            // Dropping the adapter makes setAdapter build a new one for the reloaded list.
            gridview = null;
        }
        // Re-read so that sites added or removed elsewhere are picked up.
        sqllist = sewageDao.find();
        initData();
    }

    /*
    * 初始化除控件初始化的操作
    *
    * @see com.zalterio.airqualityly.activity.BaseActivity#init()
    */
    @Override
    public void init() {
        sewageDao = new SewagePlantDaoImpl(this);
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

    /**
     * @Title: initData
     * @Description: 初始化数据
     * @return void 返回类型
     */
    private void initData() {
        String ids = getSqliteList();
        // An empty ID string while sites exist means the window is past the end. Example with 120
        // sites: page 150 selects indexes 100 to 119, and page 200 selects none. In that case the
        // toast is shown and the gesture is finished without a request. With no stored sites the
        // request still goes out, with subids set to null by PostData.
        if (ids == null || (ids.equals("") && sqllist.size() > 0)) {
            Toast.makeText(SewagePlantListActivity.this, "已加载全部的企业", Toast.LENGTH_SHORT).show();
            refreshSucceed();
            return;
        }
        // Progress dialog built by onCreateDialog; it is removed in setData or on failure.
        showDialog(258);
        // 连接获取数据
        DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,
                "/SewagePlant/GetRealTimeDataASList",
                PostData(ids),
                new CallBackListener(),
                SewagePlantListActivity.this, new Operating(), null);
        /* 通过线程池管理类 处理线程 */
        ThreadPoolUtils.execute(do_getEnterpriseList);
    }

    /**
     * @Description: 获取数据库中的企业ID集合
     */
    private String getSqliteList() {
        StringBuffer temp = new StringBuffer();
        // The upper bound is clamped to the list size, so the last window can be short.
        int nunber = sqllist.size() < page ? sqllist.size() : page;
        if (sqllist != null && sqllist.size() > 0) {
            for (int i = page - pageUnit; i < nunber; i++) {
                SewagePlantBean  beansewagePlant = sqllist.get(i);
                temp.append(beansewagePlant.getSiteid());
                // No comma follows the last ID of the window, giving a plain comma-separated list.
                if (i != nunber - 1) {
                    temp.append(",");
                }
            }
        }
        return temp.toString();
    }


    /* 请求服务器参数设置
    *
    * @return
    */
    private List<BasicNameValuePair> PostData(String ids) {

        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        // The literal text null is sent when there are no IDs.
        ids = ids == null || ids.equals("") ? "null" : ids;
        postData.add(new BasicNameValuePair("subids", ids));
        return postData;
    }

    /**
     * @Description: 关闭加载框，为填充数据做准备
     */
    private void setData() {
        // The adapter is always created with the delete marks hidden.
        setAdapter(false);
        removeDialog(258);
    }

    // 弹窗
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 258:
                dialog = CustomDialog.createProgressDialog(this,
                        getString(R.string.dialog_load));
                // The dialog is shown here, so showDialog(258) both creates and displays it.
                dialog.show();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    /* 设置监听点击返回键
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back first leaves delete mode and exits the activity only when delete mode is off.
        if (isdeleteshow) {
            gridview.IsShowDelete(false);
            gridview.notifyDataSetChanged();
            isdeleteshow = !isdeleteshow;
        } else {
            exit();
        }
        // Returns false for Back, after either closing delete mode or leaving the activity.
        return false;
    }

    /**
     * @Description:关闭该activity
     */
    private void exit() {
        SewagePlantListActivity.this.finish();
        // Runs the exit transition right after finish.
        new AminActivity(SewagePlantListActivity.this).ExitActivityToBottom();
    }

    /*
     * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        // Only the first grid position reacts to a click: it leaves delete mode if it is on, then
        // opens the search screen.
        if (arg2 == 0) {
            // 关闭删除标记
            if (isdeleteshow) {
                gridview.IsShowDelete(false);
                gridview.notifyDataSetChanged();
                isdeleteshow = !isdeleteshow;
            }
            Intent intent = new Intent(SewagePlantListActivity.this,
            		SewagePlantSearchActivity.class);
            startActivity(intent);
            new AminActivity(SewagePlantListActivity.this).EnderActivityToTop();
        }
    }

    private class CallBackListener implements DoHttpRequest.CallbackListener {
        @Override
        public void callBack(String result) {
            // A null result is treated as a failed request: the dialog is dismissed and the
            // pending pull gesture is finished as failed.
            if (result == null) {
            	removeDialog(258);
            	refreshFail();
            } else {
                setData();
            }

        }
    }

    /*
    获取返回数据
     */
    private class Operating implements DoHttpRequest.OperatingDataListener {

        @Override
        public void callOperatingData(String result) {
            if (result != null && !result.equals("")) {
                // Gson needs a TypeToken to keep the element type of the list.
                Type type = new TypeToken<List<SewagePlantRealTimeModel>>() {
                }.getType();
                List<SewagePlantRealTimeModel> waterListTemp = (List<SewagePlantRealTimeModel>) JsonHelper
                        .parseObject(result, type);
                if (waterList == null) {
                    waterList = new ArrayList<SewagePlantRealTimeModel>();
                }
                // Results are appended rather than replaced, so load-more pages follow the earlier
                // ones; initItemData clears the list before a refresh.
                waterList.addAll(waterListTemp);
                System.out.println("waterListTemp" + waterListTemp.size());
            }

        }
    }

    /**
     * @Description:设置适配器数据处理
     */
    private void setAdapter(boolean isshow) {
        refreshSucceed();
        // A new adapter is made on the first load or after initItemData dropped it; otherwise the
        // existing adapter is notified of the changes.
        if (gridview == null) {
            gridview = new SewagePlantGridAdapter(this, waterList, isshow, sewageDao);
            miangridview.setAdapter(gridview);
        } else {
            gridview.notifyDataSetChanged();
        }
        miangridview.setOnItemClickListener(SewagePlantListActivity.this);
        miangridview.setOnItemLongClickListener(SewagePlantListActivity.this);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
        Vibrator vibrator = (Vibrator) getApplication().getSystemService(
                Service.VIBRATOR_SERVICE);
        // A 50 ms vibration gives feedback before the delete marks are shown.
        vibrator.vibrate(50);
        isdeleteshow = !isdeleteshow;
        gridview.IsShowDelete(true);
        gridview.notifyDataSetChanged();
        return false;
    }

    /**
     * 刷新和加载成功后执行该方法
     *
     */
    public void refreshSucceed() {
        // Finishes the gesture that started the load by passing 0, then clears state. State 0
        // means the load came from onResume, and nothing is finished.
        if (state == 1) {
            refresh_view.refreshFinish(0);
            state = 0;
        } else if (state == 2) {
            refresh_view.loadmoreFinish(0);
            state = 0;
        }
    }
    
    /**
     * 刷新和加载失败后执行该方法
     *
     */
    public void refreshFail() {
    	// Same as refreshSucceed, but passes 1 to the finish calls.
    	if (state == 1) {
            refresh_view.refreshFinish(1);
            state = 0;
        } else if (state == 2) {
            refresh_view.loadmoreFinish(1);
            state = 0;
        }
    }
    
    /**
     * @Title: onRefresh 
     * @Description: 下拉刷新
     * @param pullToRefreshLayout
     * @return void
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Marks the load as a pull refresh before reloading, so the callback finishes the refresh
        // header.
        state = 1;
        initItemData();
    }
    
    /**
     * @Title: onLoadMore 
     * @Description: 加载更多
     * @param pullToRefreshLayout
     * @return void
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        state = 2;
        // Advances the window by one page without clearing the list. Example: going from 50 to 100
        // selects indexes 50 to 99.
        page += pageUnit;
        initData();
    }

    private class topListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.home:
                    exit();
                    break;
                case R.id.edit:
                    // Edit does nothing until the first response has created the adapter.
                    if (gridview == null) {
                        break;
                    }
                    if(isdeleteshow){
                        gridview.IsShowDelete(false);
                        gridview.notifyDataSetChanged();
                    }else{
                        Vibrator vibrator = (Vibrator) getApplication().getSystemService(
                                Service.VIBRATOR_SERVICE);
                        vibrator.vibrate(50);
                        gridview.IsShowDelete(true);
                        gridview.notifyDataSetChanged();
                    }
                    // The flag is flipped after either branch, so it matches what the adapter now
                    // shows.
                    isdeleteshow = !isdeleteshow;
                    break;
                default:
                    break;
            }
        }
    }
}
