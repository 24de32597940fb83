/*
 * Lists live air readings for the sites of one area, chosen by the "code" extra the launcher
 * passes in. initEvent shows progress dialog 258 and runs a DoHttpRequest on ThreadPoolUtils that
 * posts that code as stcode. Operating parses the JSON reply into the list field and filters it.
 * CallBackListener dismisses the dialog, sizes the ListView and binds RealTimeDialogAdapter. The
 * window is stretched to full screen before the content is set.
 */
package com.zalterio.airqualityly.activity.air.downtown;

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

public class RealTimeSiteDialogActivity extends BaseActivity {

	//站点列表
	private ListView realtimesitelist;
	//存站点数据
	private List<AirRealTimeModel> list;
	//请求时用于区分站点的参数
	private String code;
	//实时站点dialog的Adapter
	private RealTimeDialogAdapter rtdAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// -1 is MATCH_PARENT for both width and height, so the window fills the screen.
		getWindow().setLayout(-1, -1); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_real_time_site_dialog);
		// The launching intent must carry "code": PostData sends it and Operating calls equals on
		// it.
		code = getIntent().getStringExtra("code");
		init();
	}

	@Override
	public void init() {
		super.init();
	}
	
	//控件初始化
	@Override
	public void initView() {
		super.initView();
		realtimesitelist = (ListView)findViewById(R.id.realtimesitelist);
	}

	//事件初始化
	@Override
	public void initEvent() {
		super.initEvent();
		// 获取站点实时数据
		showDialog(258);
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,"/AirService/GetAirQualityByArea", PostData(),new CallBackListener(),this,new Operating(),null);
		ThreadPoolUtils.execute(do_getEnterpriseList);		
	}
	
	//临时参数，用来判断是点了市区哪个站点之后的dialog
	private List<BasicNameValuePair> PostData(){
		List<BasicNameValuePair> Params = new ArrayList<BasicNameValuePair>();
		// stcode is the caller's area code, so each area gets its own site list.
		Params.add(new BasicNameValuePair("stcode", code));
		return Params;
	}
	
	private class Operating implements DoHttpRequest.OperatingDataListener {
		@Override
		public void callOperatingData(String result) {
		Type type = new TypeToken<List<AirRealTimeModel>>() {}.getType();
		list = JsonHelper.parseObject(result, type);
	
		// A null parse leaves list null; callBack then swaps in an empty list.
		if(list!=null){
			
			//该区域下去掉站点 371，避免重复
			if(code.equals("370112")){
				for(int i = 0;i<list.size();i++){
					AirRealTimeModel rtdModel = list.get(i);
					String countNameString = rtdModel.SubID;
					if(countNameString.equals("371")){
						list.remove(i);
					}
				}
			}
		}
		}
	}
	
	//按条目数设置listview的高度，使其显示完全
	public void setListViewHeightBasedOnChildren(ListView listView, Integer itemHight){
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		int itemHeight = itemHight;//单位为dp
		// With no adapter attached yet, the height is left unchanged.
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		// Height is the row count times the dp row height converted to pixels, plus one divider
		// per row; every row is assumed to be the same height. Example: 3 rows of 400dp at density
		// 2.0 with a 1px divider gives 3 × (800 + 1) = 2403px.
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			totalHeight += Dp2Px(getApplicationContext(), itemHeight) + listView.getDividerHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}
	
	//用于对dp和px两个单位之间的转换
	public int Dp2Px(Context context, float dp){
		final float scale = context.getResources().getDisplayMetrics().density; 
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
		// which becomes 5.
		return (int)(dp * scale + 0.5f); 
		}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == 258) {
			dialog = CustomDialog.createProgressDialog(this,
					getString(R.string.dialog_load));
			dialog.show();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private class CallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			// removeDialog discards the dialog, so the next showDialog(258) builds a new one
			// through onCreateDialog.
			removeDialog(258);
			if (list == null) {
				list = new ArrayList<AirRealTimeModel>();
			}
			//给实时站点dialog的Adapter添加数据
			rtdAdapter = new RealTimeDialogAdapter(RealTimeSiteDialogActivity.this, list);
			// Uses a fixed 400dp per row, taken from the adapter already attached to the list.
			setListViewHeightBasedOnChildren(realtimesitelist,400);
			realtimesitelist.setAdapter(rtdAdapter);

		}
	}

}
