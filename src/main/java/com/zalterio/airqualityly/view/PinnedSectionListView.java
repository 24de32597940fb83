/*
 * A ListView subclass that only adds a nested adapter interface. Through isItemViewTypePinned, an
 * adapter reports which of its view types are section headers.
 */
package com.zalterio.airqualityly.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表；适配器用isItemViewTypePinned标出分组标题的类型
 */
public class PinnedSectionListView extends ListView {

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}
}
