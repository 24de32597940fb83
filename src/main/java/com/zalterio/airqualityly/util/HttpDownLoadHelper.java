/*
 * Downloads a file from a URL into local storage while a dialog shows progress, then opens it with
 * a viewer chosen by its extension. showDownloadDialog builds the dialog and starts a worker
 * thread. The worker writes the stream in 4 KB chunks, storing a percentage in the shared progress
 * field and posting DOWNLOAD so mHandler can update the bar. When the stream ends, or the file
 * already exists, the worker posts DOWNLOAD_FINISH and mHandler starts the matching viewer. The
 * cancel button sets cancelUpdate, which the worker checks after each chunk.
 */
package com.zalterio.airqualityly.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.zalterio.airqualityly.view.NumberProgressBar;
import com.zalterio.envds_jining_byly.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class HttpDownLoadHelper {

	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;


	/**
	 * Written by the dialog's cancel button and polled by the worker after each chunk; once set,
	 * the download stops and the partial file is deleted.
	 */
	private boolean cancelUpdate = false;

	private Context mContext;
	// 文件下载路径
	private String urlStr;
	private String fileName;
	private String path;
	private NumberProgressBar bnp;
	private int progress;
	private String FileType;

	private Dialog mDownloadDialog;

	/**
	 * 
	 * <p>
	 * Description:[创建一个新的实例 HttpDownLoadHelper.]
	 * </p>
	 * 
	 * @param fileUrl
	 *            文件访问路径。
	 * @param _filePath
	 *            文件保存路径。
	 * @param _fileName
	 *            文件名称。
	 */
	public HttpDownLoadHelper(Context context, String fileUrl,
			String _filePath, String _fileName) {
		mContext = context;
		fileName = _fileName;
		path = _filePath;
		urlStr = fileUrl;

	}

	
	/**
	 * <p>
	 * Description:[显示文件下载的过程]
	 * </p>
	 * 
	 */
	public void showDownloadDialog() {
		// 构造软件下载对话框
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		// bnp must be set before the worker starts, since mHandler updates it on the first
		// DOWNLOAD message.
		bnp = (NumberProgressBar) v.findViewById(R.id.numberbar1);
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
		customBuilder
				.setTitle("正在下载......")
				.setContentView(v)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setNegativeButton(R.string.dialog_public_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// 设置取消状态
								cancelUpdate = true;
							}
						});
		mDownloadDialog = customBuilder.create();
		
		mDownloadDialog.show();
		// 下载文件
		downloadFile();
	}

	/**
	 * <p>
	 * Description:[下载文件]
	 * </p>
	 * 
	 */
	private void downloadFile() {
		// 启动新线程下载软件
		new downloadFileThread().start();
	}

	private class downloadFileThread extends Thread {
		@Override
		public void run() {
			File file1 = null;
			boolean complete = false;
			try {
				// Text after the last dot, e.g. "report.pdf" gives "pdf"; a name without a dot
				// gives the whole name, as lastIndexOf returns -1 and -1 + 1 is 0.
				FileType = fileName.substring(fileName.lastIndexOf(".")+ 1);
				// An existing file is not downloaded again; the dialog is closed and the file is
				// opened at once.
				if (!FileUtil.isFileExist(path, fileName)) {
					// 获取文件大小
					URL u = new URL(urlStr);
					URLConnection conn = u.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileUtil.creatSDDir(path);
					file1 = FileUtil.creatSDFile(path + fileName);
					FileOutputStream output = new FileOutputStream(file1);
					byte[] buffer = new byte[4096];
					int len = 0;// 记录下载的总字节量
					do {
						int numread = is.read(buffer);
						len += numread;
						// Example: 8192 of 16384 bytes gives (float) 8192 / 16384 * 100 = 50.
						progress = (int) ((float) len / length * 100);
						mHandler.sendEmptyMessage(DOWNLOAD);
						// A read of zero or less marks the end of the stream; only this path sets
						// complete, so only here is the file kept.
						if (numread <= 0) {
							complete = true;
							mDownloadDialog.dismiss();
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						output.write(buffer, 0, numread);

					} while (!cancelUpdate);
					output.flush();
					is.close();
					output.close();
					// A loop left through cancelUpdate leaves complete false, so the incomplete
					// file is removed.
					if (!complete) {
						file1.delete();
					}
				}else{
					mDownloadDialog.dismiss();
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (!complete && file1 != null) {
					file1.delete();
				}
			}
		}
	}

	/**
	 * Built with the no-argument constructor, it handles messages on the looper of the thread that
	 * created this helper, so bar updates and viewer starts run there rather than on the worker.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				bnp.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				try {
					// Matching uses contains, so "docx" takes the doc branch and "xlsx" the xls
					// branch; a type matching no branch opens nothing.
					if (FileType.contains("pdf")) {
						Intent intent = IntentHelper
								.getPdfFileIntent(FileUtil.SDPATH + "/" + path
										+ "/" + fileName);
						mContext.startActivity(intent);
					} else if (FileType.contains("doc")) {
						Intent intent = IntentHelper
								.getWordFileIntent(FileUtil.SDPATH + "/" + path
										+ "/" + fileName);
						mContext.startActivity(intent);
					} else if (FileType.contains("jpg")|| FileType.contains("png")) {
						Intent intent = IntentHelper
								.getImageFileIntent(FileUtil.SDPATH + "/" + path
										+ "/" + fileName);
						mContext.startActivity(intent);
					} else if (FileType.contains("txt")) {
						Intent intent = IntentHelper
								.getTextFileIntent(
										FileUtil.SDPATH + "/" + path + "/"
												+ fileName, true);
						mContext.startActivity(intent);
					}else if(FileType.contains("xls")){
						Intent intent = IntentHelper
								.getExcelFileIntent(FileUtil.SDPATH + "/" + path + "/" + fileName);
						mContext.startActivity(intent);
					}else if(FileType.contains("html")){
						Intent intent = IntentHelper
								.getHtmlFileIntent(FileUtil.SDPATH + "/" + path + "/" + fileName);
						mContext.startActivity(intent);
					}
				} catch (Exception e) {
					// Any failure starting the viewer, such as no app able to handle the intent,
					// becomes a long toast instead of propagating.
					CustomToast.showMessageLong(mContext,"没有打开该文件的应用程序。。。");
				}
				break;
			}
		};
	};
}
