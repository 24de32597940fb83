/*
 * Inflates a horizontal bar whose control area toggles a row of items between shown and gone, and
 * rotates a hint view as it does so. Items added through addItem share the row equally. Clicking
 * an item collapses the row first and then runs the item's own listener, which may be null.
 */
package com.zalterio.airqualityly.view.arcmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalterio.envds_jining_byly.R;

/**
 * 抽屉菜单：点击左边的按钮展开/收起一排菜单项；点击菜单项时执行它的监听并收起菜单
 */
public class RayMenu extends LinearLayout {

	private LinearLayout itemLayout;
	private View controlHint;

	public RayMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.ray_menu, this);
		itemLayout = (LinearLayout) findViewById(R.id.item_layout);
		controlHint = findViewById(R.id.control_hint);
		findViewById(R.id.control_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's current visibility is the only record of whether the menu is open or
				// closed, so a click flips whatever is currently shown.
				setExpanded(itemLayout.getVisibility() != View.VISIBLE);
			}
		});
	}

	public void addItem(View item, final OnClickListener listener) {
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(false);
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		// A width of 0 with weight 1 gives each added item an equal share of the row's width.
		itemLayout.addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	private void setExpanded(boolean expanded) {
		itemLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
		// "+" turns into "x" while the menu is open.
		controlHint.setRotation(expanded ? 45 : 0);
	}
}
