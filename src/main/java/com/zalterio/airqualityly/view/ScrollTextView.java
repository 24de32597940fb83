/*
 * Keeps a single-line TextView scrolling its text endlessly as a marquee. Reporting itself as
 * focused lets the marquee run without the view actually holding focus.
 */
package com.zalterio.airqualityly.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直滚动的TextView：单行、跑马灯，且始终当作有焦点，所以长文本不需要焦点也会滚动
 */
public class ScrollTextView extends TextView {

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
