/*
 * Runs one HTTP request on whatever thread executes it, then reports the outcome through a static
 * Handler. The constructor builds the full URL. run() sends either a GET with the pairs in
 * postData as a query string or a POST with the data string as a JSON body. It first hands the
 * response body to the OperatingDataListener on the running thread, then posts it so the handler
 * can call the CallbackListener. Failures are shown as a toast using the context of the most
 * recently constructed instance.
 */
package com.zalterio.airqualityly.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class DoHttpRequest implements Runnable {
	public static final int GET = 0;
	public static final int POST = 1;
	public static final int PUT = 2;
	public static final int DELETE = 3;
	public static final int BITMAP = 4;

	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;

	/**
	 * Static and overwritten by every constructor, so a toast for any request uses the context
	 * passed to the latest instance.
	 */
	private static Context mContext;

	private HttpClient httpClient;
	private List<BasicNameValuePair> postData;

	private int method;// 请求方式
	private String url;// 请求URL
	private CallbackListener listener;// 回调接口
	private OperatingDataListener OperatingData;// 回调数据操作接口

	/**
	 * Field initializers run before the constructor body, so the preferences are already set when
	 * the URL is built.
	 */
	private SharedPreferences systemSet = MapApplication.systemSet;
	private String Data;

	/**
	 * The base address is the "http" preference when MapApplication.isSystemSet is true, otherwise
	 * Constant.SERVICE_HTTP. For example, url "a/b" becomes base + "a/b".
	 */
	public DoHttpRequest(int method, String server_url, String url, List<BasicNameValuePair> postData, CallbackListener listener,
			Context context, OperatingDataListener OperatingData,String data) {
		String http = "";
		if (MapApplication.isSystemSet) {
			http = systemSet.getString("http", Constant.SERVICE_HTTP);
		} else {
			http = Constant.SERVICE_HTTP;
		}
		// The test matches "http" anywhere in url, not only as a prefix, so any such url is used
		// unchanged.
		if (url.contains("http")) {
			http = "";
		}
		Data = data;
		this.method = method;
		this.url = http + url;
		this.postData = postData;
		this.listener = listener;
		mContext = context;
		this.OperatingData = OperatingData;
	}

	public DoHttpRequest(int method, String url, List<BasicNameValuePair> postData, CallbackListener listener, Context context,
			OperatingDataListener OperatingData,String data) {
		String http = "";
		if (MapApplication.isSystemSet) {
			http = systemSet.getString("http", Constant.SERVICE_HTTP);
		} else {
			http = Constant.SERVICE_HTTP;
		}
		if (url.contains("http")) {
			http = "";
		}
		Data = data;
		this.method = method;
		this.url = http + url;
		this.postData = postData;
		this.listener = listener;
		mContext = context;
		this.OperatingData = OperatingData;
	}

	@Override
	public void run() {
		// No case in handleMessage handles DID_START, so this message has no visible effect.
		handler.sendMessage(Message.obtain(handler, DID_START));// 发送寻求信息信号
		httpClient = SSLSocketFactoryEx.getNewHttpClient();
		try {
			HttpResponse httpResponse = null;
			switch (method) {
			case GET:
				// Only values are URL-encoded, not names, and a null value leaves an empty value.
				// Pairs (a,"1 2") and (b,null) give "?a=1+2&b=". The count of remaining pairs
				// places "&" only between pairs.
				StringBuffer UrlEncoded = new StringBuffer();
				if (postData != null && !postData.equals("")) {
					int count = postData.size();
					if (count > 0)
						UrlEncoded.append("?");
					for (BasicNameValuePair basicNameValuePair : postData) {
						UrlEncoded.append(basicNameValuePair.getName() + "=");
						if (basicNameValuePair.getValue() != null) {
							UrlEncoded.append(URLEncoder.encode(basicNameValuePair.getValue(), "UTF-8"));
						}
						count--;
						if (count > 0)
							UrlEncoded.append("&");
					}
				}
				System.out.println(url+UrlEncoded.toString());
				httpResponse = httpClient.execute(new HttpGet(url + UrlEncoded.toString()));
				if (isHttpSuccessExecuted(httpResponse)) {
					String result = EntityUtils.toString(httpResponse.getEntity());
					// This runs on the request thread before the success message is posted, so it
					// sees the body before callBack does.
					if (OperatingData != null) {
						OperatingData.callOperatingData(result);
					}
					sendMessage(result);
				} else {
					// The status code as text becomes the toast text, e.g. "404".
					sendErrorMessage("" + httpResponse.getStatusLine().getStatusCode());
				}
				break;
			case POST:
				HttpPost httpPost = new HttpPost(url);
				httpPost.addHeader("Content-Type","application/json");
				httpPost.addHeader("User-Agent","imgfornote");
				// POST sends only Data as its body and ignores postData.
				httpPost.setEntity(new StringEntity(Data, "UTF-8"));
				httpResponse = httpClient.execute(httpPost);
				if (isHttpSuccessExecuted(httpResponse)) {
					String result = EntityUtils.toString(httpResponse.getEntity());
					if (OperatingData != null) {
						OperatingData.callOperatingData(result);
					}
					sendMessage(result);
				} else {
					sendErrorMessage("" + httpResponse.getStatusLine().getStatusCode());
				}
				break;
			case PUT:

				break;
			case DELETE:

				break;
			case BITMAP:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The class name must match exactly, so subclasses of the timeout exception take the
			// generic branch.
			if (e.getClass().getName().equals("java.net.SocketTimeoutException")) {
				sendErrorMessage("网络请求超时，请重新操作!");
			} else {
				sendErrorMessage("访问出现错误，请检查网络连接或联系管理员!");
				// After the error toast, callBack also receives null as its result; the timeout
				// branch does not call it.
				sendMessage(null);
			}
		}

	}

	/**
	 * 验证连接是否成功
	 * 
	 * @param response
	 * @return
	 */
	public static boolean isHttpSuccessExecuted(HttpResponse response) {
		final int rc = response.getStatusLine().getStatusCode();
		// Codes 200 to 399 count as success, so a 302 succeeds and a 404 fails.
		return (rc > 199) && (rc < 400);
	}

	/**
	 * 发送执行成功信息
	 * 
	 * @param result
	 */
	private void sendMessage(String result) {
		// The listener travels as msg.obj and the handler casts it back.
		Message m = Message.obtain(handler, DID_SUCCEED, listener);
		Bundle b = new Bundle();
		b.putString("callbackkey", result);
		m.setData(b);
		handler.sendMessage(m);
	}

	/**
	 * 发送错误信息
	 * 
	 * @param errorMsg
	 */
	private void sendErrorMessage(String errorMsg) {
		Message m = Message.obtain(handler, DID_ERROR);
		Bundle b = new Bundle();
		b.putString("errorMsg", errorMsg);
		m.setData(b);
		handler.sendMessage(m);
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that first loads this
	 * class, and that is where callBack and toasts run.
	 */
	private static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DID_ERROR:// 返回错误
				Bundle errB = msg.getData();
				String errorMsg = errB.getString("errorMsg");
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
				break;
			case DID_SUCCEED:
				CallbackListener listener = (CallbackListener) msg.obj;
				Bundle b = msg.getData();
				// If the listener is null, the result is dropped.
				if (listener != null && b != null) {
					String result = b.getString("callbackkey");
					listener.callBack(result);
				}
				break;
			}
		}
	};

	public interface CallbackListener {
		public void callBack(String result);
	}

	public interface ErrorDataListener {
		public void callErrorData(String result);
	}

	public interface OperatingDataListener {
		public void callOperatingData(String result);
	}
}
