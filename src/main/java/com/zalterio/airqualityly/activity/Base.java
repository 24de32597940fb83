package com.zalterio.airqualityly.activity;

import android.widget.FrameLayout;

/**
 * 统一接口（抽象）（利于规则）
 */
public interface Base {
	/**
	 * 初始化方法，主要初始化view和事件
	 */
	public void init();

	/**
	 * 初始化控件
	 */
	public void initView();

	/**
	 * 相关事件处理
	 */
	public void initEvent();

	/**
	 * 云散动画
	 */
	public void cloudsMove(FrameLayout view);
}
