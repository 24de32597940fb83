/*
 * Dialog-style activity listing the sites of the area whose code arrives in the "code" intent
 * extra. It fills the window, shows progress dialog 258 and sends that code as stcode to
 * "/AirService/GetAirQualityByArea" on ThreadPoolUtils. Operating parses the reply into the list
 * field and, for code "370112", drops entries whose SubID is "371". CallBackListener closes the
 * dialog, sizes the ListView at a fixed 400 dp per row and binds the adapter.
 */
package com.zalterio.airqualityly.activity.air.city;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalterio.airqualityly.activity.BaseActivity;
import com.zalterio.airqualityly.adapter.air.RealTimeDialogAdapter;
import com.zalterio.airqualityly.model.AirRealTimeModel;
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

/**
 * @description:取控制站点 Dialog
 */
public class RealTimeSiteDialogActivity extends BaseActivity {

	private ListView realtimesitelist;

	private List<AirRealTimeModel> list;

	private RealTimeDialogAdapter rtdAdapter;
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets the window to fill the screen in both directions before the content is laid out.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_real_time_site_dialog);
		// Read before init so that PostData, called from initEvent, already has the code.
		code = getIntent().getStringExtra("code");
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
		showDialog(258);
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
				0,
				"/AirService/GetAirQualityByArea",
				PostData(),new CallBackListener(),
				this,new Operating(), null);
		
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	private List<BasicNameValuePair> PostData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("stcode", code));
		return postData;
	}

	/**
	 * 根据子项数量设置listview高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView,
			Integer itemHight) {
		// Without an adapter there are no rows to count, so the height is left as it is.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Height is the row count times (itemHight in px plus the divider); for example, 3 rows of
		// 400 dp at density 2.0 with a 2 px divider give 3 × 802 = 2406 px.
		for (int i = 0; i < listAdapter.getCount(); i++) {
			totalHeight += Dp2Px(getApplicationContext(), itemHight)
					+ listView.getDividerHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, so 10 dp at density 1.25 gives
		// 12.5 + 0.5 = 13.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 回调监听 刷新界面数据
	 */
	private class CallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			// 关闭进度条
			removeDialog(258);
			if (null == list) {
				list = new ArrayList<AirRealTimeModel>();
			}
			rtdAdapter = new RealTimeDialogAdapter(
					RealTimeSiteDialogActivity.this, list);
			// Every row is counted as 400 dp tall, whatever its real content height is.
			setListViewHeightBasedOnChildren(realtimesitelist, 400);
			realtimesitelist.setAdapter(rtdAdapter);
		}

	}

	/**
	 * 回调监听 获取数据
	 */
	private class Operating implements DoHttpRequest.OperatingDataListener {

		@Override
		public void callOperatingData(String result) {
			Type type = new TypeToken<List<AirRealTimeModel>>() {
			}.getType();
			list = JsonHelper.parseObject(result, type);
			// Filtering applies only when the list parsed and the area code is exactly "370112";
			// it removes entries whose SubID equals "371".
			if (null != list && code.equals("370112")) {
				for (int i = 0; i < list.size(); i++) {
					AirRealTimeModel airRealTimeModel = list.get(i);
					if (airRealTimeModel.SubID.equals("371"))
						list.remove(i);
				}
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only id 258, the one initEvent shows, gets a custom progress dialog here.
		if (id == 258) {
			dialog = CustomDialog.createProgressDialog(this,
					getString(R.string.dialog_load));
			dialog.show();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
}
