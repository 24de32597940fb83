/*
 * Adds nothing to ScrollTextView. It has only the (Context, AttributeSet) constructor, which is
 * the one layout inflation calls.
 */
package com.zalterio.airqualityly.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 一直跑马灯的TextView，与ScrollTextView相同
 */
public class AlwaysMarqueeTextView extends ScrollTextView {

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
