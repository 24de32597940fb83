/*
 * Static helpers that build a progress dialog through CustomDialog and show it immediately. They
 * later dismiss it only if it is non-null and still showing.
 */
package com.zalterio.airqualityly.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.zalterio.airqualityly.util.CustomDialog;

/**
 * 数据加载对话框: 创建即显示, 加载结束时关闭
 */
public class LoadDialog {

	public static Dialog createProgressDialog(Context context, String msg) {
		Dialog dialog = CustomDialog.createProgressDialog(context, msg);
		dialog.show();
		return dialog;
	}

	public static void dissmis(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
