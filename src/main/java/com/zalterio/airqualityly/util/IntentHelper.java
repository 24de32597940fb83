/*
 * Makes ACTION_VIEW intents that let another app open a file by MIME type. Each public method
 * picks a type and a URI, and fileIntent adds the default category. Paths become file URIs through
 * Uri.fromFile; only getTextFileIntent can take a ready address instead.
 */
package com.zalterio.airqualityly.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 打开本地文件的 Intent
 */
public class IntentHelper {

	public static Intent getPdfFileIntent(String path) {
		return fileIntent(Uri.fromFile(new File(path)), "application/pdf");
	}

	public static Intent getWordFileIntent(String path) {
		return fileIntent(Uri.fromFile(new File(path)), "application/msword");
	}

	public static Intent getImageFileIntent(String path) {
		return fileIntent(Uri.fromFile(new File(path)), "image/*");
	}

	/** isFile 为 true 时 param 是本地文件路径, 否则是一个地址 */
	public static Intent getTextFileIntent(String param, boolean isFile) {
		// With isFile false, param is parsed as given, for example a web address.
		return fileIntent(isFile ? Uri.fromFile(new File(param)) : Uri.parse(param), "text/plain");
	}

	public static Intent getExcelFileIntent(String path) {
		return fileIntent(Uri.fromFile(new File(path)), "application/vnd.ms-excel");
	}

	public static Intent getHtmlFileIntent(String path) {
		return fileIntent(Uri.fromFile(new File(path)), "text/html");
	}

	private static Intent fileIntent(Uri uri, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(uri, type);
		return intent;
	}
}
