/*
 * Lets a user attach a local file to a monthly air-quality bulletin for the city or province and
 * publish it after a password check. The month stepper, the file chooser result and the pageflag
 * and password extras fill shared fields. Submitting opens a password dialog. loadData then asks
 * the server whether the chosen month already has a bulletin, and CallBackListener starts
 * UploadAsyTask only when it does not. The task uploads the file, fills the shared model, posts it
 * as JSON, and on success hands isSuccess back to the caller and closes.
 */
package com.zalterio.airqualityly.activity.air;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterio.airqualityly.model.NotificationModel;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.CustomToast;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.airqualityly.util.SyncHttp;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.UploadFile;
import com.zalterio.envds_jining_byly.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;

/**
 * Every button is routed through the single onClick switch, keyed on view id.
 */
public class AirAddNotificationActivity extends Activity implements View.OnClickListener {
private TextView txt_pdf,size_pdf;
private Button reduce_time,add_time,add_button,btn_back,submit_button;
private TextView time,top_title;
/**
 * Set only when the file chooser returns a non-null path; submit is refused while it is false.
 */
private boolean isChoose=false;
/**
 * system_year and system_month hold the current year and 1-based month and cap the stepper; year
 * and month hold the month shown in the time label.
 */
int system_month,system_year,year,month;
/**
 * "city" selects city wording and type code "1"; any other value, including "province", sends type
 * "0".
 */
private String pageflag = "";
private ImageView image_pdf;

private String filePath="";//文件路径
/**
 * Size in MB as reported by the chooser; it keeps its old value when the chooser sends none.
 */
private double file_size;
/**
 * Server-side name, built from a timestamp plus the original extension just before upload.
 */
private String fileName="";
private int isSuccess = 0;//全局变量记录是否发布公告，用于前页面更新数据
/**
 * One instance, reused for each submission and overwritten field by field in doInBackground.
 */
private NotificationModel model=new NotificationModel();
/**
 * Dialog ids for onCreateDialog: CHECKFILE while the month is checked, UPLOADFILE during the
 * upload.
 */
private static final int CHECKFILE=0;
private static final int UPLOADFILE=1;
/**
 * Server count of bulletins for the chosen month; -1 until a check answers, and any value above
 * zero blocks the upload.
 */
private int isExit=-1;
private String password="";//标识密码

/**
 * Intent extra key under which onActivityResult reads the chosen file's path.
 */
public static final String EXTRA_FILE_CHOOSER = "file_chooser";
//用于标识返回的结果
private static final int REQUEST_CODE=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.air_notice_add_activity);	
	Intent intent=getIntent();
	// Both extras come from the list screen; the password typed in the dialog must match this one.
	password=intent.getStringExtra("password");//跳转密码
	pageflag=intent.getStringExtra("pageflag");
	btn_back=(Button)findViewById(R.id.btn_back);
	top_title=(TextView)findViewById(R.id.top_title);
	reduce_time=(Button)findViewById(R.id.reduce_time_button);
	time=(TextView)findViewById(R.id.time);
	add_time=(Button)findViewById(R.id.add_time_button);
	add_button=(Button)findViewById(R.id.add_button);
	txt_pdf=(TextView)findViewById(R.id.txt_pdf);
	// 下划线
	txt_pdf.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	submit_button=(Button)findViewById(R.id.submit_button);
	image_pdf=(ImageView)findViewById(R.id.image_pdf);
	size_pdf=(TextView)findViewById(R.id.size_pdf);
	txt_pdf.setOnClickListener(this);
	reduce_time.setOnClickListener(this);
	add_time.setOnClickListener(this);
	btn_back.setOnClickListener(this);
	add_button.setOnClickListener(this);
	submit_button.setOnClickListener(this);
	// The title depends on pageflag; any other value keeps the layout's title.
	if(pageflag.equals("city")){
		top_title.setText("添加全市环境空气质量通报");
	}else if(pageflag.equals("province")){
		top_title.setText("添加全省环境空气质量通报");
	}
	// Starts the selected month at the current month before any stepping.
	getData();
	// The attachment icon stays hidden until a file is chosen.
	image_pdf.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
	switch(v.getId()){
	case R.id.btn_back:
		finish();
		break;
	// Stepping back has no lower bound; from month 1 it wraps to month 12 of the previous year.
	case R.id.reduce_time_button:
		month--;
		if(month==0){
			year--;
			month=12;
		}
		// The label is year, 年, a two-digit month and 月, so month 3 shows as 03; this exact text
		// is sent to the server as the bulletin month.
		time.setText(year+"年"+(month>9?month:"0"+month)+"月");
		break;
	// Never moves past the current month. In the current year it stops at system_month; in an
	// earlier year it advances and wraps month 12 to month 1. The two ifs exclude each other,
	// because the first needs year equal to system_year.
	case R.id.add_time_button:
		if(year==system_year&&month<system_month){
			month++;
		}
		if(year<system_year){
			month++;
			if(month==13){
				month=1;
				year++;
			}
		}
		time.setText(year+"年"+(month>9?month:"0"+month)+"月");
		break;
	case R.id.txt_pdf:
		// With no file chosen, filePath is empty, the File does not exist and nothing opens.
		File file = new File(filePath);
		if (file == null || !file.exists())return;
		//加载数据
		openFile(file);
		break;
	case R.id.add_button:
		// The chooser is started only when external storage is mounted.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent fileChooserIntent = new Intent(
					AirAddNotificationActivity.this, FileChooserActivity.class);
			startActivityForResult(fileChooserIntent, REQUEST_CODE);

		} else {
			Toast.makeText(AirAddNotificationActivity.this, "请先挂载SD卡",
					Toast.LENGTH_SHORT).show();
		}
		break;
	case R.id.submit_button:
		if(!isChoose){
			Toast.makeText(this, "请先添加附件", Toast.LENGTH_SHORT).show();
		}else {
			// Publishing starts from the password dialog; the server calls follow only after a
			// matching entry.
			if(isChoose){//验证密码可提交
				loadKeyEvent();
			}
		}
		break;
	}
    }

