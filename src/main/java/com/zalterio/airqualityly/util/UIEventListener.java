/*
 * Integer message codes for UI events, numbered consecutively from a base of 0x100, so the five
 * codes run 0x101 to 0x105.
 */
package com.zalterio.airqualityly.util;

// 界面UI事件编号
public class UIEventListener {
	public static final int UI_EVENT_BASE = 0x100;

	public static final int UI_EVENT_INIT_DATA = UI_EVENT_BASE + 1;

	public static final int UI_EVENT_LOAD_DATA = UI_EVENT_BASE + 2;

	public static final int UI_EVENT_INIT_MAPDATA = UI_EVENT_BASE + 3;

	public static final int UI_EVENT_ADD_GUANZHU = UI_EVENT_BASE + 4;

	public static final int UI_EVENT_CANCEL_GUANZHU = UI_EVENT_BASE + 5;

}
