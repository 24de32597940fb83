/*
 * Lists the city or province air-quality bulletins chosen by the pageflag extra, and links to the
 * add and PDF screens. onCreate starts two background requests. loadData fetches the list: its
 * operating listener parses it into list, then CallBackListener binds it in setData. PasswordData
 * stores the publishing password, which is forwarded with pageflag to both child screens.
 * onActivityResult reloads the list when either screen reports back.
 */
package com.zalterio.airqualityly.activity.air;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterio.airqualityly.model.AirNotificationPasswordModel;
import com.zalterio.airqualityly.model.NotificationModel;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.http.TNTHttpRequest;
import com.zalterio.airqualityly.util.http.TNTHttpRequestCallBackListener;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 全市或全省环境空气质量通报
 *
 */
public class AirNotificationActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
private Button btn_back,btn_refresh,btn_add;
private TextView top_title;
private String pageflag="";
/**
 * Replaced by each load, and null when the reply fails to parse.
 */
private List<NotificationModel> list;
private ListView notification_list;
private AirNotificationAdapter airnoAdapter;
/**
 * Request code of the PDF screen; the add screen is started with 0.
 */
private static final int REQUEST_CODE=1;
/**
 * Empty until the password request answers. An add screen opened before then rejects every entry,
 * because it needs a non-empty match.
 */
private String password="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.air_notice_list_activity);
	pageflag=getIntent().getStringExtra("pageflag");
	top_title=(TextView)findViewById(R.id.top_title);
	btn_back=(Button)findViewById(R.id.btn_back);
	btn_back.setOnClickListener(this);
	btn_refresh=(Button)findViewById(R.id.btn_refresh);
	btn_refresh.setOnClickListener(this);
	notification_list=(ListView)findViewById(R.id.notification_list);
	btn_add=(Button)findViewById(R.id.btn_add);
	btn_add.setOnClickListener(this);
	if(pageflag.equals("city")){
		top_title.setText("全市环境空气质量通报");
		btn_add.setText("添加全市环境空气质量通报");
	}else if(pageflag.equals("province")){
		top_title.setText("全省环境空气质量通报");
		btn_add.setText("添加全省环境空气质量通报");
	}
	loadData();
	PasswordData();
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_refresh:
			loadData();
			break;
		case R.id.btn_add:
			Intent intent=new Intent(AirNotificationActivity.this,AirAddNotificationActivity.class);
			intent.putExtra("pageflag", pageflag);
			intent.putExtra("password", password);
			startActivityForResult(intent,0);
			break;
		}
	}
	
	//加载数据
		private void loadData(){
			// 257 is the loading dialog id, created in onCreateDialog and removed in setData.
			showDialog(257);
			DoHttpRequest do_getWryNameList = new DoHttpRequest(
					0, "/AirService/GetAirNotifacationList",
					PostData(), new CallBackListener(), AirNotificationActivity.this,
					new DoHttpRequest.OperatingDataListener() {
						@Override
						public void callOperatingData(String result) {
							Type type = new TypeToken<List<NotificationModel>>() {
							}.getType();
							list = JsonHelper.parseObject(result, type);
						}
					}, null);
			ThreadPoolUtils.execute(do_getWryNameList);
		}
		private class CallBackListener implements DoHttpRequest.CallbackListener {

			@Override
			public void callBack(String result) {
				setData();
			}
		};
		
		private List<BasicNameValuePair> PostData() {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();//时间
			// Filter text sent as a where clause: C4531_TYPE='1' for city, C4531_TYPE='0' for any
			// other pageflag.
			nameValuePairs.add(new BasicNameValuePair("strWhere", "C4531_TYPE='"+(pageflag.equals("city")?"1'":"0'")));
			return nameValuePairs;
		}
		
		private void setData() {
			
			removeDialog(257);
			// A null list keeps the previously bound adapter, and the item listener is attached
			// only once a list has loaded.
			if(list!=null){
				airnoAdapter=new AirNotificationAdapter(AirNotificationActivity.this, list, pageflag);
				notification_list.setAdapter(airnoAdapter);
				notification_list.setOnItemClickListener(AirNotificationActivity.this);
			}
		}
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the tapped position in the same list the adapter was built from.
			String GUID=list.get(arg2).C4531_GUID;
			Intent intent=new Intent(AirNotificationActivity.this,AirNotificationPdfActivity.class);
			intent.putExtra("fileName_true",list.get(arg2).C4531_NAME);
			intent.putExtra("GUID",GUID);//GUID
			intent.putExtra("pageflag", pageflag);
			intent.putExtra("password", password);
			// Request code 1 lets onActivityResult tell the PDF screen's result from the add
			// screen's.
			startActivityForResult(intent,1);
		}
		 @Override
	protected Dialog onCreateDialog(int id) {
		 Dialog dialog = null;
		 switch (id) {
		 case 257:
			 dialog = CustomDialog.createProgressDialog(AirNotificationActivity.this, getString(R.string.dialog_loaddata));
			 dialog.show();
			 break;
		 default:
			 dialog = super.onCreateDialog(id);
			 break;
		 }
		 return dialog;
	}
		 
		 
		 @Override
			protected void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				// From the PDF screen, result code 1 reloads unless it carries isDelete false; a
				// missing extra counts as true.
				if(requestCode==REQUEST_CODE && resultCode==1){
					boolean isDelete = data.getBooleanExtra("isDelete", true);
					if(isDelete){
						loadData();
					}
				}
				// Result code 0 equals Activity.RESULT_CANCELED, so the list reloads both after a
				// successful publish and when the add screen is closed without publishing.
				if(requestCode==0 && resultCode==0){
					loadData();
				}
			}

		 /**
		  * Fetches the publishing password. Only Back acts on the reply, and a reply that parses
		  * to null leaves password unchanged.
		  */
		 private void PasswordData(){
				TNTHttpRequest do_getPassword = new TNTHttpRequest("/Version/GetAirNotificationPassword",null,
						new TNTHttpRequestCallBackListener() {
							@Override
							public void OperatingData(String result) {

							}
							@Override
							public void ErrorData(String result) {

							}
							@Override
							public void CacheBack(String result) {
								
							}
							@Override
							public void Back(String result) {
								AirNotificationPasswordModel model = JsonHelper.parseObject(result, AirNotificationPasswordModel.class);
								if(model!=null){
									password=model.AirNotificationPassword;
								}
							}

						},this,0);
				ThreadPoolUtils.execute(do_getPassword);
		 }
}