/**
 * Calendar.MONTH is 0-based, hence the +1 to get the 1-based month the stepper uses.
 */
private void getData() {
	Calendar calendar=Calendar.getInstance();
	system_year=calendar.get(Calendar.YEAR);
	system_month=calendar.get(Calendar.MONTH)+1;
	year=system_year;
	month=system_month;
	time.setText(year+"年"+(month>9?month:"0"+month)+"月");
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled choice leaves the previous selection untouched.
    if(resultCode == RESULT_CANCELED){

    } else if(resultCode == RESULT_OK) {
        if (requestCode == REQUEST_CODE) {
        	isChoose=true;
        	// Falls back to the current file_size when the chooser sends no size.
        	file_size=data.getDoubleExtra("size", file_size);
        	size_pdf.setText("文件大小:"+String.valueOf(file_size)+"MB");
            filePath = data.getStringExtra(EXTRA_FILE_CHOOSER);
            txt_pdf.setText(filePath);
            image_pdf.setVisibility(View.VISIBLE);
            // A null path undoes the selection, so submit is refused again.
            if (filePath == null) {
            	filePath="";
            	isChoose=false;
            	Toast.makeText(AirAddNotificationActivity.this, "加载文件失败",
    					Toast.LENGTH_SHORT).show();
            }
            
        }
    }
}


//打开文件
private void openFile(File f)
{
	// Views the file in another app; the type from getMIMEType decides which apps are offered.
	Intent intent = new Intent();
	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	intent.setAction(Intent.ACTION_VIEW);
	String type = getMIMEType(f);
	intent.setDataAndType(Uri.fromFile(f), type);
	startActivity(intent);
}


private String getMIMEType(File f)
{
	String type="";
	String fName=f.getName();
	/* 取得扩展名 */
	String end=fName.substring(fName.lastIndexOf(".")+1,fName.length()).toLowerCase(Locale.CHINA);
	/* 依扩展名的类型决定MimeType */
	if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")||
			end.equals("xmf")||end.equals("ogg")||end.equals("wav")){
		type = "audio/*";
	}else if(end.equals("3gp")||end.equals("mp4")){
		type = "video/*";
	}else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||
			end.equals("jpeg")||end.equals("bmp")){
		type = "image/*";
	}else if (end.equals("pdf")) {
		type = "application/pdf";
	}
	else{
		//如果无法直接打开，就跳出软件列表给用户选择
		type = "*/*";
	}
	return type;
}


/**
 * Runs on the upload task's background thread. Posts the model as JSON to the host from saved
 * settings (key "http") or the built-in default. It reads the reply as an integer count: above
 * zero gives "1", while zero, a negative or non-numeric reply, or any exception gives "0".
 */
private String submmitData(NotificationModel model){
	String json = JsonHelper.toJson(model);
	String s="";
	SyncHttp syncHttp = new SyncHttp();
	try {
		String ServerUrl;
		if(MapApplication.isSystemSet)
		{
			ServerUrl = MapApplication.systemSet.getString("http",Constant.SERVICE_HTTP);
		}
		else
		{
			ServerUrl = Constant.SERVICE_HTTP;
		}
		String retStr =	 syncHttp.httpPost(ServerUrl + "/AirService/AddAirNotifacation", json);
		int reCount = Integer.parseInt(retStr);
		if (reCount > 0) {
		s = "1";
		} else {
		s = "0";
		}
	}catch (Exception ex) {
		ex.printStackTrace();	
		s = "0";
	}
	return s;
}

@Override
protected Dialog onCreateDialog(int id) {
	// These ids match the showDialog and removeDialog calls in loadData, CallBackListener and
	// UploadAsyTask.
	if (id ==UPLOADFILE) {
		return CustomDialog.createProgressDialog(this, "正在上传文件...");
	}
	else if (id == CHECKFILE) {
		return CustomDialog.createProgressDialog(this, "正在检查文件...");
	}
	return super.onCreateDialog(id);

}
//加载数据
private void loadData(){
	// The month check comes before the upload: the operating-data listener stores the server's
	// answer in isExit, which CallBackListener then reads.
	showDialog(CHECKFILE);
	DoHttpRequest do_getWryNameList = new DoHttpRequest(
			0, "/AirService/IsExitOfMonth",
			PostData(), new CallBackListener(), AirAddNotificationActivity.this,
			new DoHttpRequest.OperatingDataListener() {
				@Override
				public void callOperatingData(String result) {
					isExit=Integer.valueOf(result);
				}
			}, null);
	ThreadPoolUtils.execute(do_getWryNameList);
}

