/*
 * A search screen that hands a chosen site back to whatever listens for its broadcast. initEvent
 * reads the stored follows once and then initDate posts the search text to
 * /WASubInfo/GetCitySubList through the thread pool. Operating parses the reply into siteList, and
 * callBack's setDate shows it alongside the follows read at start. Tapping a row broadcasts the
 * site's name and code, then finishes the activity.
 */
package com.zalterio.airqualityly.activity.wasteair;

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
import com.zalterio.airqualityly.adapter.wasteair.WasteAirSearchDialogAdapter;
import com.zalterio.airqualityly.model.WasteAirSiteModel;
import com.zalterio.airqualityly.sqlite.bean.WasteAirBean;
import com.zalterio.airqualityly.sqlite.dao.impl.WasteAirDaoImpl;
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

public class WasteAirSearchDialogActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView water_search;

	private ListView water_resultlist;

	private EditText water_search_name;

	private WasteAirSearchDialogAdapter waterSearchAdapter;
	private List<WasteAirSiteModel> siteList;
	/**
	 * Read once in initEvent and never reread, so each new adapter sees the follows as they were
	 * when the screen opened.
	 */
	private List<WasteAirBean> sqllist;
	private WasteAirDaoImpl airDao;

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

	@Override
	public void initEvent() {
		super.initEvent();
		water_search.setOnClickListener(this);
		// airDao is used only to load sqllist here; a null find() result counts as zero follows.
		airDao= new WasteAirDaoImpl(this);
		sqllist = airDao.find();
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

	/**
	 * 获取数据
	 */
	private void initDate() {
		// Dialog 258 is removed in setDate when the request's callback runs.
		showDialog(258);
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
				0,
				"/WASubInfo/GetCitySubList", PostData(),
				new CallBackListener(), this, new Operating(),
				null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	/**
	 * 获取表单数据
	 * @return
	 */
	private List<BasicNameValuePair> PostData() {
		String temp = water_search_name.getText().toString();
		// An empty box sends enterprise_name as null rather than an empty string.
		if (temp.equals("")) {
			temp = null;
		}
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("enterprise_name", temp));
		return postData;
	}

	/**
	 * 请求成功回调接口
	 * 
	 */
	private class CallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			setDate();
		}

	}

	/**
	 * 对数据进行处理的接口
	 * 
	 */
	private class Operating implements DoHttpRequest.OperatingDataListener {

		@Override
		public void callOperatingData(String result) {
			if (result != null && !result.equals("")) {
				// 对数据进行处理
				Type type = new TypeToken<List<WasteAirSiteModel>>() {
				}.getType();
				// A null or empty reply leaves siteList holding the previous search's list.
				siteList = JsonHelper.parseObject(result, type);
			}
		}

	}

	/**
	 * 列表显示数据
	 */
	private void setDate() {
		removeDialog(258);
		// Without a parsed list the previous adapter and click listener stay in place.
		if (siteList != null) {
			// Each successful search builds a new adapter over the latest siteList.
			waterSearchAdapter = new WasteAirSearchDialogAdapter(this,
					siteList, sqllist);
			water_resultlist.setAdapter(waterSearchAdapter);
			water_resultlist.setOnItemClickListener(this);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		String message;
		switch (id) {
		case 258:
			message = getString(R.string.dialog_load);
			dialog = CustomDialog.createProgressDialog(this, message);
			dialog.show();
			break;
		default:
			// Only id 258 is built here; other ids go to the superclass.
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
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		// Only back does anything; every key returns false, leaving the event unconsumed.
		return false;
	}

	/**
	 * 封装的退出方法
	 */
	private void exit() {
		// Unlike the follow screen's exit, no AminActivity call follows finish.
		this.finish();
	}

	/**
	 * 点击 listview item，广播所选站点并退出
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextView wastename = (TextView) view.findViewById(R.id.wastename);
		TextView wasteid = (TextView) view.findViewById(R.id.wasteid);
		// Listeners registered for this action receive name from the row's wastename text and code
		// from its wasteid text, both as strings.
		Intent intent = new Intent("com.lastTNT.history.search.result.action");  
        intent.putExtra("name", wastename.getText().toString());
        intent.putExtra("code", wasteid.getText().toString());
        sendBroadcast(intent);
        exit();
	}
}
