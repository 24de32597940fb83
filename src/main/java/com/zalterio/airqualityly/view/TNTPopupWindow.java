/*
 * Static factories that each build a focusable, touchable PopupWindow with a background, a size
 * and a content view. They differ in how the size is chosen, where from screen metrics, the anchor
 * view or the caller, and in whether touches outside the popup are allowed.
 */
package com.zalterio.airqualityly.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zalterio.envds_jining_byly.R;

public class TNTPopupWindow {
	/**
	 * Width copies the anchor view's current width, so the view must already be laid out, or the
	 * width is 0. Height is two thirds of the screen height minus the view's bottom; for example,
	 * a 1920 px screen and bottom 400 give 1520 * 2 / 3 = 1013. Multiplying before dividing keeps
	 * integer division from truncating the factor to zero.
	 */
	public static PopupWindow makePopupWindow(Context cx, View view,View contentView) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wmManager = (WindowManager) cx
				.getSystemService(Context.WINDOW_SERVICE);
		wmManager.getDefaultDisplay().getMetrics(dm);
		int Hight = dm.heightPixels;
		PopupWindow window = new PopupWindow(cx);

		Resources res = cx.getResources();

		window.setBackgroundDrawable(new ColorDrawable(res.getColor(R.color.textColorHint)));
		contentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		window.setWidth(view.getWidth());
		window.setHeight((Hight- view.getBottom())*2/3);
		window.setContentView(contentView);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		return window;
	}
	
	/**
	 * Here the passed view itself becomes the content, sized to 7/8 of the screen width and 2/3 of
	 * its height (945 by 1280 on a 1080 by 1920 screen). Unlike the other factories, it turns
	 * outside touches off.
	 */
	public static PopupWindow makePopupWindow(Context cx, View view) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wmManager = (WindowManager) cx
				.getSystemService(Context.WINDOW_SERVICE);
		wmManager.getDefaultDisplay().getMetrics(dm);
		int Hight = dm.heightPixels;
		int width = dm.widthPixels;
		PopupWindow window = new PopupWindow(cx);

		Resources res = cx.getResources();

		window.setBackgroundDrawable(new ColorDrawable(res.getColor(R.color.textColorHint)));
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		window.setWidth(width*7/8);
		window.setHeight(Hight*2/3);
		window.setContentView(view);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(false);
		return window;
	}	
	
	/**
	 * The caller supplies the pixel size directly; colorHint is a colour resource id resolved
	 * through getColor, not a colour value.
	 */
	public static PopupWindow makePopupWindow(Context cx, View view,View contentView,int width,int hight,int colorHint) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wmManager = (WindowManager) cx
		.getSystemService(Context.WINDOW_SERVICE);
		wmManager.getDefaultDisplay().getMetrics(dm);
		int Hight = dm.heightPixels; 
		PopupWindow window = new PopupWindow(cx);
		
		Resources res = cx.getResources();
		
		window.setBackgroundDrawable(new ColorDrawable(res.getColor(colorHint)));
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,		ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(params);
		window.setWidth(width);
		window.setHeight(hight);
		window.setContentView(contentView);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		return window;
	}
	
	/**
	 * Uses a drawable background instead of a colour, and the content layout fills its parent in
	 * both directions within the caller's size.
	 */
	public static PopupWindow makePopupWindowAlarm(Context cx, View view,View contentView,int width,int hight) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wmManager = (WindowManager) cx
		.getSystemService(Context.WINDOW_SERVICE);
		wmManager.getDefaultDisplay().getMetrics(dm);
		int Hight = dm.heightPixels; 
		PopupWindow window = new PopupWindow(cx);
		
		cx.getResources();
		
		window.setBackgroundDrawable(cx.getResources().getDrawable(R.drawable.chat));
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,		ViewGroup.LayoutParams.FILL_PARENT);
		contentView.setLayoutParams(params);
		window.setWidth(width);
		window.setHeight(hight);
		window.setContentView(contentView);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		return window;
	}
	
	/**
	 * Needs no screen metrics: both the popup and its content wrap their content size over the
	 * error-tip drawable background.
	 */
	public static PopupWindow makePopupWindow_ly(Context cx, View view,View contentView) {

		PopupWindow window = new PopupWindow(cx);

		window.setBackgroundDrawable(cx.getResources().getDrawable(R.drawable.errtip));
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(params);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(contentView);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		return window;
	}
}
