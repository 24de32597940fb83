/*
 * Lets the user attach one file, shows its name, size and type icon, and uploads it to the server
 * after a password check and a server-side name check. The add button starts FileChooserActivity,
 * and onActivityResult stores the chosen path, name and size in fields that later steps read.
 * Submitting runs a fixed chain: first-character check, then the loadKeyEvent password dialog,
 * then loadData, which posts the name. CallBackListener then either asks whether to overwrite or
 * starts UploadAsyTask directly. A year/month stepper shows a month that cannot go past the
 * current system month.
 */
package com.zalterio.airqualityly.activity.air;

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

import com.zalterio.airqualityly.activity.BaseActivity;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.CustomToast;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.UploadFile;
import com.zalterio.envds_jining_byly.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * 用来提交应急预案附件的Activity
 */

public  class AddPdfFileActivity extends BaseActivity implements View.OnClickListener{
	private  Button btn_back ;
	private TextView top_title;
	private Button reduce_time;
	private Button add_time;
	private TextView time;
	private  Button add_button;
	private TextView txt_pdf;
	private TextView size_pdf;
	private  Button submit_button;
	private ImageView image_pdf;
	private TextView submitFileName;
	
	/**
	 * Set only by a successful chooser result. The submit button refuses to go further while it is
	 * false.
	 */
	private boolean isChoose = false;//是否选择了文件
	private String filePath="";//文件路径
	private String fileName="";//文件名称
	private double file_size;//文件大小
	private String FileType;//文件类型
	/**
	 * Intent extra key that onActivityResult reads the chosen file's path from.
	 */
	public static final String EXTRA_FILE_CHOOSER = "file_chooser";

	private static final int REQUEST_CODE = 1;
	/**
	 * Becomes 1 only after an upload returns HTTP 200. It is then sent back to the caller in the
	 * result Intent.
	 */
	private int isSuccess = 0;//是否提交成功 
	
