/*
 * Shows a bundled HTML page from the app's assets in a WebView with JavaScript enabled, inflating
 * a new view on every onCreateView call.
 */
package com.zalterio.airqualityly.activity.air.province.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalterio.envds_jining_byly.R;

/**
 * 地级以上更多-详细信息
 * 
 */
@SuppressLint("ValidFragment")
public class AirProvinceMoreFragment extends Fragment {

	View mView;
	
	//webview
	private WebView more_detail_webview = null;
	private String url = "file:///android_asset/html/more.html";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.common_province_more_detail, null);
		//webView
		more_detail_webview = (WebView) mView.findViewById(R.id.more_detail_webview);
		// 设置浏览器
		more_detail_webview.getSettings().setJavaScriptEnabled(true);
		// 打开网页
		more_detail_webview.loadUrl(url);
		
		return mView;
	}

}
