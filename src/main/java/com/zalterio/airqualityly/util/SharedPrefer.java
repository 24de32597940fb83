/*
 * Saves one string with commit, which writes synchronously and blocks the calling thread until the
 * value is stored.
 */
package com.zalterio.airqualityly.util;

import android.content.SharedPreferences;

/**
 * 设置存储
 */
public class SharedPrefer {

	public void setString(SharedPreferences preferences, String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
