/*
 * Shows the details of one uploaded file passed in through the Intent (name, path, upload time,
 * size in bytes and delete password), lets the user download it, and deletes it on the server
 * after a password check. onCreate reads the extras and formats the size, then initView fills the
 * labels and picks an icon from the file name. Download builds a URL from the first segment of the
 * path and an encoded name. Delete posts the file name and closes the screen only when the server
 * replies with the quoted string SUCCEED.
 */
package com.zalterio.airqualityly.activity.air;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterio.airqualityly.activity.BaseActivity;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.CustomToast;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.HttpDownLoadHelper;
import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.envds_jining_byly.R;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Pdf详情
 */
public class PdfFileDetailActivity extends BaseActivity implements View.OnClickListener
{
    private TextView notice_time_pdf, size_pdf;
    private TextView upload_time_pdf;
    private Button read_button, btn_back;
    private Button delete_button;
    private String fileName;
    private String uploadTime;
    private String fileSize;
    private String filePath;
    private String password;   //密码
    private ImageView imageFileTye;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.air_notification_pdf);
        Intent operatingIntent = getIntent();
        fileName = operatingIntent.getStringExtra("filename");
        filePath = operatingIntent.getStringExtra("filepath");
        uploadTime = operatingIntent.getStringExtra("time");
        // A missing size extra defaults to 0 bytes, which bytes2kb shows as "0.0KB".
        long size = operatingIntent.getLongExtra("size", 0);
        fileSize = bytes2kb(size);
        password = operatingIntent.getStringExtra("pwd");
        initView();
    }

    @Override
    public void initView()
    {
        super.initView();
        read_button = (Button) findViewById(R.id.read_button);
        btn_back = (Button) findViewById(R.id.btn_back);
        notice_time_pdf = (TextView) findViewById(R.id.notice_time_pdf);
        notice_time_pdf.setText(fileName);
        size_pdf = (TextView) findViewById(R.id.size_pdf);
        size_pdf.setText("文件大小：" + fileSize);
        upload_time_pdf = (TextView) findViewById(R.id.upload_time_pdf);
        upload_time_pdf.setText("上传时间：" + uploadTime);
        delete_button = (Button) findViewById(R.id.delete_button);

        imageFileTye = (ImageView) findViewById(R.id.image_pdf);
        // The icon is chosen by substring, not by extension, and the tests run in order. A name
        // containing "pdf" keeps the layout's image; otherwise the first match among doc, xls,
        // html, txt, jpg and png wins. So "a.docx" gets the doc icon and "a.jpeg" falls through to
        // file_white.
        if (!fileName.contains("pdf")) {
            if (fileName.contains("doc"))
            {
                imageFileTye.setImageResource(R.drawable.doc);
            }
            else if (fileName.contains("xls"))
            {
                imageFileTye.setImageResource(R.drawable.xls);
            }
            else if (fileName.contains("html"))
            {
                imageFileTye.setImageResource(R.drawable.html);
            }
            else if (fileName.contains("txt"))
            {
                imageFileTye.setImageResource(R.drawable.txt);
            }
            else if (fileName.contains("jpg"))
            {
                imageFileTye.setImageResource(R.drawable.jpg);
            }
            else if (fileName.contains("png"))
            {
                imageFileTye.setImageResource(R.drawable.png);
            }
            else
            {
                imageFileTye.setImageResource(R.drawable.file_white);
            }
        }
        read_button.setOnClickListener(this);
        delete_button.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    /**
     * Divides by 1024*1024 to two decimals, rounding up, and uses MB only when the result is above
     * 1, else KB. For 3145728 bytes the MB value is 3.0, giving "3.0MB". For 1536 bytes it is
     * 0.01, so KB is used and gives "1.5KB". Exactly 1048576 bytes gives 1.0, which is not above
     * 1, so the result is "1024.0KB".
     */
    public static String bytes2kb(long bytes)
    {

        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
            .floatValue();
        if (returnValue > 1)
            return (returnValue + "MB");
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
            .floatValue();
        return (returnValue + "KB");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.read_button:// 下载
                String server_url = MapApplication.systemSet.getString(
                    "server", MapApplication.HTTPSERVER);
                // Only the part before the last dot is URL-encoded, so the extension stays as it
                // is, and a name with no dot is encoded whole. The one-argument URLEncoder.encode
                // uses the platform default charset and turns spaces into '+', so "air report.pdf"
                // becomes "air+report.pdf".
                int dot = fileName.lastIndexOf('.');
                String file = dot < 0 ? URLEncoder.encode(fileName)
                        : URLEncoder.encode(fileName.substring(0, dot)) + fileName.substring(dot);
                // Keeps only the first segment of the stored path and appends the encoded name, so
                // "upload/x/a.pdf" gives "upload/a.pdf". A path starting with '/' has an empty
                // first segment and gives "/a.pdf", which is appended to the server address with
                // no separator added.
                String[] filess = filePath.split("\\/");
                String remoteFile = filess[0] + "/" + file;// 远程
                // The file is saved under "/JNHJ/" with its original, unencoded name.
                HttpDownLoadHelper httpDownLoader = new HttpDownLoadHelper(this, server_url +
                        remoteFile, "/JNHJ/", fileName);// 调用httpDownloader下载
                httpDownLoader.showDownloadDialog();
                break;
            case R.id.delete_button:
                deleteKeyEvent();
                break;
            default:
                break;
        }
    }

    /**
     * 删除
     */
    private void deleteKeyEvent()
    {
        // 定义输入密码界面
        View view = LayoutInflater.from(this).inflate(R.layout.custom_dialog_text, null);
        ((TextView) view.findViewById(R.id.message)).setText("需要验证密码才可删除。");
        final EditText txt_password = (EditText) view.findViewById(R.id.txt_password);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, 4);
        alertDialog.setView(view);
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String getpassword = txt_password.getText().toString();
                // The typed text must equal the "pwd" extra exactly; if that extra was missing,
                // equals(null) is false and deletion is always refused.
                if (!getpassword.equals(password))
                {
                    CustomToast.showMessageShort(PdfFileDetailActivity.this, "密码不正确");
                }
                else
                {
                    deleteData();
                }
            }
        });
        AlertDialog textDialog = alertDialog.create();
        textDialog.show();
    }

    private void deleteData()
    {
        DoHttpRequest do_getWryNameList = new DoHttpRequest(0,
            "/AirService/DelFileByFileName", PostData(),
            new DeleteBackListener(), this, new DoHttpRequest.OperatingDataListener()
            {

                // No parsing is done for this request; DeleteBackListener checks the reply string
                // itself.
                @Override
                public void callOperatingData(String result)
                {
                }

            }, null);
        ThreadPoolUtils.execute(do_getWryNameList);
    }

    private class DeleteBackListener implements DoHttpRequest.CallbackListener
    {

        @Override
        public void callBack(String result)
        {
            // Success is recognised only by the exact reply "SUCCEED" including its JSON quotes;
            // any other reply keeps the screen open with a failure toast.
            if (result.equals("\"SUCCEED\""))
            {
                CustomToast.showMessageLong(PdfFileDetailActivity.this, "删除成功");
                finish();
            }
            else
            {
                CustomToast.showMessageLong(PdfFileDetailActivity.this, "删除失败");
            }
        }

    }

    private List<BasicNameValuePair> PostData()
    {
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        // The server identifies the file to delete by its display name alone, sent as "fileName".
        postData.add(new BasicNameValuePair("fileName", fileName));
        return postData;
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog progressDialog;
        switch (id) {
            // Id 257 builds the loading progress dialog, and other ids go to the base Activity
            // handling.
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
}
