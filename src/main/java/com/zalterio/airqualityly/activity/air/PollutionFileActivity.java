/*
 * Shows a list of files held on the server and lets the user download, add or delete them.
 * loadData runs a request on the thread pool; Operating turns the JSON reply into the shared list
 * field, then CallBackListener's setData hides the loading dialog and binds the list to the
 * ListView. A tap builds a download URL from the chosen entry. A long press stores its name in
 * fileName and asks for the password that PasswordData fetched in onCreate; a matching entry calls
 * deleteData, whose reply decides a toast and a reload.
 */
package com.zalterio.airqualityly.activity.air;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterio.airqualityly.activity.BaseActivity;
import com.zalterio.airqualityly.adapter.air.PdfFileAdapter;
import com.zalterio.airqualityly.model.PdfFileModel;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.CustomToast;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.HttpDownLoadHelper;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.http.TNTHttpRequest;
import com.zalterio.airqualityly.util.http.TNTHttpRequestCallBackListener;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PollutionFileActivity extends BaseActivity implements View.OnClickListener,
	AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	private Button btn_back;
    private Button btn_refresh;
    private ListView mPlanList;
    private Button btn_add;
    private PdfFileAdapter pdfAdapter;
    /**
     * Filled by Operating from the server reply and read by setData and the item handlers; it
     * stays null until the first non-empty reply arrives.
     */
    private List<PdfFileModel> list;
    private static final int REQUEST_CODE = 1;
    /**
     * Set on long press and read later by PostDataForDel, so it holds the entry that was
     * long-pressed most recently.
     */
    private String fileName;
    /**
     * Starts empty and is replaced only when the password request succeeds; while it is empty
     * every delete attempt is refused and AddPdfFileActivity receives an empty extra.
     */
    private String password = "";
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pollution_file_city);
		btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_refresh = (Button) findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(this);
        mPlanList = (ListView) findViewById(R.id.plan_list);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        loadData();
        // The password fetch runs alongside the list load started just above; neither waits for
        // the other.
        PasswordData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so on first start the list is requested here as well,
		// and again whenever the activity returns to the foreground.
		loadData();
	}
    private void loadData() {  
    	// Dialog id 257 is built in onCreateDialog and removed in setData, so each load creates a
    	// fresh progress dialog.
    	showDialog(257);
    	DoHttpRequest do_getEnterpriseList=new DoHttpRequest(0,
    			"/AirService/GetDirAllPdfFile",null,new CallBackListener(),PollutionFileActivity.this,new Operating(),null);		
		ThreadPoolUtils.execute(do_getEnterpriseList);
    }
    private List<BasicNameValuePair> PostData() {  
    	 List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
    	 return postData;

    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, 
			int position, long id) {
		String name=list.get(position).File_Name;
		int dot=name.lastIndexOf('.');
		// Only the part before the last dot is URL-encoded, and plus signs become %20; for "a
		// b.pdf" the dot is at index 3, giving "a%20b" plus ".pdf". Names without a dot are
		// encoded whole.
		String file=dot<0?URLEncoder.encode(name).replaceAll("\\+", "%20"):URLEncoder.encode(name.substring(0,dot)).replaceAll("\\+", "%20")+name.substring(dot);
		// Keeps only the first segment of the stored path, so "Files/x/a b.pdf" becomes
		// "Files/a%20b.pdf".
		String path=list.get(position).File_Path.split("\\/")[0]+"/"+file;
		String server_url=MapApplication.systemSet.getString("server", MapApplication.HTTPSERVER);
		// Ensures exactly one slash between the server base and the relative path.
		if(!server_url.endsWith("/"))
			server_url+="/";
    	HttpDownLoadHelper httpDownLoader=new HttpDownLoadHelper(this, server_url+path, "/JNHJ/",list.get(position).File_Name);
    	httpDownLoader.showDownloadDialog();
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		fileName=list.get(position).File_Name;
		deleteKeyEvent();
		// Returning true consumes the long press so onItemClick does not also fire for it.
		return true;
	}
	private void setData() {
		removeDialog(257);
		// A null list, left by an empty or missing reply, keeps whatever adapter was bound before.
		if (list != null) {
			pdfAdapter = new PdfFileAdapter(this,list);
	        mPlanList.setAdapter(pdfAdapter);
	        mPlanList.setOnItemClickListener(this);
	        mPlanList.setOnItemLongClickListener(this);
		}
	}
    private class CallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			setData();
		}
    }
    private class Operating implements DoHttpRequest.OperatingDataListener{
		@Override
		public void callOperatingData(String result) {
			// A null or empty reply leaves list as it was, while "[]" replaces it with an empty
			// list so the view is cleared.
			if (result != null && !result.equals("") && !result.equals("[]")) {
				Type type = new TypeToken<List<PdfFileModel>>() {}.getType();
				list = JsonHelper.parseObject(result, type);
			} else if ("[]".equals(result)) {
				list = new ArrayList<PdfFileModel>();
			}
		}
    }
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_refresh:
			loadData();
			break;
		case R.id.btn_add:
			Intent intent = new Intent(this, AddPdfFileActivity.class);
			intent.putExtra("password", password);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the add button's startActivityForResult; result code 0 equals
		// Activity.RESULT_CANCELED, which is also what the child returns when it finishes without
		// calling setResult.
		if (requestCode == 0 && resultCode == 0) {
			loadData();
		}
	}
	//获取密码
	private void PasswordData() {  
    	TNTHttpRequest do_getPassword=new TNTHttpRequest("/AirService/GetPassWordForUpOrDel",null,new TNTHttpRequestCallBackListener() {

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
				// Overwrites the empty default; the other callbacks do nothing, so password stays
				// empty if this never runs.
				password = JsonHelper.parseObject(result, String.class);
			}
    	}, this, 0);
		ThreadPoolUtils.execute(do_getPassword);
    }
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 257:{
			dialog=CustomDialog.createProgressDialog(this, getString(R.string.dialog_loaddata));
			dialog.show();
			break;
		}
		default:
			dialog=super.onCreateDialog(id);
		}
		return dialog;
	}
	//删除数据
	private void deleteKeyEvent() {
		LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.custom_dialog_text, null);
        ((TextView)textEntryView.findViewById(R.id.message)).setText("需要验证密码才可删除。");
        final EditText txt_password = (EditText) textEntryView.findViewById(R.id.txt_password);
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setView(textEntryView);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String getpassword = txt_password.getText().toString();
				// An empty stored password rejects every entry, including an empty one.
				if ("".equals(password) || !getpassword.equals(password)) {
					CustomToast.showMessageShort(PollutionFileActivity.this, "密码不正确");
				}else {
					deleteData();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	//删除文件
    private void deleteData() {
    	DoHttpRequest do_getWryNameList=new DoHttpRequest(0,
    			"/AirService/DelFileByFileName",PostDataForDel(),
    			new DeleteBackListener(),PollutionFileActivity.this,new DoHttpRequest.OperatingDataListener() {
					@Override
					public void callOperatingData(String result) {
						
					}
				},null);		
		ThreadPoolUtils.execute(do_getWryNameList);
    }
    private List<BasicNameValuePair> PostDataForDel() {  
    	List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        // Sends the name saved by the last long press.
        postData.add(new BasicNameValuePair("fileName", fileName));
        return postData;
    }
    private class DeleteBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			// The reply must be the JSON string SUCCEED including its quotes; anything else shows
			// the failure toast and leaves the list unchanged.
			if (result.equals("\"SUCCEED\"")) {
				CustomToast.showMessageLong(PollutionFileActivity.this, "删除成功");
				loadData();
			}else {
				CustomToast.showMessageLong(PollutionFileActivity.this, "删除失败");
			}
		}
}
}
