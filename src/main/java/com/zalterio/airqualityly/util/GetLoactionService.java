/*
 * A bound service. Clients get the instance through MyBinder and call MyMethod, which looks up a
 * last known location from the enabled providers and broadcasts it.
 */
package com.zalterio.airqualityly.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;

/**
 * 定位服务: 取最近一次已知位置, 以广播 "com.zalterio.airquality.getgps" 通知 (extra "location", 无位置时为空)
 */
public class GetLoactionService extends Service {

	/**
	 * One binder per service instance, returned to every client that binds.
	 */
	private final MyBinder binder = new MyBinder();

	public class MyBinder extends Binder {
		public GetLoactionService getService() {
			return GetLoactionService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void MyMethod() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		// Providers are tried in the order getProviders returns them, and only while no fix has
		// been found. The first non-null fix wins.
		for (String provider : manager.getProviders(true)) {
			if (location == null) {
				location = manager.getLastKnownLocation(provider);
			}
		}
		sendBroadcast(new Intent("com.zalterio.airquality.getgps").putExtra("location", location));
	}
}
