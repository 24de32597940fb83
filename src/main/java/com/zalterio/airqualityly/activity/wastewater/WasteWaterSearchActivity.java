/*
 * Lets the user search waste water sites by enterprise name and follow or unfollow them, keeping
 * the followed set in a local database through WasteWaterDao. Each search (initDate) opens loading
 * dialog 258 and runs a DoHttpRequest on the thread pool. Operating parses the reply into
 * siteList, and CallBackListener then calls setDate, which pairs siteList with the followed rows
 * in sqllist inside a new adapter. Tapping a row toggles one site, while AddAll and CancelAll
 * change the database on their own threads and report back through handler. Num holds the count
 * shown in the label and is written both on the UI thread and on those worker threads.
 */
package com.zalterio.airqualityly.activity.wastewater;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterio.airqualityly.activity.BaseActivity;
import com.zalterio.airqualityly.adapter.water.WasteWaterSearchAdapter;
import com.zalterio.airqualityly.model.WasteWaterSiteModel;
import com.zalterio.airqualityly.sqlite.bean.WasteWaterBean;
import com.zalterio.airqualityly.sqlite.dao.WasteWaterDao;
import com.zalterio.airqualityly.sqlite.dao.impl.WasteWaterDaoImpl;
import com.zalterio.airqualityly.util.AminActivity;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.CustomToast;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class WasteWaterSearchActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText water_search_name;
    private ImageView water_search;
    private TextView water_search_result;
    private ListView water_resultlist;
    private WasteWaterSearchAdapter waterSearchAdapter;
    private WasteWaterDao waterDao;
    private ImageView home;
    private List<WasteWaterBean> sqllist;
    private List<WasteWaterSiteModel> siteList;
    private Button btn_addall;
    private Button btn_cancelall;
    /**
     * Count of followed sites shown in the label. It is recounted from the database only in
     * initEvent and at the start of AddAll; otherwise it is moved by one at each insert or delete.
     */
    private int Num;
    /**
     * The finish codes are negative so they never collide with the counts AddAll sends as message
     * values. Those counts start from a list size and are never below zero.
     */
    private final int ADD_FINISH = -1;
    private final int CANCEL_FINISH = -2;
    // any other message value is the current count of followed sites
    private Handler handler = new Handler() {
        // The no-argument Handler is tied to the looper of the thread that builds the activity, so
        // worker threads change the label and dialogs only through these messages. Both finish
        // cases close their progress dialog and show the final count. They then call initDate to
        // fetch the list again, so the row icons match the database.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ADD_FINISH) {
                removeDialog(260);
                CustomToast.showMessageShort(WasteWaterSearchActivity.this,
                        "全部添加关注成功");
                setNumGuanzhu(Num);
                initDate();
            } else if (msg.what == CANCEL_FINISH) {
                removeDialog(261);
                CustomToast.showMessageShort(WasteWaterSearchActivity.this,
                        "全部取消关注成功");
                setNumGuanzhu(Num);
                initDate();
            } else {
                setNumGuanzhu(msg.what);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waste_water_search);
        init();
    }

    @Override
    public void init() {
        super.init();

    }

    /**
     * Binds the views that initEvent then uses, so this has to run before initEvent.
     */
    @Override
    public void initView() {
        super.initView();
        water_search = (ImageView) findViewById(R.id.water_search);
        water_search_name = (EditText) findViewById(R.id.water_search_name);
        water_search_result = (TextView) findViewById(R.id.water_search_result);
        water_resultlist = (ListView) findViewById(R.id.water_resultlist);
        home = (ImageView) findViewById(R.id.home);
        btn_addall = (Button) findViewById(R.id.btn_addall);
        btn_cancelall = (Button) findViewById(R.id.btn_cancelall);
    }

    /**
     * Creates the DAO and sets Num from the rows already stored, using 0 when find returns null.
     * It then starts the first search with whatever the name field holds.
     */
    @Override
    public void initEvent() {
        super.initEvent();
        home.setOnClickListener(this);
        water_search.setOnClickListener(this);
        btn_addall.setOnClickListener(this);
        btn_cancelall.setOnClickListener(this);
        waterDao = new WasteWaterDaoImpl(this);

        sqllist = waterDao.find();
        if (sqllist != null) {
            Num = sqllist.size();
            setNumGuanzhu(Num);
        } else {
            Num = 0;
            setNumGuanzhu(Num);
        }
        initDate();

    }

    private void setNumGuanzhu(int num) {
        water_search_result.setText("关注" + num + "个");
    }

    /**
     * Each call sends a new request and returns at once, since the request runs on the thread
     * pool. The reply reaches setDate through CallBackListener, which closes the dialog 258 opened
     * here.
     */
    private void initDate() {
        showDialog(258);
        DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
                0, "/WPSubInfo/GetCitySubList", PostData(),
                new CallBackListener(), this, new Operating(), null);
        ThreadPoolUtils.execute(do_getEnterpriseList);
    }

    private List<BasicNameValuePair> PostData() {
        String temp = water_search_name.getText().toString();
        // A blank field is sent as a null enterprise_name value instead of an empty string.
        if (temp.equals("")) {
            temp = null;
        }
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("enterprise_name", temp));
        return postData;
    }

    /**
     * Reloads sqllist from the database before building the adapter, so the follow icons reflect
     * row taps and bulk changes made since the last search.
     */
    private void setDate() {
        removeDialog(258);
        // If the result is null, the previous adapter and list stay on screen unchanged.
        if (siteList != null) {
            sqllist = waterDao.find();
            waterSearchAdapter = new WasteWaterSearchAdapter(this, siteList,
                    sqllist);
            water_resultlist.setAdapter(waterSearchAdapter);
            water_resultlist.setOnItemClickListener(this);
        }
    }

    /**
     * Ids 258, 260 and 261 are the loading, add-all and cancel-all progress dialogs. Each is
     * paired with a removeDialog call, so the next showDialog builds it again instead of reusing
     * the closed one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 258:
                dialog = CustomDialog.createProgressDialog(this, getString(R.string.dialog_load));
                dialog.show();
                break;
            case 260:
                dialog = CustomDialog.createProgressDialog(this, getString(R.string.dialog_addall));
                dialog.show();
                break;
            case 261:
                dialog = CustomDialog.createProgressDialog(this, getString(R.string.dialog_cancelall));
                dialog.show();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:
                exit();
                break;
            case R.id.water_search:
                initDate();
                break;
            case R.id.btn_addall:
                AddAll();
                break;
            case R.id.btn_cancelall:
                CancelAll();
                break;
            default:
                break;
        }
    }

    /**
     * The back key leaves through exit, so it gets the same exit animation as the home button. The
     * method returns false for every key without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return false;
    }

    private void exit() {
        finish();
        new AminActivity(this).ExitActivityToBottom();
    }

    /**
     * Toggles the follow state of the tapped site, keyed by the number in the row's wasteid text;
     * Integer.valueOf throws if that text is not numeric. A stored row with an id above 0 is
     * deleted. Otherwise a new row is built from the row texts and from siteList at the same
     * position, so the list must show siteList in order with no header rows. Num and the label
     * change by one either way, and the row icon is switched at once without rebuilding the
     * adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        TextView wastename = (TextView) view.findViewById(R.id.wastename);
        ImageView wasteguanzhu = (ImageView) view
                .findViewById(R.id.wasteguanzhu);
        TextView wasteid = (TextView) view.findViewById(R.id.wasteid);
        WasteWaterBean water = waterDao.get(Integer.valueOf(wasteid.getText()
                .toString()));
        if (water != null && water.getId() > 0) {
            wasteguanzhu.setImageResource(R.drawable.btn_guanzhu2);
            waterDao.delete(water.getId());
            Num = Num - 1;
            setNumGuanzhu(Num);
            CustomToast.showMessageShort(WasteWaterSearchActivity.this, "取消关注  "
                    + wastename.getText().toString());
        } else {
            wasteguanzhu.setImageResource(R.drawable.btn_guanzhu);
            WasteWaterBean bean = new WasteWaterBean();
            bean.setId(Integer.valueOf(wasteid.getText().toString()));
            bean.setSiteid(wasteid.getText().toString());
            bean.setSitename(wastename.getText().toString());
            bean.setStcode(siteList.get(position).STCODE);
            bean.setControlLevel(siteList.get(position).controlLevel);
            // sum bits 0, 1 and 6 of the control level
            int a = 0;
            int b = Integer.valueOf(bean.getControlLevel());
            int c = 0;
            // Each pass takes the highest power of two not above b. For 67 (64+2+1) the passes
            // find 6, 1 and 0, giving c = 64, then 66, then 67. For 5 (4+1) the 4 is dropped and c
            // = 1. A level of 0 or below skips the loop and leaves c at 0.
            while (b >= 1) {
                a = 0;
                while (Math.pow(2, a) - b <= 0) {
                    a++;
                }
                a--;
                b = b - (int) Math.pow(2, a);

                switch (a) {
                    case 0:
                        c += (int) Math.pow(2, a);
                        b = 0;
                        break;
                    case 1:
                        c += (int) Math.pow(2, a);
                        break;
                    case 6:
                        c += (int) Math.pow(2, a);
                        break;
                    default:
                        break;
                }
            }

            // c selects the stored Xh value: each of the seven sums 1, 2, 3, 64, 65, 66 and 67
            // gets its own digit, and 0 or any other value gives 7.
            switch (c) {
                case 1:
                    bean.setXh("3");
                    break;
                case 2:
                    bean.setXh("5");
                    break;
                case 3:
                    bean.setXh("1");
                    break;
                case 64:
                    bean.setXh("6");
                    break;
                case 65:
                    bean.setXh("2");
                    break;
                case 66:
                    bean.setXh("4");
                    break;
                case 67:
                    bean.setXh("0");
                    break;
                default:
                    bean.setXh("7");
                    break;
            }
            waterDao.insert(bean, false);
            Num = Num + 1;
            setNumGuanzhu(Num);
            CustomToast.showMessageShort(WasteWaterSearchActivity.this, "成功关注 "
                    + wastename.getText().toString());
        }
    }

    /**
     * Follows every site of the current result list on a background thread; other followed sites
     * stay. It shows dialog 260, which the ADD_FINISH message closes.
     */
    private void AddAll() {
        if (siteList == null) {
            return;
        }
        showDialog(260);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Listed sites already followed are deleted before their insert so they are not
                // inserted twice; followed sites outside the list stay.
                List<WasteWaterBean> followed = waterDao.find();
                Num = followed == null ? 0 : followed.size();
                for (int i = 0; i < siteList.size(); i++) {
                    WasteWaterBean bean = new WasteWaterBean();
                    bean.setId(Integer.valueOf(siteList.get(i).Substation_ID));
                    bean.setSiteid(siteList.get(i).Substation_ID);
                    bean.setSitename(siteList.get(i).PName);
                    bean.setStcode(siteList.get(i).STCODE);
                    bean.setControlLevel(siteList.get(i).controlLevel);
                    // sum bits 0, 1 and 6 of the control level
                    int a = 0;
                    int b = Integer.valueOf(bean.getControlLevel());
                    int c = 0;
                    while (b >= 1) {
                        a = 0;
                        while (Math.pow(2, a) - b <= 0) {
                            a++;
                        }
                        a--;
                        b = b - (int) Math.pow(2, a);

                        switch (a) {
                            case 0:
                                c += (int) Math.pow(2, a);
                                b = 0;
                                break;
                            case 1:
                                c += (int) Math.pow(2, a);
                                break;
                            case 6:
                                c += (int) Math.pow(2, a);
                                break;
                            default:
                                break;
                        }
                    }

                    switch (c) {
                        case 1:
                            bean.setXh("3");
                            break;
                        case 2:
                            bean.setXh("5");
                            break;
                        case 3:
                            bean.setXh("1");
                            break;
                        case 64:
                            bean.setXh("6");
                            break;
                        case 65:
                            bean.setXh("2");
                            break;
                        case 66:
                            bean.setXh("4");
                            break;
                        case 67:
                            bean.setXh("0");
                            break;
                        default:
                            bean.setXh("7");
                            break;
                    }
                    // Deleting and decrementing before the insert leaves Num unchanged for a site
                    // that was already followed, so the count grows only by newly followed sites.
                    if (waterDao.get(bean.getId()) != null) {
                        waterDao.delete(bean.getId());
                        Num = Num - 1;
                    }
                    waterDao.insert(bean, false);
                    Num = Num + 1;
                    // Sends the running count to the label after items 0, 5, 10 and so on. The
                    // exact final count shows when ADD_FINISH is handled.
                    if (i % 5 == 0) {
                        Message msg = Message.obtain();
                        msg.what = Num;
                        handler.sendMessage(msg);
                    }
                }
                sqllist = waterDao.find();
                Message msg = Message.obtain();
                msg.what = ADD_FINISH;
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * Removes every followed site, not only the listed ones, on a background thread behind dialog
     * 261. It then posts CANCEL_FINISH, so the handler shows 0 and searches again. Unlike AddAll,
     * it runs even when no result list has arrived.
     */
    private void CancelAll() {
        showDialog(261);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                sqllist = waterDao.find();
                waterDao.deleteAll();
                Num = 0;
                sqllist = waterDao.find();
                Message msg = Message.obtain();
                msg.what = CANCEL_FINISH;
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * Runs when the request finishes. setDate relies on Operating having already stored siteList
     * for this reply.
     */
    private class CallBackListener implements DoHttpRequest.CallbackListener {
        @Override
        public void callBack(String result) {
            setDate();
        }
    }

    /**
     * Parses a non-empty reply as a JSON array of WasteWaterSiteModel into siteList. A null or
     * empty reply keeps the previous list.
     */
    private class Operating implements DoHttpRequest.OperatingDataListener {
        @Override
        public void callOperatingData(String result) {
            if (result != null && !result.equals("")) {
                Type type = new TypeToken<List<WasteWaterSiteModel>>() {
                }.getType();
                siteList = JsonHelper.parseObject(result, type);
            }
        }
    }
}