	/**
	 * Dialog ids. They are passed to showDialog and removeDialog and are mapped to progress
	 * messages in onCreateDialog.
	 */
	private static final int CHECKFILE = 0;
	private static final int UPLOADFILE = 1;
	/**
	 * Receives the raw response text from the data listener in loadData.
	 */
	private String isExit = null;
	/**
	 * Password supplied by the starting Intent. loadKeyEvent compares what the user types against
	 * it.
	 */
	private String password = "";
	/**
	 * The year and month being displayed; system_year and system_month hold the current date as
	 * the upper limit.
	 */
	int year,month;
	int system_year,system_month;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_notice_add_activity);
		password = getIntent().getStringExtra("password");
		initView();
	}
	/**
	 * 控件实例化
	 */
	@Override
	public void initView() {
		super.initView();
		
		btn_back = (Button) findViewById(R.id.btn_back);
		top_title=(TextView) findViewById(R.id.top_title);
		top_title.setText("大气重污染天气应急预案");
		reduce_time=(Button) findViewById(R.id.reduce_time_button);
		time=(TextView) findViewById(R.id.time);
		add_time=(Button) findViewById(R.id.add_time_button);
		add_button = (Button) findViewById(R.id.add_button);
		txt_pdf = (TextView) findViewById(R.id.txt_pdf);
		txt_pdf.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		submit_button = (Button) findViewById(R.id.submit_button);
		image_pdf = (ImageView)findViewById(R.id.image_pdf);
		size_pdf = (TextView) findViewById(R.id.size_pdf);
		submitFileName = (TextView) findViewById(R.id.submit_file_name);
		
		txt_pdf.setOnClickListener(this);
		reduce_time.setOnClickListener(this);
		add_time.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		add_button.setOnClickListener(this);
		submit_button.setOnClickListener(this);
		// Must run after time is bound, because getData writes the initial month label into it.
		getData();
		image_pdf.setVisibility(View.INVISIBLE);

	}
	/**
	 * 按钮监听器
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.reduce_time_button:
			// Stepping back from month 1 wraps to month 12 of the previous year. There is no lower
			// limit.
			month--;
			if(month==0){
				year--;
				month=12;
			}
			// Months below 10 get a leading zero, so month 3 is shown as 03.
			time.setText(new StringBuilder().append(year)
					.append("年").append(month>9?month:"0"+month)
					.append("月").toString());
			break;
		case R.id.add_time_button:
			// In the current year the month only moves forward up to system_month. In an earlier
			// year it moves forward freely, and 13 rolls over to 1 of the next year. The first
			// check runs before the year can change, so one click moves at most one month.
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
			time.setText(new StringBuilder().append(year)
					.append("年").append(month>9?month:"0"+month)
					.append("月").toString());
			break;
		case R.id.txt_pdf:
			File file = new File(filePath);
			if (file != null && file.exists()) {
				openFile(file);
			}
			break;
		case R.id.add_button:
			// Compares against the literal value of Environment.MEDIA_MOUNTED, so the chooser
			// opens only when external storage is mounted.
			if (Environment.getExternalStorageState().equals("mounted")){
				Intent fileChooserIntent = new Intent(AddPdfFileActivity.this, FileChooserActivity.class);
                startActivityForResult(fileChooserIntent, REQUEST_CODE);
			}else{
				Toast.makeText(AddPdfFileActivity.this, "请先挂载SD卡", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.submit_button:
			if(!isChoose){
				Toast.makeText(AddPdfFileActivity.this, "请先添加附件", Toast.LENGTH_SHORT).show();
			}else{
				if(isChoose){
					if(fileName.substring(0,1).matches("^[a-zA-Z0-9\\u4e00-\\u9fa5]+$")){				
						loadKeyEvent();
					}else{
						CustomToast.showMessageLong(this, "文件名必须以字母、数字、汉字开头，请修改文件名。。。");
					}
				}
			}
			break;
		
		}
	}
	/**
	 * 获取系统时间相关信息
	 */
	private void getData() {
		Calendar c = Calendar.getInstance();
		system_year = c.get(Calendar.YEAR);
		system_month = c.get(Calendar.MONTH) + 1;
		year = system_year;
		month = system_month;
		time.setText(new StringBuilder().append(year)
				.append("年").append(month > 9 ? month : "0" + month)
				.append("月").toString());	
	}
	
	/**
	 * 选择文件之后回调
	 */
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A cancelled chooser changes nothing, so any earlier selection stays in place.
	    if(resultCode == RESULT_CANCELED){
	    	
	    }else if(resultCode == RESULT_OK && requestCode == REQUEST_CODE){
	    	 isChoose = true;
	    	 // If the size extra is missing, the previous file_size is kept.
	    	 file_size = data.getDoubleExtra("size",file_size);
	    	 size_pdf.setText("文件大小:" + String.valueOf(file_size)+ "MB");
	    	 filePath = data.getStringExtra(EXTRA_FILE_CHOOSER);
	    	 // The name is the last '/'-separated segment, so "/sdcard/docs/plan.pdf" gives
	    	 // "plan.pdf" and FileType "pdf". A name without a dot makes lastIndexOf return -1, so
	    	 // the whole name becomes FileType.
	    	 fileName = filePath.split("\\/")[(filePath.split("\\/").length)-1];
	    	 FileType = fileName.substring(fileName.lastIndexOf(".")+1);
	    	 // The matching uses contains, so "docx" takes the doc icon and "xlsx" the xls icon. A
	    	 // pdf leaves the ImageView with whatever image the layout already set.
	    	 if(FileType.contains("pdf")){
	    	 }else{
	    		 if(FileType.contains("doc")){
	 	    		 image_pdf.setImageResource(R.drawable.doc);
	 	    	 }else if(FileType.contains("xls")){
	 	    		 image_pdf.setImageResource(R.drawable.xls);
	 	    	 }else if(FileType.contains("html")){
	 	    		 image_pdf.setImageResource(R.drawable.html);
	 	    	 }else if(FileType.contains("txt")){
	 	    		 image_pdf.setImageResource(R.drawable.txt);
	 	    	 }else if(FileType.contains("jpg")){
	 	    		 image_pdf.setImageResource(R.drawable.jpg);
	 	    	 }else if(FileType.contains("png")){
	 	    		 image_pdf.setImageResource(R.drawable.png);
	 	    	 }else{
	 	    		 image_pdf.setImageResource(R.drawable.file_white);
	 	    	 }
	    	 }
	    	 submitFileName.setVisibility(View.VISIBLE);
	    	 submitFileName.setText(fileName);
	    	 txt_pdf.setText(filePath);
	    	 image_pdf.setVisibility(View.VISIBLE);
	    	 if(filePath == null){
	    		 Toast.makeText(AddPdfFileActivity.this, "加载文件失败", Toast.LENGTH_SHORT).show();
	    	 }
		}
	}
	/**
	 * 跳转到文件视图界面
	 * @param f
	 */
	private void openFile(File f) {
		Intent intent = new Intent();
		// Opens the file in any external viewer that accepts ACTION_VIEW for this URI and MIME
		// type.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		//设置intent的Action属性
		intent.setAction(Intent.ACTION_VIEW);
		//获取文件file的MIME类型
		String type = getMIMEType(f);
		//设置intent的data和Type属性
		intent.setDataAndType(Uri.fromFile(f), type);
		//跳转
		startActivity(intent);
	}
	/** 根据文件后缀名获得对应的MIME类型 */
	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		/** 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase(Locale.CHINA);
		/** 按扩展名的类型决定MIME */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg")
				|| end.equals("wav")) {
			type = "audio/*";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video/*";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg")
				|| end.equals("bmp")) {
			type = "image/*";
		} else if (end.equals("pdf")) {
			type = "application/pdf";
		} else {
			type = "*/*";
		}
		return type;
	}
	
	/**
	 * Builds a new progress dialog for each id. The callers call removeDialog, so the next
	 * showDialog with the same id builds the dialog again.
	 */
	protected Dialog onCreateDialog(int id) {
		if (id == 1)
			return CustomDialog.createProgressDialog(this, "正在上传文件...");
		else if (id == 0) {
			return CustomDialog.createProgressDialog(this, "正在检查文件...");
		}
		return super.onCreateDialog(id);

	}

	/**
	 * 检查文件是否存在
	 */
	private void loadData() {
		// The checking dialog stays up until CallBackListener removes it. The request itself runs
		// through ThreadPoolUtils, not on the UI thread.
		showDialog(CHECKFILE);
		DoHttpRequest	do_getWryNameList = new DoHttpRequest(
				0,
				"/AirService/UpLoadFileToServer",
				PostData(), new CallBackListener(),
				AddPdfFileActivity.this,
				new DoHttpRequest.OperatingDataListener() {
					@Override
					public void callOperatingData(String result) {
						isExit = result;
					}
				},
				null);
		ThreadPoolUtils.execute(do_getWryNameList);
	
		}

	/**
	 * The request body holds a single fileName pair, taken from the name chosen in
	 * onActivityResult.
	 */
	private List<BasicNameValuePair> PostData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("fileName", fileName));
	
		return postData;
	}

	/**
	 * 判断文件是否存在的回调函数
	 */
	private class CallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			removeDialog(CHECKFILE);

			// A response equal to the quoted literal "EXIT" means the name is already taken. The
			// user must confirm before uploading, and Cancel only closes the prompt. Any other
			// response starts the upload straight away.
			if (result.equals("\"EXIT\"")) {
				CustomDialog.createOKCancelDialog(
						AddPdfFileActivity.this,
						"该文件已存在，确定要覆盖吗？",
						"友情提示：", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								UploadAsyTask	uploadAsyTask = new UploadAsyTask();
								uploadAsyTask.execute();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
			} else {
				UploadAsyTask	uploadAsyTask = new UploadAsyTask();
				uploadAsyTask.execute();
			}
		}
	}
	
	/**
	 * 在后台进行上传文件操作
	 */
	private class UploadAsyTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the upload dialog is already visible
			// during the transfer.
			showDialog(UPLOADFILE);
		}
		@Override
		protected String doInBackground(String... params) {
			UploadFile imgUploadFile = new UploadFile();
			File file = new File(filePath);
			String isSuccessful = "0";
			if(file != null && file.exists()){
		    	 // The name is recomputed from filePath here, so the file name sent is the path's
		    	 // last segment even if fileName was changed.
		    	 fileName = filePath.split("\\/")[(filePath.split("\\/").length)-1];
		    	 // The base URL is the "server" entry in MapApplication.systemSet, or
		    	 // MapApplication.HTTPSERVER when that entry is missing.
		    	 String server_url = MapApplication.systemSet.getString("server", MapApplication.HTTPSERVER);		    	
		    	 int status = imgUploadFile.uploadFile(server_url + "/NotificationFileSave.aspx", fileName,file.getAbsolutePath());
		    	 // Only HTTP status 200 counts as success. Any other status, or a file that no
		    	 // longer exists, returns "0".
		    	 if(status == 200){
		    		isSuccessful = "1";
		    	 }else{
		    		 isSuccessful = "0";
		    	 }
		    }else{
		    	isSuccessful = "0";
		    }				
			return isSuccessful;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure the screen stays open so the user can try again. On success the caller
			// gets result code RESULT_CANCELED with the extra isSuccess set to 1, and the activity
			// finishes.
			if(result.equals("0")){
				removeDialog(UPLOADFILE);
				Toast.makeText(AddPdfFileActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
			}else {
				removeDialog(UPLOADFILE);
				Toast.makeText(AddPdfFileActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				isSuccess = 1;
				Intent intent = new Intent();
				intent.putExtra("isSuccess", isSuccess);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}	
	}
	/**
	 * 弹出密码验证框
	 */
	private void loadKeyEvent(){
		View layout =LayoutInflater.from(AddPdfFileActivity.this).inflate(
				R.layout.custom_dialog_text, null);
		TextView message = (TextView) layout
				.findViewById(R.id.message);
		message.setText("需要验证密码才可提交。");
		final EditText txt_password = (EditText) layout
				.findViewById(R.id.txt_password);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AddPdfFileActivity.this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setView(layout);
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						String getpassword = txt_password
								.getText().toString();
						// An empty stored password, or an entry that differs from it, shows an
						// error and the dialog closes. Only an exact match goes on to loadData. A
						// null stored password is also rejected, because both equals calls return
						// false.
						if ("".equals(password) || !getpassword.equals(password)) {
							CustomToast.showMessageShort(AddPdfFileActivity.this, "密码不正确");
						} else {
							loadData();
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
