/*
 * Keeps a day-old-or-newer copy of a server reply in a cache file. Each start resolves the cache
 * directory and reads the file, stored as the reply and its save date joined by '@'. If the file
 * is missing, or the date is at least one day old, a request to /Version/checkversion_Rank is
 * queued on the thread pool. Its reply reaches OperatingData, which writes it back with today's
 * date through saveCache. Reading and writing share the format field, so the stored date always
 * matches the parser.
 */
package com.zalterio.airqualityly.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalterio.airqualityly.util.DataCacheUtil;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.ThreadPoolUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GetLimitConService extends Service {
	/**
	 * Name of the cache file in the app cache directory, used for both reading and saving.
	 */
	private StringBuffer CacheFileCode_WRW = new StringBuffer("accesswrw");
	private String WRWCachFilePath;
	/**
	 * Day-only pattern, so any save on the same day produces the same date string.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound and only works when started.
		return null;
	}
	 
	@Override
	public void onStart(Intent intent, int startId) {
		// The cache directory must be resolved first, because getAccessSiteCache reads the file
		// from it.
		WRWCachFilePath = DataCacheUtil.getCacheDir(GetLimitConService.this);
		getAccessSiteCache();
	}

	
	/**
	 *  读取网络限值缓存
	 */
	private void getAccessSiteCache() {
		int days = 0;
		// Any exception is caught and ignored, and no fetch happens. Examples are content without
		// '@' or a date that does not parse.
		try {
			DataCacheUtil dcUtil = new DataCacheUtil();
			String cachecon[] = null;
			// An empty read counts as no cache. The saved reply must not contain '@', because the
			// date is taken from the second piece.
			if (!dcUtil.readFileByChars(WRWCachFilePath, CacheFileCode_WRW.toString()).equals("")) {
				cachecon = dcUtil.readFileByChars(WRWCachFilePath, CacheFileCode_WRW.toString()).split("@");
			}
			
			if (cachecon != null) {
				Date nowDate = new Date();// 当前日期
				// The parsed date is midnight of the save day. Example: saved yesterday, now 09:00
				// today, gives 33 hours, which truncates to 1 day and triggers a refetch. Saved
				// earlier today gives 0, and nothing is fetched.
				Date oldDate = (format.parse(cachecon[1]));
				long timeSpace = nowDate.getTime() - oldDate.getTime();
				days = (int) (timeSpace / (1000 * 60 * 60 * 24));// 间隔天数
			} else {
				days = 1;// 间隔天数
			}
			
			if (cachecon == null || days >= 1) {
				// Sends no parameters and no callback listener. The reply goes only to
				// OperatingData.
				DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0, "/Version/checkversion_Rank", null, null, GetLimitConService.this,new OperatingData(), null);
				ThreadPoolUtils.execute(do_getEnterpriseList);				
			} 
		} catch (Exception e) {
		}	
	}

	/**
	 * 保存网络限值到缓存
	 * 
	 * @param result
	 */
	private void saveCache(String result) {
		DataCacheUtil dcUtil = new DataCacheUtil();
		Date date = new Date();
		// Stored as reply@date, the exact layout that getAccessSiteCache splits.
		String cachcon = result + "@" + format.format(date);
		dcUtil.create(WRWCachFilePath, CacheFileCode_WRW.toString(), cachcon);
	}

	/**
	 *  从网络获取限值返回后。
	 * 
	 */
	private class OperatingData implements DoHttpRequest.OperatingDataListener {
	 
		@Override
		public void callOperatingData(String result) {
			// Null, empty and "[]" replies are not saved. The old cache stays, so the next start
			// fetches again once it is a day old.
			if (result != null && !result.equals("[]")&&!result.equals("")) {
				
				saveCache(result);//保存到缓存文件中
			}
		}
	}

}
