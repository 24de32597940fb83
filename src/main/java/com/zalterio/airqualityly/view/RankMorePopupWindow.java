/*
 * Builds a popup whose content is an inflated layout with a WebView that loads a bundled HTML page
 * from the app assets. The popup wraps its content, takes focus, animates in from the bottom over
 * a translucent dark background, and dismisses itself when a finger lifts on its root view.
 */
package com.zalterio.airqualityly.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.zalterio.envds_jining_byly.R;

public class RankMorePopupWindow extends PopupWindow {
	private View mMenuView;
	private WebView rank_more_webview = null;
	private String url = "file:///android_asset/html/version_air_new.html";
	public RankMorePopupWindow(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.rank_more_popup, null);
		rank_more_webview=(WebView)mMenuView.findViewById(R.id.rank_more_webview);	
		rank_more_webview.loadUrl(url);
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		
		//设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation_from_bottom);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//mMenuView添加OnTouchListener监听，手指抬起时销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				// Consumes every touch that reaches the root view; only ACTION_UP closes the
				// popup.
				if(event.getAction() == MotionEvent.ACTION_UP){
					dismiss();
				}			
				return true;
			}
		});

	}
}
