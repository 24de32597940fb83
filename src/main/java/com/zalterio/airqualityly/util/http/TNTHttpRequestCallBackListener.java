package com.zalterio.airqualityly.util.http;

/**
 * OperatingData runs on the request thread; ErrorData, Back and CacheBack run on the handler's
 * thread.
 */
public interface TNTHttpRequestCallBackListener {
	/**
	 * This is the first step in your custom code, called on the request thread
	 * @param   str the raw data returned from the server
	 */
	public void OperatingData(String str);
	/**
	 * 当网络异常或者其他原因出错时，走到这一步
	 * @param   str error message
	 */
	public void ErrorData(String str);
	/**
	 * 当一切操作顺利完成，走到这一步
	 * @param   str data returned from the server
	 */
	public void Back(String str);
	/**
	 * 当标志为从缓存中拿出数据时，走到这一步
	 * @param   str data read from the cache
	 */
	public void CacheBack(String str);
}
