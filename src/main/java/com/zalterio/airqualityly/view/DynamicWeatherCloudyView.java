/*
 * Draws one drawable at (left, top). Once move() is called, a self-reposting Runnable shifts it 1
 * px right every interval ms, and past the right edge it restarts fully off-screen on the left.
 * Detaching the view from its window stops the loop.
 */
package com.zalterio.airqualityly.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zalterio.airqualityly.util.UtilTool;

/**
 * 飘动的云：把一张云图从左向右慢慢移动，移出右边后再从左边进入
 */
public class DynamicWeatherCloudyView extends View {

	private Drawable cloud;
	private int cloudWidth;
	private int cloudHeight;
	/** 云的左边位置(px) */
	private int left;
	/** 云的上边位置(px) */
	private int top;
	/** 每移动1px的间隔(毫秒)，越大越慢 */
	private int interval;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			left++;
			// getWidth() is 0 before layout, so wrapping waits until the view has a size. With
			// width 720 and a cloud 200 wide, left becomes 721 and jumps to -200.
			if (getWidth() > 0 && left > getWidth()) {
				left = -cloudWidth;
			}
			invalidate();
			postDelayed(this, interval);
		}
	};

	/**
	 * @param resId 云图
	 * @param startLeft 起始左边位置(px)
	 * @param top 上边位置(px)
	 * @param interval 每移动1px的间隔(毫秒)
	 */
	public DynamicWeatherCloudyView(Context context, int resId, int startLeft,
			int top, int interval) {
		super(context);
		cloud = context.getResources().getDrawable(resId);
		// A drawable without its own size (e.g. a shape) gets 100x50dp.
		cloudWidth = cloud.getIntrinsicWidth() > 0 ? cloud.getIntrinsicWidth()
				: UtilTool.dip2px(context, 100);
		cloudHeight = cloud.getIntrinsicHeight() > 0 ? cloud.getIntrinsicHeight()
				: UtilTool.dip2px(context, 50);
		this.left = startLeft;
		this.top = top;
		// At least 1 ms, so a value of 0 or below still gives a delay.
		this.interval = Math.max(1, interval);
	}

	/**
	 * 开始飘动
	 */
	public void move() {
		// Removing first keeps repeated move() calls from running two loops at double speed.
		removeCallbacks(step);
		postDelayed(step, interval);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(step);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Bounds are set on every frame because left changes between frames.
		cloud.setBounds(left, top, left + cloudWidth, top + cloudHeight);
		cloud.draw(canvas);
	}
}
