/*
 * Downloads a new app package over HTTP with a cancellable progress dialog, then opens the system
 * installer on it. showDownloadDialog builds the dialog and starts downloadApkThread, which saves
 * the response under UtilTool.APK_DOWNLOAD_PATH with the name made in the constructor. The thread
 * shares progress with mHandler through a field and posts DOWNLOAD and DOWNLOAD_FINISH messages.
 * On DOWNLOAD_FINISH mHandler calls installApk, which rebuilds the same path and name.
 */
package com.zalterio.airqualityly.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.zalterio.airqualityly.view.NumberProgressBar;
import com.zalterio.envds_jining_byly.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateDataManager {

	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;

	/* 是否取消更新 */
	private boolean cancelUpdate = false;

	private Context mContext;
	// 文件下载路径
	private String apkUrl;
	private NumberProgressBar bnp;
	private int progress;
	private String apkName;
	/* 下载对话框 */
	private Dialog mDownloadDialog;
	private int counter = 0;
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				bnp.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				installApk();
				break;
			}
		};
	};

	/**
	 * <p>
	 * Description:[创建一个新的实例 UpdateDataManager.]
	 * </p>
	 * 
	 * @param apkUrl
	 *            安装包访问路径。
	 * @param versionName
	 *            版本名称。
	 */
	public UpdateDataManager(Context context, String apkUrl, String versionName) {
		mContext = context;
		this.apkUrl = apkUrl;
		// The file name puts versionName between the UtilTool prefix and APK extension; installApk
		// relies on the same name to find the file.
		apkName =  UtilTool.PRE_FILE_NAME +versionName + UtilTool.EX_FILE_NAME_APK;

	}

	/**
	 * <p>
	 * Description:[显示软件下载对话框]
	 * </p>
	 * 
	 */
	public void showDownloadDialog() {
		// 构造软件下载对话框
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		bnp = (NumberProgressBar) v.findViewById(R.id.numberbar1);
		counter = 0;
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
		customBuilder
				.setTitle("下载新版本")
				.setContentView(v)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setNegativeButton(R.string.dialog_public_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// 设置取消状态
								cancelUpdate = true;
							}
						});
		mDownloadDialog = customBuilder.create();
		mDownloadDialog.show();
		// 下载文件
		downloadApk();
	}

	/**
	 * <p>
	 * Description:[下载apk文件]
	 * </p>
	 * 
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		new downloadApkThread().start();
	}

	private class downloadApkThread extends Thread {
		@Override
		public void run() {

			try {
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.connect();
				// 获取文件大小
				int length = conn.getContentLength();
				// 如果当前的状态的200
				int code = conn.getResponseCode();
				// Only a 200 response writes a file; other codes skip straight to dismissing the
				// dialog without installing.
				if (code == 200) {

					File file = new File(UtilTool.APK_DOWNLOAD_PATH);
					System.out.println(UtilTool.APK_DOWNLOAD_PATH);
					if (!file.exists()) {
						// mkdir creates only the last directory level of the download path.
						file.mkdir();
					}
					// 创建文件
					File apkFile = new File(UtilTool.APK_DOWNLOAD_PATH,
							apkName);
					// 读取的流
					InputStream inputStream = conn.getInputStream();
					FileOutputStream outputStream = new FileOutputStream(
							apkFile);
					int len = 0;// 记录下载的总字节量
					byte[] buffer = new byte[1024 * 10];
					do {
						int numread = inputStream.read(buffer);
						len += numread;
						progress = (int) ((float) len / length * 100);
						// Each progress update is posted 2000 ms late, so the bar trails the
						// download by about two seconds.
						mHandler.sendEmptyMessageDelayed(DOWNLOAD, 2000);
						// End of stream posts DOWNLOAD_FINISH without delay, so installation can
						// start while progress messages are still queued; a cancelled loop never
						// posts it.
						if (numread <= 0) {
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						outputStream.write(buffer, 0, numread);

					} while (!cancelUpdate);
					// 关闭读写的流
					outputStream.close();
					inputStream.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	}

	/**
	 * <p>
	 * Description:[安装APK文件]
	 * </p>
	 * 
	 */
	private void installApk() {
		File apkfile = new File( UtilTool.APK_DOWNLOAD_PATH, apkName);
		// Nothing happens if the package is missing, e.g. when the response was not 200.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

}