/**
 * Closes the check dialog, then stops with a toast if the month already has a bulletin; otherwise
 * it starts the upload.
 */
private class CallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			removeDialog(CHECKFILE);
			if(isExit>0){
				Toast.makeText(AirAddNotificationActivity.this, "该月通报已存在",
						Toast.LENGTH_SHORT).show();
				return;
			}
			UploadAsyTask uploadAsyTask=new UploadAsyTask();
			uploadAsyTask.execute();
		}
	};

/**
 * Sends the same month label and city/province code the bulletin is stored with, so the check
 * matches what would be submitted.
 */
private List<BasicNameValuePair> PostData() {
	List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();//时间
	nameValuePairs.add(new BasicNameValuePair("month", time.getText().toString()));
	nameValuePairs.add(new BasicNameValuePair("type", (pageflag.equals("city")?"1":"0")));
	return nameValuePairs;
}

/**
 * The positive button proceeds only when the password received from the list screen is non-empty
 * and equals the entry, so an empty one rejects every input.
 */
private void loadKeyEvent() {
	//获取AlertDialog的视图对象，并加载自定义布局
	View view = LayoutInflater.from(this).inflate(R.layout.custom_dialog_text, null);
	TextView message = (TextView) view.findViewById(R.id.message);//获得控件
	message.setText("需要验证密码才可提交。");
	final EditText txt_password = (EditText) view.findViewById(R.id.txt_password);

	AlertDialog.Builder builder = new AlertDialog.Builder(this, 0x00000004);
	builder.setView(view);
	builder.setNegativeButton("取消",new  DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	});
	builder.setPositiveButton("确定",new  DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String getpassword=txt_password.getText().toString();
			if(!"".equals(password)&&getpassword.equals(password)){
				loadData();
			}else{
				CustomToast.showMessageShort(AirAddNotificationActivity.this, "密码不正确");
			}
		}
	});
	AlertDialog dialog = builder.create();
	dialog.show();//显示dialog
}
/**上传附件并提交通报的线程*/
private class UploadAsyTask extends AsyncTask< String, String, String>{
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Shown on the UI thread before doInBackground; onPostExecute removes it on both outcomes.
		showDialog(UPLOADFILE);
	}
	@Override
	protected String doInBackground(String... params) {
		UploadFile imgUploadFile = new UploadFile();
		File file = new File(filePath);
		String s="";
		// A file removed after it was chosen yields "0" without contacting the server.
		if (file == null || !file.exists()){
			s="0";
		}
		else{
			SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMdd_hhmmssSSS",Locale.CHINA); 
			Date date = new Date();
			// The server name is the formatted timestamp plus the original extension with its dot,
			// so a path ending in report.pdf becomes that timestamp followed by .pdf.
			fileName=simpleDateFormat.format(date)+filePath.substring(filePath.lastIndexOf("."));//文件名
			String server_url=MapApplication.systemSet.getString("server", MapApplication.HTTPSERVER);
			// The upload host comes from the "server" setting, defaulting to
			// MapApplication.HTTPSERVER.
			int resp_code=imgUploadFile.uploadFile( server_url+"/NotificationFileSave.aspx",fileName , file.getAbsolutePath());
			// The display name is the last path segment minus its final extension:
			// /sdcard/docs/report.v2.pdf gives report.v2.
			String fileName_true=filePath.split("\\/")[(filePath.split("\\/").length)-1].replaceAll("\\.[^.]*$", "");
			// Only a 200 reply leads to the record post; the record points at the uploaded name
			// through C4531_PATH.
			if (resp_code == 200) {
				model.C4531_GUID=UUID.randomUUID().toString();
				model.C4531_PATH=fileName;//文件返回地址
				model.C4531_IMEI="";
				model.C4531_TYPE=(pageflag.equals("city")?"1":"0");//通报类型
				model.C4531_SIZE=String.valueOf(file_size)+"MB";//文件大小
				model.C4531_NAME=fileName_true;//文件名称（无后缀）
				model.C4531_MONTH=time.getText().toString();//通报月份
				s=submmitData(model);
			}else{
				s="0";
			}
		}
		return s;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Any result other than "0" counts as success.
		if(result.equals("0")){
			removeDialog(UPLOADFILE);
			Toast.makeText(AirAddNotificationActivity.this, "提交失败",
					Toast.LENGTH_SHORT).show();
		}else{
			removeDialog(UPLOADFILE);
			Toast.makeText(AirAddNotificationActivity.this, "提交成功",
					Toast.LENGTH_SHORT).show();
			isSuccess=1;
			Intent intent=new Intent();
			intent.putExtra("isSuccess", isSuccess);
			// Result code 0 is what the list screen checks before it reloads.
			setResult(0, intent);
			finish();
		}
		
	}
}

}
