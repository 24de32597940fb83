/*
 * Shows the details of one air-quality notice and lets the user download its file or delete it
 * after a password check. onCreate reads the notice GUID, password and title suffix from the
 * launching Intent, then loadData posts the GUID to the server on the thread pool. The reply is
 * parsed into the model field, which the callback then uses to fill the title, size and upload
 * time. A delete request ends the screen by returning an isDelete flag to the caller under
 * RESULT_CODE.
 */
package com.zalterio.airqualityly.activity.air;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalterio.airqualityly.model.NotificationModel;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.CustomToast;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.HttpDownLoadHelper;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * 空气质量-通知公告
 */
public class AirNotificationPdfActivity extends Activity implements View.OnClickListener {
    /**
     * Result code passed to setResult when the screen closes after a delete request, paired with
     * the boolean isDelete extra.
     */
    public static final int RESULT_CODE = 1;

    private String pageflag = "";
    /**
     * Set only when the delete reply is a positive count, and returned to the caller so it can
     * tell whether the notice is gone.
     */
    private boolean isDelete = false;
    /**
     * Password required for deletion; an empty value means deletion is always refused.
     */
    private String password = "";

    private TextView notice_time_pdf, size_pdf;
    private TextView upload_time_pdf;
    private Button read_button, btn_back;
    private Button delete_button;
    private String fileName_true = "";
    private String GUID;
    /**
     * Filled by the parse listener in loadData and null until the server reply arrives; both the
     * load callback and the download button read it.
     */
    private NotificationModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.air_notification_pdf);

        Intent operatingIntent = getIntent();
        password = operatingIntent.getStringExtra("password");
        GUID = operatingIntent.getStringExtra("GUID");
        pageflag = operatingIntent.getStringExtra("pageflag");
        fileName_true = operatingIntent.getStringExtra("fileName_true");

        read_button = (Button) findViewById(R.id.read_button);
        btn_back = (Button) findViewById(R.id.btn_back);
        notice_time_pdf = (TextView) findViewById(R.id.notice_time_pdf);
        size_pdf = (TextView) findViewById(R.id.size_pdf);
        upload_time_pdf = (TextView) findViewById(R.id.upload_time_pdf);
        delete_button = (Button) findViewById(R.id.delete_button);

        read_button.setOnClickListener(this);
        delete_button.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        // Starts the server request only after all views are bound, since its callback writes into
        // the TextViews.
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.read_button://下载
                String remoteFile = model.C4531_PATH;//远程
                // The saved file is named after the displayed title plus ".pdf", that is
                // C4531_MONTH followed by the fileName_true extra.
                String localFile = notice_time_pdf.getText().toString() + ".pdf";
                String server_url = MapApplication.systemSet.getString("server", MapApplication.HTTPSERVER);
                // The remote address is the stored "server" setting (falling back to
                // MapApplication.HTTPSERVER) plus "/upload/" and the model's C4531_PATH, and the
                // file is saved under "/LYHJ/".
                HttpDownLoadHelper httpDownLoader = new HttpDownLoadHelper(this, server_url + "/upload/" + remoteFile, "/LYHJ/", localFile);// 调用httpDownloader下载
                httpDownLoader.showDownloadDialog();
                break;
            case R.id.delete_button:
                deleteKeyEvent();
                break;
            default:
                break;
        }
    }

    private void loadData() {
        // onCreateDialog builds id 257 as the loading progress dialog, and CallBackListener
        // removes it again.
        showDialog(257);
        DoHttpRequest do_getWryNameList = new DoHttpRequest(0,
                "/AirService/GetAirNotifacationModel", PostData(),
                new CallBackListener(), this,
                new DoHttpRequest.OperatingDataListener() {

                    @Override
                    public void callOperatingData(String result) {
                        Type typeToken = new TypeToken<NotificationModel>() {
                        }.getType();
                        // Parses the JSON reply into a single NotificationModel; this is where
                        // model gets its value.
                        model = JsonHelper.parseObject(result, typeToken);
                    }

                }, null);
        ThreadPoolUtils.execute(do_getWryNameList);
    }

    /**
     * Runs after the load request, closes the progress dialog and fills the labels from model, so
     * it depends on the parse listener having already set that field.
     */
    private class CallBackListener implements DoHttpRequest.CallbackListener {

        @Override
        public void callBack(String result) {
            removeDialog(257);
            notice_time_pdf.setText(model.C4531_MONTH + fileName_true);
            size_pdf.setText("文件大小：" + model.C4531_SIZE);

            // The label is part of the pattern; characters other than ASCII letters are copied
            // unchanged, so the output is the label followed by the formatted date and time.
            SimpleDateFormat sdf = new SimpleDateFormat("上传时间：yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            String time = sdf.format(model.C4531_TIME);
            upload_time_pdf.setText(time);
        }
    }

    private void deleteData() {
        DoHttpRequest do_getWryNameList = new DoHttpRequest(0,
                "/AirService/DeleteAirNotifacation", PostData(),
                new DeleteBackListener(), this,
                new DoHttpRequest.OperatingDataListener() {
                    @Override
                    public void callOperatingData(String result) {
                        // The reply is read as a count of deleted records; a non-numeric reply
                        // makes Integer.valueOf throw NumberFormatException.
                        int num = Integer.valueOf(result);
                        if (num > 0) {
                            isDelete = true;
                        } else {
                            CustomToast.showMessageShort(AirNotificationPdfActivity.this,
                                    "删除失败。");
                        }
                    }

                }, null);
        ThreadPoolUtils.execute(do_getWryNameList);
    }

    private class DeleteBackListener implements DoHttpRequest.CallbackListener {

        @Override
        public void callBack(String result) {
            // Runs whether or not the delete succeeded; the caller reads isDelete to decide, and
            // the screen closes either way.
            Intent intent = new Intent();
            intent.putExtra("isDelete", isDelete);
            setResult(RESULT_CODE, intent);
            finish();
        }

    }

    private List<BasicNameValuePair> PostData() {
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        // The load and delete requests both send only the notice GUID, under the key "guid".
        postData.add(new BasicNameValuePair("guid", GUID));
        return postData;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog progressDialog;
        switch (id) {
            case 257:
                progressDialog = CustomDialog.createProgressDialog(this,
                        getString(R.string.dialog_loaddata));
                progressDialog.show();
                break;
            default:
                progressDialog = super.onCreateDialog(id);
                break;
        }
        return progressDialog;
    }

    /**
     * 删除
     */
    private void deleteKeyEvent() {
        //定义输入密码界面
        View view = LayoutInflater.from(this).inflate(
                R.layout.custom_dialog_text, null);
        ((TextView) view.findViewById(R.id.message)).setText("需要验证密码才可删除。");
        final EditText txt_password = (EditText) view.findViewById(R.id.txt_password);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, 4);
        alertDialog.setView(view);
        alertDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String getpassword = txt_password.getText().toString();
                        // Deletion goes ahead only if a non-empty stored password exactly matches
                        // the typed text; an empty stored password always fails.
                        if ("".equals(password) || !getpassword.equals(password)) {
                            CustomToast.showMessageShort(AirNotificationPdfActivity.this, "密码不正确");
                        } else {
                            deleteData();
                        }
                    }
                });
        AlertDialog textDialog = alertDialog.create();
        textDialog.show();
    }
}
