/*
 * Draws a horizontal progress bar from left to right: a thick reached segment, then the percentage
 * text, then a thin unreached segment, all centred vertically inside the padding. The constructor
 * reads colours, bar heights, text size, text offset and text visibility from styled attributes,
 * and falls back to dip-converted defaults when an attribute is absent. setProgress clamps the
 * value and invalidates. onDraw recomputes every position from the current width on each pass, so
 * nothing about the layout is cached.
 */
package com.zalterio.airqualityly.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.envds_jining_byly.R;

/**
 * 带百分比数字的进度条：已完成部分、百分比文字、未完成部分依次从左向右画
 */
public class NumberProgressBar extends View {

	/**
	 * Kept between 0 and max when it is set through setProgress.
	 */
	private int progress;
	private int max;
	private int reachedColor;
	private int unreachedColor;
	private float reachedHeight;
	private float unreachedHeight;
	private float textOffset;
	private boolean textVisible;
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar);
		progress = a.getInt(R.styleable.NumberProgressBar_progress, 0);
		max = a.getInt(R.styleable.NumberProgressBar_max, 100);
		reachedColor = a.getColor(R.styleable.NumberProgressBar_progress_reached_color, Color.rgb(66, 145, 241));
		unreachedColor = a.getColor(R.styleable.NumberProgressBar_progress_unreached_color, Color.rgb(204, 204, 204));
		reachedHeight = a.getDimension(R.styleable.NumberProgressBar_progress_reached_bar_height, UtilTool.dip2px(context, 2));
		unreachedHeight = a.getDimension(R.styleable.NumberProgressBar_progress_unreached_bar_height, UtilTool.dip2px(context, 1));
		textPaint.setColor(a.getColor(R.styleable.NumberProgressBar_progress_text_color, Color.rgb(66, 145, 241)));
		textPaint.setTextSize(a.getDimension(R.styleable.NumberProgressBar_progress_text_size, UtilTool.dip2px(context, 10)));
		textOffset = a.getDimension(R.styleable.NumberProgressBar_progress_text_offset, UtilTool.dip2px(context, 3));
		// enum: 0 = visible, 1 = invisible
		textVisible = a.getInt(R.styleable.NumberProgressBar_progress_text_visibility, 0) == 0;
		a.recycle();
	}

	public void setProgress(int progress) {
		// Clamps into the range 0..max before redrawing. With max 100, setProgress(130) stores 100
		// and setProgress(-5) stores 0.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is the taller of the text line (descent minus ascent) and the thicker bar,
		// plus the vertical padding. The width simply takes what the parent's spec offers through
		// getDefaultSize.
		int height = (int) Math.max(textPaint.descent() - textPaint.ascent(),
				Math.max(reachedHeight, unreachedHeight))
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float start = getPaddingLeft();
		float end = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2f;
		// Integer division truncates, so progress 2 of max 3 shows "66%". A max of 0 shows 0%
		// instead of dividing by zero.
		String text = (max > 0 ? progress * 100 / max : 0) + "%";
		// This is the room kept for the label plus one offset on each side of it. It is zero when
		// the label is hidden, and then the bars span the full width.
		float textRoom = textVisible ? textPaint.measureText(text) + 2 * textOffset : 0;
		// The reached segment scales only the width that is left after the label room. For
		// example, with 300px between the paddings, a 40px label room and progress 50 of 100, it
		// ends 130px after start.
		float reachedEnd = start + (end - start - textRoom) * (max > 0 ? progress / (float) max : 0);

		barPaint.setColor(reachedColor);
		canvas.drawRect(start, centerY - reachedHeight / 2, reachedEnd, centerY + reachedHeight / 2, barPaint);
		if (textVisible) {
			// Because ascent is negative, subtracting the average of descent and ascent moves the
			// baseline so that the text's vertical middle sits on centerY.
			canvas.drawText(text, reachedEnd + textOffset, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
		float unreachedStart = reachedEnd + textRoom;
		// At full progress the label ends exactly at end, so no unreached segment is drawn.
		if (unreachedStart < end) {
			barPaint.setColor(unreachedColor);
			canvas.drawRect(unreachedStart, centerY - unreachedHeight / 2, end, centerY + unreachedHeight / 2, barPaint);
		}
	}
}
