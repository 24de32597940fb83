/*
 * Picks one waste water site by name for another screen by running the same GetCitySubList search
 * as the follow screen and listing the results with WasteWaterSearchDialogAdapter. initDate opens
 * loading dialog 258 and runs DoHttpRequest on the thread pool. Operating stores the parsed reply
 * in siteList, and CallBackListener then calls setDate to show it. Tapping a row broadcasts that
 * site's name and code and finishes the activity. The followed rows in sqllist are read once in
 * initEvent and handed to the adapter; nothing here changes them.
 */
package com.zalterio.airqualityly.activity.wastewater;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterio.airqualityly.activity.BaseActivity;
import com.zalterio.airqualityly.adapter.water.WasteWaterSearchDialogAdapter;
import com.zalterio.airqualityly.model.WasteWaterSiteModel;
import com.zalterio.airqualityly.sqlite.bean.WasteWaterBean;
import com.zalterio.airqualityly.sqlite.dao.WasteWaterDao;
import com.zalterio.airqualityly.sqlite.dao.impl.WasteWaterDaoImpl;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class WasteWaterSearchDialogActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText water_search_name;
    private ImageView water_search;
    private ListView water_resultlist;
    private WasteWaterSearchDialogAdapter waterSearchAdapter;
    private WasteWaterDao waterDao;
    private List<WasteWaterBean> sqllist;
    private List<WasteWaterSiteModel> siteList;
    private int Num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waste_water_search_dialog);
        init();
    }

    @Override
    public void init() {
        super.init();

    }

    @Override
    public void initView() {
        super.initView();
        water_search = (ImageView) findViewById(R.id.water_search);
        water_search_name = (EditText) findViewById(R.id.water_search_name);
        water_resultlist = (ListView) findViewById(R.id.water_resultlist);
    }

    /**
     * Loads the followed rows once. setDate reuses this sqllist for every later search, so it is
     * not refreshed between searches.
     */
    @Override
    public void initEvent() {
        super.initEvent();
        water_search.setOnClickListener(this);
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

    }

    private void initDate() {
        showDialog(258);
        DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
                0, "/WPSubInfo/GetCitySubList", PostData(),
                new CallBackListener(), this, new Operating(), null);
        ThreadPoolUtils.execute(do_getEnterpriseList);
    }

    /**
     * A blank field is sent as a null enterprise_name value, the same request the follow screen
     * builds.
     */
    private List<BasicNameValuePair> PostData() {
        String temp = water_search_name.getText().toString();
        if (temp.equals("")) {
            temp = null;
        }
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("enterprise_name", temp));
        return postData;
    }

    private void setDate() {
        removeDialog(258);
        // If the result is not parsed, the previous adapter stays in place.
        if (siteList != null) {
            waterSearchAdapter = new WasteWaterSearchDialogAdapter(this, siteList,
                    sqllist);
            water_resultlist.setAdapter(waterSearchAdapter);
            water_resultlist.setOnItemClickListener(this);
        }
    }

    /**
     * Only loading dialog 258 is handled. setDate removes it, so the next search creates it anew.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 258:
                dialog = CustomDialog.createProgressDialog(this, getString(R.string.dialog_load));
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
            case R.id.water_search:
                initDate();
                break;
            default:
                break;
        }
    }

    /**
     * Back finishes without the exit animation the follow screen uses. False is returned for every
     * key without calling super.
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
    }

    /**
     * Reads the name and id from the tapped row's own text views rather than from siteList. It
     * sends them as the name and code extras of a broadcast with a fixed action string, then
     * closes. The choice reaches only receivers registered for that action; nothing is returned
     * through setResult.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        TextView wastename = (TextView) view.findViewById(R.id.wastename);
        TextView wasteid = (TextView) view.findViewById(R.id.wasteid);
        Intent intent = new Intent("com.lastTNT.history.search.result.action");
        intent.putExtra("name", wastename.getText().toString());
        intent.putExtra("code", wasteid.getText().toString());
        sendBroadcast(intent);
        exit();
    }

    /**
     * setDate depends on Operating having set siteList for this reply before this runs.
     */
    private class CallBackListener implements DoHttpRequest.CallbackListener {
        @Override
        public void callBack(String result) {
            setDate();
        }
    }

    /**
     * A null or empty reply leaves siteList as it was, so the previous results stay listed.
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
