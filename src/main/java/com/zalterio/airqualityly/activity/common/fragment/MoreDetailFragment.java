/*
 * Loads a bundled HTML page from the app assets into a WebView, chosen by a page kind (about,
 * version or description) and a section number from the fragment arguments. The kind arrives
 * through the constructor and is kept across recreation in the saved state. The section is read
 * from the "flag" argument each time the view is created, and one of three switch methods turns
 * the pair into the url that is loaded.
 */
package com.zalterio.airqualityly.activity.common.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalterio.envds_jining_byly.R;

@SuppressLint("ValidFragment")
public class MoreDetailFragment extends Fragment {
	View mView;
	private WebView more_detail_webview = null;
	private String page_flag = "";
	private int from_page = 0;
	/**
	 * Set by toAbout, toVersion or toDescription and loaded at the end of onCreateView.
	 */
	private String url = null;

	public MoreDetailFragment() {
	}

	public MoreDetailFragment(String page_flag) {
		this.page_flag = page_flag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreation goes through the no-argument constructor, which leaves page_flag empty, so
		// the saved kind is restored here.
		if (savedInstanceState != null
				&& savedInstanceState.getString("page_flag") != null) {
			page_flag = savedInstanceState.getString("page_flag");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("page_flag", page_flag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.common_more_detail, null);
		more_detail_webview = (WebView) mView
				.findViewById(R.id.more_detail_webview);
		Bundle bundle = this.getArguments();
		// Arguments must be set before the view is created; MoreFragment passes its own page flag
		// under "flag".
		from_page = bundle.getInt("flag");
		if (page_flag.equals("about")) {
			toAbout(from_page);
		} else if (page_flag.equals("version")) {
			toVersion(from_page);
		} else if (page_flag.equals("description")) {
			toDescription(from_page);
		}
		more_detail_webview.loadUrl(url);
		return mView;
	}

	/**
	 * 关于
	 * 
	 * @param flag
	 */
	private void toAbout(int flag) {
		// Maps sections 1 to 6 to an about page; for example MoreFragment.newInstance(3) in the
		// drinking-water screen gives flag 3 and about_drinkwater.html. Any other value leaves url
		// unchanged.
		switch (flag) {
		case 1:
			url = "file:///android_asset/html/about_air.html";
			break;
		case 2:
			url = "file:///android_asset/html/about_surfacewater.html";
			break;
		case 3:
			url = "file:///android_asset/html/about_drinkwater.html";
			break;
		case 4:
			url = "file:///android_asset/html/about_wastewater.html";
			break;
		case 5:
			url = "file:///android_asset/html/about_sewageplant.html";
			break;
		case 6:
			url = "file:///android_asset/html/about_wasteair.html";
			break;
		}
	}

	/**
	 * 版本
	 * 
	 * @param flag
	 */
	private void toVersion(int flag) {
		// Uses the same section numbering as toAbout, choosing the version page of each section.
		switch (flag) {
		case 1:
			url = "file:///android_asset/html/version_air.html";
			break;
		case 2:
			url = "file:///android_asset/html/version_surfacewater.html";
			break;
		case 3:
			url = "file:///android_asset/html/version_drinkwater.html";
			break;
		case 4:
			url = "file:///android_asset/html/version_wastewater.html";
			break;
		case 5:
			url = "file:///android_asset/html/version_sewageplant.html";
			break;
		case 6:
			url = "file:///android_asset/html/version_wasteair.html";
			break;
		}
	}

	/**
	 * 空气污染指标说明
	 * 
	 * @param flag
	 */
	private void toDescription(int flag) {
		// Uses the same section numbering; only MoreFragment with page flag 1 shows the row that
		// leads here.
		switch (flag) {
		case 1:
			url = "file:///android_asset/html/description_air.html";
			break;
		case 2:
			url = "file:///android_asset/html/about_surfacewater.html";
			break;
		case 3:
			url = "file:///android_asset/html/about_drinkwater.html";
			break;
		case 4:
			url = "file:///android_asset/html/about_wastewater.html";
			break;
		case 5:
			url = "file:///android_asset/html/about_sewageplant.html";
			break;
		case 6:
			url = "file:///android_asset/html/about_wasteair.html";
			break;
		}
	}
}
