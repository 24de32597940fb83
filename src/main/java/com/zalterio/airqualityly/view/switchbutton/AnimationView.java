/*
 * Draws a toggle of fixed size, 56 by 30 dp, as a rounded track with a white knob. When on, the
 * track is green and the knob is on the right; when off, the track is grey and the knob is on the
 * left. A click flips the state, redraws the view and reports the new state to the listener, if
 * one is set.
 */
package com.zalterio.airqualityly.view.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.zalterio.airqualityly.util.UtilTool;

/**
 * 开关按钮：点击切换开/关，重画并通知监听。
 * 开：绿色底，圆钮在右；关：灰色底，圆钮在左
 */
public class AnimationView extends View {

	private boolean isSwitchOn;
	private OnSwitchListener switchListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF track = new RectF();

	/**
	 * @param state 2 = 开，1 = 关
	 */
	public AnimationView(Context context, int state) {
		super(context);
		// Any state other than 2 starts the toggle switched off.
		isSwitchOn = state == 2;
		setClickable(true);
	}

	public void setSwitchListener(OnSwitchListener listener) {
		switchListener = listener;
	}

	@Override
	public boolean performClick() {
		// The state is flipped before the listener runs, so the listener receives the new value.
		isSwitchOn = !isSwitchOn;
		invalidate();
		if (switchListener != null) {
			switchListener.onSwitch(isSwitchOn);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always asks for 56 by 30 dp.
		setMeasuredDimension(UtilTool.dip2px(getContext(), 56), UtilTool.dip2px(getContext(), 30));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float radius = h / 2;
		track.set(0, 0, getWidth(), h);
		paint.setColor(isSwitchOn ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(Color.WHITE);
		// The knob's centre sits one radius in from the chosen end. Its radius is 3 dp smaller
		// than the track's half-height, so a ring of track colour shows around it.
		float cx = isSwitchOn ? getWidth() - radius : radius;
		canvas.drawCircle(cx, radius, radius - UtilTool.dip2px(getContext(), 3), paint);
	}

	public interface OnSwitchListener {
		void onSwitch(boolean isSwitchOn);
	}
}
