/*
 * Shows a pick list of sites from the GetAirQualityByAreaForPRC service and returns the chosen one
 * to the caller as an activity result. initEvent registers the list and icon listeners, shows
 * progress dialog 258 and runs a DoHttpRequest on ThreadPoolUtils, posting stcode "0". Operating
 * parses the JSON reply into the list field, and CallBackListener dismisses the dialog and binds
 * the list through StateControlledDialogAdapter. Tapping a row returns its site id and name with
 * page 2. Back or the home icon returns empty strings with page 4, and update reruns initEvent.
 */
package com.zalterio.airqualityly.activity.air.downtown;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterio.airqualityly.activity.BaseActivity;
import com.zalterio.airqualityly.adapter.air.StateControlledDialogAdapter;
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

public class StateControlledDialogActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	ListView pListview;
	ImageView home,update;
	StateControlledDialogAdapter adapter;
	private List<AirRealTimeModel> list = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_state_controlled_dialog);
		super.init();
	}
	@Override
	public void initView() {
		pListview = (ListView)this.findViewById(R.id.list_sub_home_page);
		home = (ImageView)findViewById(R.id.home);
		update = (ImageView)findViewById(R.id.update);
	}
	@Override
	public void initEvent() {
		// Listeners are set here rather than in initView, so each update tap sets them again,
		// replacing the earlier registration with the same object.
		pListview.setOnItemClickListener(this);
		home.setOnClickListener(this);
		update.setOnClickListener(this);
		showDialog(258);
		// Same request shape as the downtown list, but sent to the PRC service path; the
		// parameters come from PostData.
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,"/AirService/GetAirQualityByAreaForPRC", PostData(),new CallBackListener(),this,new Operating(),null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	private List<BasicNameValuePair> PostData(){
		List<BasicNameValuePair> Params = new ArrayList<BasicNameValuePair>();
		Params.add(new BasicNameValuePair("stcode", "0"));
		return Params;
	}
	
	private class Operating implements DoHttpRequest.OperatingDataListener {
		@Override
		public void callOperatingData(String result) {
		Type type = new TypeToken<List<AirRealTimeModel>>() {}.getType();
		// The parsed rows replace list on each reply.
		list = JsonHelper.parseObject(result, type);
		}
	}
	private class CallBackListener implements  DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
		removeDialog(258);
		// A fresh adapter on each reply means a reload replaces the rows.
		adapter = new StateControlledDialogAdapter(getApplicationContext(), list);
		pListview.setAdapter(adapter);
		}
	}
	//退出
	private void exit(){
		Intent intent = new Intent();
        intent.putExtra("subid", "");
        intent.putExtra("pName", "");
        // page 4 marks an exit from this screen, while a selection sends page 2; the result code
        // is 0 on both paths.
        intent.putExtra("page", 4);
        setResult(0, intent);
        finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		// Returns false for every key, including back after exit has finished the activity.
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
		    exit();
			break;
		case R.id.update:
			initEvent();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row views must carry sub_id and air_home_page_site_name, filled in by
		// StateControlledDialogAdapter.
		TextView tv_subid = (TextView)view.findViewById(R.id.sub_id);
		TextView tv_pName = (TextView)view.findViewById(R.id.air_home_page_site_name);
		Intent intent = new Intent();
		intent.putExtra("subid", tv_subid.getText().toString());
		intent.putExtra("pName", tv_pName.getText().toString());
		intent.putExtra("page", 2);
		setResult(0, intent);
		finish();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// 257 shows the init text; 258 and 259 both show the load-data text, and the dialog is
		// shown here as well as returned.
		switch (id) {
		case 257:// 初始化
			dialog = CustomDialog.createProgressDialog(this,
					getString(R.string.dialog_init));
			dialog.show();
			break;
		case 258:
			dialog = CustomDialog.createProgressDialog(this,
					getString(R.string.dialog_loaddata));
			dialog.show();
			break;
		case 259:
			dialog = CustomDialog.createProgressDialog(this,
					getString(R.string.dialog_loaddata));
			dialog.show();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

}
