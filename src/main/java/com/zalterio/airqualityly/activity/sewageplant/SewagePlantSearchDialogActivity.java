/*
 * Lets the user pick one sewage plant from a name search and returns the choice by broadcast,
 * without following it. The search path matches SewagePlantSearchActivity: initDate posts the name
 * on a pooled thread, Operating parses the reply into siteList, and setDate binds siteList with
 * the followed rows from the local table. A tap broadcasts the row's name and id, then finishes
 * the activity.
 */
package com.zalterio.airqualityly.activity.sewageplant;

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
import com.zalterio.airqualityly.adapter.sewage.SewagePlantSearchDialogAdapter;
import com.zalterio.airqualityly.model.SewagePlantSiteModel;
import com.zalterio.airqualityly.sqlite.bean.SewagePlantBean;
import com.zalterio.airqualityly.sqlite.dao.SewagePlantDao;
import com.zalterio.airqualityly.sqlite.dao.impl.SewagePlantDaoImpl;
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

public class SewagePlantSearchDialogActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText water_search_name;
	private ImageView water_search;
	
	private ListView water_resultlist;

	private SewagePlantSearchDialogAdapter SearchAdapter;
	private List<SewagePlantSiteModel> siteList;
	private List<SewagePlantBean> sqllist;

	private SewagePlantDao sewageDao;
	/**
	 * Set from the table's row count, but it only goes to setNumGuanzhu, which does nothing here.
	 */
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
		sewageDao = new SewagePlantDaoImpl(this);
		// Followed rows are loaded once and only passed to the adapter; nothing on this screen
		// changes the table.
		sqllist = sewageDao.find();
		if (sqllist != null) {
			Num = sqllist.size();
			setNumGuanzhu(Num);
		} else {
			Num = 0;
			setNumGuanzhu(Num);
		}
		initDate();//加载信息

	}

	private void setNumGuanzhu(int num) {
	}

	// 加载企业列表
	private void initDate() {
		showDialog(258);
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
				0,
				"/SewagePlant/GetCitySubList",
				PostData(), new CallBackListener(), this,
				new Operating(), null);
		ThreadPoolUtils.execute(do_getEnterpriseList);

	}

	// 组装请求信息
	private List<BasicNameValuePair> PostData() {
		String temp = water_search_name.getText().toString();
		// An empty search box is sent as a null enterprise_name value instead of an empty string.
		if (temp.equals("")) {
			temp = null;
		}
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("enterprise_name", temp));
		return pairs;
	}

	private void setDate() {
		// 解除数据加载进度条
		removeDialog(258);
		// On a failed result the list keeps any earlier adapter and no item listener is added.
		if (siteList != null) {
			// sqllist is the copy read in initEvent and is not reread, since this screen never
			// writes the table.
			SearchAdapter = new SewagePlantSearchDialogAdapter(
					SewagePlantSearchDialogActivity.this, siteList, sqllist);
			water_resultlist.setAdapter(SearchAdapter);//设置
			water_resultlist.setOnItemClickListener(this);//设置监听
		}
	}

	// 创建进度框
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The search wait 258 is the only dialog here; it is shown on creation and closed by
		// removeDialog(258) in setDate.
		switch (id) {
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return false;
	}

	private void exit() {
		this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		TextView wastename = (TextView) view.findViewById(R.id.wastename);
		TextView wasteid = (TextView) view.findViewById(R.id.wasteid);
		// Receivers get the plant's display name under "name" and its id text under "code"; the
		// picker closes right after sending.
		Intent intent = new Intent("com.lastTNT.history.search.result.action");
		intent.putExtra("name", wastename.getText().toString());
		intent.putExtra("code", wasteid.getText().toString());
		this.sendBroadcast(intent);
		exit();
	}

	private class CallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String value) {
			// 更新数据
			setDate();
		}
	}

	private class Operating implements DoHttpRequest.OperatingDataListener {
		@Override
		public void callOperatingData(String value) {
			// A null or empty reply leaves siteList as it was, so a later setDate rebinds the
			// earlier results, or binds nothing if there are none.
			if (value != null && !value.equals("")) {
				Type type = new TypeToken<List<SewagePlantSiteModel>>() {
				}.getType();
				siteList = JsonHelper.parseObject(
						value, type);
			}
		}
	}

}
