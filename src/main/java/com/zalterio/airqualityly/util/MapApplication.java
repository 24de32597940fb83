/*
 * Runs once per process before any activity. It opens the settings store, marks it open, sets the
 * server address from the saved "http" value, and starts the image loader. The rest of the app
 * reads these through the static fields, which are filled only after onCreate.
 */
package com.zalterio.airqualityly.util;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 应用入口: 打开系统设置 (Constant.SYSTEM_SET), 服务器地址取设置里的 "http" (系统设置界面写入),
 * 初始化图片加载器
 */
public class MapApplication extends Application {

	public static SharedPreferences systemSet;
	/** systemSet 已打开, 请求地址按设置取 */
	public static boolean isSystemSet = false;
	public static String HTTPSERVER;
	public static boolean ShowHttpLog = false;
	public static String ERROR_URL;
	public static ImageLoader imageLoader;
	/** 图片第一次显示时淡入 */
	public static ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener() {
		// Synchronized set. add returns false for a URI seen before, so each image fades in only
		// on its first display.
		private final Set<String> displayed = Collections.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && displayed.add(imageUri)) {
				// The fade lasts 500 ms.
				FadeInBitmapDisplayer.animate(view, 500);
			}
		}
	};

	/** 当前服务器地址; 省级服务 keeps its own folder (WECREST) on the same server */
	public static void setServer(String http) {
		// HTTPSERVER and Constant.SERVICE_HTTP get the same address. A value such as "base/" gives
		// SERVICE_HTTP_ST "base/WECREST", so the address needs its own trailing slash.
		HTTPSERVER = Constant.SERVICE_HTTP = http;
		Constant.SERVICE_HTTP_ST = http + "WECREST";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// MODE_PRIVATE keeps the store private to this app. Other code reads it through systemSet,
		// for example for the province URL.
		systemSet = getSharedPreferences(Constant.SYSTEM_SET, MODE_PRIVATE);
		isSystemSet = true;
		// 与系统设置界面退出时一样, 保存的地址即当前服务器地址
		setServer(systemSet.getString("http", Constant.SERVICE_HTTP));
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}
}
