/*
 * Wraps Toast.makeText so a message can be shown with one call, at short or long duration; the
 * toast is shown at once.
 */
package com.zalterio.airqualityly.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class CustomToast {

	public static void showMessageShort(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showMessageLong(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
