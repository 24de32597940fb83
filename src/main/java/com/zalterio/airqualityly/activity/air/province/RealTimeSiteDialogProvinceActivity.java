/*
 * Shows a full-screen list of real-time air quality records for the area code passed in the
 * launching intent under the "code" key. initView finds the ListView, and initEvent opens progress
 * dialog 258 and sends the code as "stcode" on a background request. The Operating listener parses
 * the response into the shared list field. CallBackListener then removes the dialog and, when list
 * is non-null, builds the adapter, sizes the ListView and attaches the adapter, so it relies on
 * Operating having set list first.
 */
package com.zalterio.airqualityly.activity.air.province;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalterio.airqualityly.activity.BaseActivity;
import com.zalterio.airqualityly.adapter.air.RealTimeDialogSTAdapter;
import com.zalterio.airqualityly.model.AirRealTimeProvinceModel;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.http.DoHttpRequest;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 即时对话框
 * 
 */
public class RealTimeSiteDialogProvinceActivity extends BaseActivity {
	//查询参数
	private String code;
	//返回集合
	private List<AirRealTimeProvinceModel> list;
	private ListView realtimesitelist;
	private RealTimeDialogSTAdapter rtdAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window is stretched to fill the parent in both directions before the content view is
		// set.
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_real_time_site_st_dialog);
		// 获取查询参数
		code = getIntent().getStringExtra("code");
		// code must already be read here, because PostData reads it when the request parameters
		// are built.
		init();

	}
	@Override
	public void init() {
		super.init();
	}

	@Override
	public void initView() {
		super.initView();
		realtimesitelist = (ListView) findViewById(R.id.realtimesitelist);

	}

	@Override
	public void initEvent() {
		super.initEvent();
		// The id 258 is handled in onCreateDialog, and the same id is removed in
		// CallBackListener.callBack.
		showDialog(258);
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
				0,
				Constant.SERVICE_HTTP_ST
						+ "/AirDeployService/GetAirQualityByArea",
				PostData(), new CallBackListener(), this,
				new Operating(), null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	/**
	 * 请求参数
	 * 
	 * @return
	 */
	private List<BasicNameValuePair> PostData() {
		// Holds a single parameter; a null code is sent as a parameter with a null value.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// 查询参数
		list.add(new BasicNameValuePair("stcode", code));
		return list;
	}

	/**
	 * DoHttpRequest 回调多线程
	 * 
	 */
	private class Operating implements DoHttpRequest.OperatingDataListener {

		@Override
		public void callOperatingData(String OperatingData) {
			Type type = new TypeToken<List<AirRealTimeProvinceModel>>() {
			}.getType();
			// If parsing yields null, list stays null and callBack leaves the ListView untouched.
			list = JsonHelper.<List<AirRealTimeProvinceModel>> parseObject(
					OperatingData, type);
		}

	}

	/**
	 * 按条目数和条目高度(dp)设置 ListView 高度
	 * 
	 * @param listView
	 * @param itemHight
	 */
	public void setListViewHeightBasedOnChildren(ListView listView,
			Integer itemHight) {
		ListAdapter listAdapter = listView.getAdapter();
		// Unboxing a null Integer here would throw a NullPointerException.
		int itemHeight = itemHight;
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
				// Every row counts the same fixed height plus one divider, regardless of its real
				// content; at density 2, 400dp gives 800px, so five rows with 2px dividers total 5
				// × 802 = 4010px.
				totalHeight += Dp2Px(getApplicationContext(), itemHeight)
						+ listView.getDividerHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight;
			listView.setLayoutParams(params);
		}
	}

	/**
	 * dp 转 px
	 * 
	 * @param context
	 * @param dp
	 * @return
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5px.
		return (int) (dp * scale + 0.5f);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 258:
			dialog = CustomDialog.createProgressDialog(
					RealTimeSiteDialogProvinceActivity.this,
					getString(R.string.dialog_load));
			// The dialog is shown here and also returned, so the framework manages it under id
			// 258.
			dialog.show();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * DoHttpRequest 回调线程
	 * 
	 * 
	 */
	private class CallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String callBack) {
			// removeDialog dismisses the dialog and drops it, so a later showDialog(258) creates a
			// fresh one.
			removeDialog(258);
			if(list != null){
				//给适配器
				rtdAdapter = new RealTimeDialogSTAdapter(RealTimeSiteDialogProvinceActivity.this, list);		
				setListViewHeightBasedOnChildren(realtimesitelist, 400);
				//给ListView控件适配器
				realtimesitelist.setAdapter(rtdAdapter);	
			}
		}
	}
}
