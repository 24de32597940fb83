/*
 * Performs one HTTP GET or POST inside run and reports the outcome to caller-supplied listeners
 * through one static Handler. Each constructor builds the full URL from a server prefix and stores
 * the listeners and cache mode. run then sends DID_START, executes the request, and for GET may
 * read or write a DataCache file named by encryptToMD5 of the full URL with its query. Results,
 * cached results and errors are posted as Messages with the listener in obj and the text in a
 * Bundle, and handleMessage calls the matching listener on the Handler's thread.
 * OperatingDataListener, when set, is called on the thread running run before each success
 * message.
 */
package com.zalterio.airqualityly.util.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.airqualityly.util.SSLSocketFactoryEx;
import com.zalterio.airqualityly.util.cache.DataCache;
import com.zalterio.airqualityly.util.constant.G3Constant;
import com.zalterio.airqualityly.util.tool.SimpleEncryption;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * http网络请求线程
 * 
 */
public class DoHttpRequest implements Runnable {
	/**
	 * Full request URL without its query string; GET appends the encoded query in run, and
	 * sendErrorMessage reports it with each error.
	 */
	private String url;
	private HttpClient httpClient;
	/**
	 * The POST body; only the POST branch reads it, and the GET constructors leave it null.
	 */
	private String Data;
	/**
	 * Query pairs for GET, in order; null means no query string.
	 */
	private List<BasicNameValuePair> GetData;
	private CallbackListener listener;
	private OperatingDataListener OperatingData;

	/* --------------------请求方式部分----------------------- */
	public static final int GET = 0; // get请求方法
	public static final int POST = 1; // post请求方法
	public static final int PUT = 2; // put请求方法(预留)
	public static final int DELETE = 3;//delete请求方法(预留)
	public static final int BITMAP = 4;//bitmap请求方法(预留)

	
	/**
	 * Chooses the branch in run; PUT, DELETE and BITMAP reach empty cases, so such a request only
	 * sends DID_START.
	 */
	private int method = 0;

	/**
	 * 构造函数
	 * 
	 */
	@Deprecated
	public DoHttpRequest(int method, String url, List<BasicNameValuePair> GetData, CallbackListener listener,Context context,OperatingDataListener OperatingData,String data) {

		// The prefix is HTTPSERVER unless MapApplication.isSystemSet, in which case the stored
		// "server" preference wins, with HTTPSERVER as its default. Any url containing "http" is
		// used unchanged; url "/aqi" becomes the prefix followed by "/aqi".
		String server_url = MapApplication.HTTPSERVER;
		if (MapApplication.isSystemSet) {

			server_url = systemSet.getString(G3Constant.EMLES_PREFERENCE_SERVER, MapApplication.HTTPSERVER);
		}
		if (url.contains("http")) {
			server_url = "";
		}

		this.Data = data;
		this.method = method;
		// url belongs to this instance, so each request keeps its own URL.
		this.url = server_url + url;
		this.GetData = GetData;
		this.listener = listener;
		mContext = context;
		this.OperatingData = OperatingData;
	}

	/**
	 * Field initializers run before any constructor body whatever their position in the class, so
	 * systemSet is already set when the constructors read it.
	 */
	private SharedPreferences systemSet = MapApplication.systemSet;;

	/**
	 * 构造函数
	 * 
	 */
	public DoHttpRequest(String url,CallbackListener listener,Context context,OperatingDataListener OperatingData,ErrorDataListener errorDataListener,String data,int cacheType,CacheDataListener cacheDataListener) {

		String server_url = MapApplication.HTTPSERVER;
		if (MapApplication.isSystemSet) {

			server_url = systemSet.getString(G3Constant.EMLES_PREFERENCE_SERVER, MapApplication.HTTPSERVER);
		}
		if (url.contains("http")) {
			server_url = "";
		}

		this.Data = data;
		// This form always posts; cacheType is stored, but the POST branch in run never reads it,
		// so POST responses are not cached.
		this.method = POST;
		this.url = server_url + url;
		this.listener = listener;
		mContext = context;
		this.OperatingData = OperatingData;
		this.cacheType = cacheType;
		this.errorDataListener = errorDataListener;
		this.cacheDataListener = cacheDataListener;
	}

	/**
	 * 构造函数
	 * 
	 */
	public DoHttpRequest(String url,CallbackListener listener,Context context,OperatingDataListener OperatingData,String data,int cacheType,CacheDataListener cacheDataListener) {

		String server_url = MapApplication.HTTPSERVER;
		if (MapApplication.isSystemSet) {

			server_url = systemSet.getString(G3Constant.EMLES_PREFERENCE_SERVER, MapApplication.HTTPSERVER);
		}
		if (url.contains("http")) {
			server_url = "";
		}

		this.Data = data;
		this.method = POST;
		this.url = server_url + url;
		this.listener = listener;
		mContext = context;
		this.OperatingData = OperatingData;
		this.cacheType = cacheType;
		this.cacheDataListener = cacheDataListener;
	}

	/**
	 * 构造函数
	 * 
	 */
	public DoHttpRequest(String url, List<BasicNameValuePair> GetData, CallbackListener listener,Context context,int cacheType,CacheDataListener cacheDataListener) {

		String server_url = MapApplication.HTTPSERVER;
		if (MapApplication.isSystemSet) {

			server_url = systemSet.getString(G3Constant.EMLES_PREFERENCE_SERVER, MapApplication.HTTPSERVER);
		}
		if (url.contains("http")) {
			server_url = "";
		}
		// The GET constructors differ only in which listeners they set; any listener left out
		// stays null, and a null ErrorDataListener makes errors print instead of calling back.
		this.method = GET;
		this.url = server_url + url;
		this.GetData = GetData;
		this.listener = listener;
		mContext = context;
		this.cacheType = cacheType;
		this.cacheDataListener = cacheDataListener;
	}

	/**
	 * 构造函数
	 * 
	 */
	public DoHttpRequest(String url, List<BasicNameValuePair> GetData, CallbackListener listener,Context context,ErrorDataListener errorDataListener,int cacheType,CacheDataListener cacheDataListener) {

		String server_url = MapApplication.HTTPSERVER;
		if (MapApplication.isSystemSet) {

			server_url = systemSet.getString(G3Constant.EMLES_PREFERENCE_SERVER, MapApplication.HTTPSERVER);
		}
		if (url.contains("http")) {
			server_url = "";
		}
		this.method = GET;
		this.url = server_url + url;
		this.GetData = GetData;
		this.listener = listener;
		mContext = context;
		this.cacheType = cacheType;
		this.errorDataListener = errorDataListener;
		this.cacheDataListener = cacheDataListener;
	}
	
	/**
	 * 构造函数
	 * 
	 */
	public DoHttpRequest(String url, List<BasicNameValuePair> GetData, CallbackListener listener,Context context,OperatingDataListener OperatingData,int cacheType,CacheDataListener cacheDataListener) {

		String server_url = MapApplication.HTTPSERVER;
		if (MapApplication.isSystemSet) {

			server_url = systemSet.getString(G3Constant.EMLES_PREFERENCE_SERVER, MapApplication.HTTPSERVER);
		}
		if (url.contains("http")) {
			server_url = "";
		}
		this.method = GET;
		this.url = server_url + url;
		this.GetData = GetData;
		this.listener = listener;
		mContext = context;
		this.OperatingData = OperatingData;
		this.cacheType = cacheType;
		this.cacheDataListener = cacheDataListener;
	}
	
	private ErrorDataListener errorDataListener;
	private CacheDataListener cacheDataListener;
	/**
	 * Being static, each constructor overwrites it for all instances, so the cache paths in run
	 * use the Context given to the most recently built request.
	 */
	private static Context mContext;

	/**
	 * 构造函数
	 * 
	 */
	public DoHttpRequest(String url, List<BasicNameValuePair> GetData, CallbackListener listener,Context context,OperatingDataListener OperatingData, ErrorDataListener errorDataListener,int cacheType,CacheDataListener cacheDataListener) {

		String server_url = MapApplication.HTTPSERVER;
		if (MapApplication.isSystemSet) {

			server_url = systemSet.getString(G3Constant.EMLES_PREFERENCE_SERVER, MapApplication.HTTPSERVER);
		}
		if (url.contains("http")) {
			server_url = "";
		}
		this.method = GET;
		this.url = server_url + url;
		this.GetData = GetData;
		this.listener = listener;
		mContext = context;
		this.OperatingData = OperatingData;
		this.cacheType = cacheType;
		this.errorDataListener = errorDataListener;
		this.cacheDataListener = cacheDataListener;
	}

	
	
	/**
	 * Selects one of the cache_ modes below for GET; any other value takes the final else branch
	 * in run, which acts like cache_none.
	 */
	private int cacheType;
	public static final int cache_none = 0;//不缓存，一直从网络算
	public static final int cache_always = 1;//缓存，如果有缓存的用缓存，没有缓存去网络算
	public static final int cache_backstage = 2;//缓存，有缓存的情况下刷新页面，但是是后台刷新
	public static final int cache_loadshow = 3;//缓存，有缓存的情况下刷新页面，但先加载缓存的内容再刷新
	
	/*------------------------------请求返回部分---------------------------------*/
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;
	public static final int DID_SUCCEED_CACHE = 3;
	
	
	
	/**
	 * 操作返回的数据
	 * 
	 * @param result
	 */
	public interface OperatingDataListener {
		/**
		 * Runs before the success message is posted, so its work finishes before callBack runs on
		 * the Handler's thread.
		 */
		abstract void callOperatingData(String result);
	}

	/**
	 * 完成回调 并处理 UI
	 * 
	 * @param result
	 */
	public interface CallbackListener {
		abstract void callBack(String result);
	}
	
	/**
	 * 缓存回调 并处理 UI
	 * 
	 * @param result
	 */
	public interface CacheDataListener {
		/**
		 * Used only by cache_loadshow, to show cached text before the network answer reaches
		 * CallbackListener.
		 */
		abstract void callCacheBack(String result);
	}

	/**
	 * 错误回调 并处理 UI
	 * 
	 * @param errorMsg
	 */
	public interface ErrorDataListener {
		abstract void callErrorData(String errorMsg);
	}

	@Override
	public void run() {

		// handleMessage has no case for DID_START, so this message falls to its default branch.
		handler.sendMessage(Message.obtain(handler, DID_START));
		httpClient = SSLSocketFactoryEx.getNewHttpClient();

		HttpResponse httpResponse;

		try {
			switch (method) {
			case GET:
				// ---------get方法---------
				int num = 0;
				StringBuffer UrlEncoded = new StringBuffer();
				// GetData is a List and can never equal "", so only the null test has an effect.
				// Values are URL-encoded; a null value gives "name=" with nothing after it.
				if (GetData != null && !GetData.equals("")) {
					for (BasicNameValuePair nameValuePair : GetData) {
						// Builds "?name=value&..." with "?" before the first pair and "&" between
						// pairs; ("city","a b") and ("day","1") give "?city=a+b&day=1", since
						// URLEncoder turns spaces into '+'.
						if (num == 0) {
							UrlEncoded.append("?");
						}
						UrlEncoded.append(nameValuePair.getName() + "=");
						if (nameValuePair.getValue() != null) {
							UrlEncoded.append(URLEncoder.encode(nameValuePair.getValue(), "UTF-8"));
						}
						num++;
						if (num < GetData.size()) {
							UrlEncoded.append("&");
						}
					}
				}
				if (MapApplication.ShowHttpLog) {
					System.out.println(url + UrlEncoded.toString());
				}
				String result;
				// The response is fetched every time and never stored.
				if (cacheType == cache_none) {
					httpResponse = httpClient.execute(new HttpGet(url + UrlEncoded.toString()));
					if (isHttpSuccessExecuted(httpResponse)) {
						result = EntityUtils.toString(httpResponse.getEntity());
						if (OperatingData != null) {
							OperatingData.callOperatingData(result);
						}
						sendMessage(result);
					} else {
						sendErrorMessage("" + httpResponse.getStatusLine().getStatusCode());
					}
				} else if (cacheType == cache_always) {
					SimpleEncryption se = new SimpleEncryption();

					// The file name comes from the full URL with its query, so each distinct set
					// of parameters gets its own cache file.
					String fileName = se.encryptToMD5(url + UrlEncoded.toString());// 加密
					DataCache dc = new DataCache();
					// A usable cache is served and the break leaves the switch with no network
					// call; only a missing or empty cache leads to the request below.
					if (dc.IsCacheExistByFileName(mContext, fileName,dc)) {
						try {
							result = dc.readFileByFileName(mContext, fileName);
							if (OperatingData != null) {
								OperatingData.callOperatingData(result);
							}
							sendMessage(result);
							break;
						} catch (Exception e) {
							sendErrorMessage("读取数据缓存异常！");
							break;
						}
					}

					httpResponse = httpClient.execute(new HttpGet(url + UrlEncoded.toString()));

					if (isHttpSuccessExecuted(httpResponse)) {
						result = EntityUtils.toString(httpResponse.getEntity());
						// Null or empty bodies are not written, so they never become a cache hit.
						if (result != null && !result.equals("")) {
							dc.createByFileName(mContext,fileName,result);
						}
						if (OperatingData != null) {
							OperatingData.callOperatingData(result);
						}
						sendMessage(result);
					} else {
						sendErrorMessage("" + httpResponse.getStatusLine().getStatusCode());
					}

				}else if (cacheType == cache_backstage) {
					SimpleEncryption se = new SimpleEncryption();
					String fileName = se.encryptToMD5(url + UrlEncoded.toString());// 加密
					DataCache dc = new DataCache();
					
					// Any cached text goes to CallbackListener at once; the fetch below still runs
					// to refresh the file for later calls.
					if (dc.IsCacheExistByFileName(mContext, fileName,dc)) {
						try {
							result = dc.readFileByFileName(mContext, fileName);
							if (OperatingData != null) {
								OperatingData.callOperatingData(result);
							}
							sendMessage(result);
							
						} catch (Exception e) {
							sendErrorMessage("读取数据缓存异常！");
						}
					}
					httpResponse = httpClient.execute(new HttpGet(url + UrlEncoded.toString()));

					if (isHttpSuccessExecuted(httpResponse)) {
						result = EntityUtils.toString(httpResponse.getEntity());
						// Reads the old file before the write below, so the fresh result reaches
						// the listener only when no cache was served; otherwise it is stored and
						// shown on the next request.
						if (dc.readFileByFileName(mContext, fileName).length() <= 0) {
							if (OperatingData != null) {
								OperatingData.callOperatingData(result);
							}
							sendMessage(result);
						}
						if (result != null && !result.equals("")) {
							dc.createByFileName(mContext,fileName,result);
						}
					} else {
						sendErrorMessage("" + httpResponse.getStatusLine().getStatusCode());
					}

				}else if (cacheType == cache_loadshow) {
					SimpleEncryption se = new SimpleEncryption();

					String fileName = se.encryptToMD5(url + UrlEncoded.toString());// 加密
					DataCache dc = new DataCache();
					// This mode can call back twice: cached text goes to CacheDataListener here
					// and the network result to CallbackListener below, with OperatingDataListener
					// run for both.
					if (dc.IsCacheExistByFileName(mContext, fileName,dc)) {
						try {
							result = dc.readFileByFileName(mContext, fileName);
							if (OperatingData != null) {
								OperatingData.callOperatingData(result);
							}
							sendCacheMessage(result);
						} catch (Exception e) {
							sendErrorMessage("读取数据缓存异常！");
						}
					}

					httpResponse = httpClient.execute(new HttpGet(url + UrlEncoded.toString()));

					if (isHttpSuccessExecuted(httpResponse)) {
						result = EntityUtils.toString(httpResponse.getEntity());
						if (result != null && !result.equals("")) {
							dc.createByFileName(mContext,fileName,result);
						}
						if (OperatingData != null) {
							OperatingData.callOperatingData(result);
						}
						sendMessage(result);
					} else {
						sendErrorMessage("" + httpResponse.getStatusLine().getStatusCode());
					}

				} else {
					httpResponse = httpClient.execute(new HttpGet(url + UrlEncoded.toString()));

					if (isHttpSuccessExecuted(httpResponse)) {
						result = EntityUtils.toString(httpResponse.getEntity());
						if (OperatingData != null) {
							OperatingData.callOperatingData(result);
						}
						sendMessage(result);
					} else {
						sendErrorMessage("" + httpResponse.getStatusLine().getStatusCode());
					}
				}

				break;
			case POST:
				HttpPost httpPost = new HttpPost(url);
				httpPost.addHeader("Content-Type", "application/json");
				httpPost.addHeader("User-Agent","imgfornote");
				httpPost.setEntity(new StringEntity(Data, "UTF-8"));

				httpResponse = httpClient.execute(httpPost);
				if (isHttpSuccessExecuted(httpResponse)) {
					result = EntityUtils.toString(httpResponse.getEntity());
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
			// Exceptions are told apart by class name. Both timeout kinds post only an error,
			// while any other exception also posts a success message carrying null, so
			// CallbackListener receives null then.
			if (e.getClass().getName().equals("java.net.SocketTimeoutException")) {
				sendErrorMessage("网络请求超时，请重新操作!");
			} else if (e.getClass().getName().equals("org.apache.http.conn.ConnectTimeoutException")) {
				sendErrorMessage("与服务器连接超时，请重新操作！");
			} else {
				sendErrorMessage("访问出现错误，请退出重试或者联系管理员!");
				sendMessage(null);
			}

		}

	}

	/**
	 * The no-argument constructor binds it to the Looper of the thread that first loads this
	 * class, and every instance shares it; per-request listeners travel in msg.obj.
	 */
	private final static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DID_ERROR:
				// 请求出现错误
				ErrorDataListener errorDataListener = (ErrorDataListener) msg.obj;
				Bundle bundler = msg.getData();
				String errorMsg = bundler.getString("errorMsg");
				if (errorDataListener != null) {
					if (bundler != null) {
						errorDataListener.callErrorData(errorMsg);
					}

				} else {
					// With no error listener, the failure is only printed, after its request's URL.
					System.out.println(bundler.getString("url") + errorMsg);
				}
				break;
			case DID_SUCCEED:
				// 请求成功
				DoHttpRequest.CallbackListener listener = (DoHttpRequest.CallbackListener) msg.obj;
				Bundle bundler2 = msg.getData();
				if (listener != null && bundler2 != null) {
					String temprt = bundler2.getString("callbackkey");
					listener.callBack(temprt);
				}

				break;
			case DID_SUCCEED_CACHE:
				// 请求成功 缓存
				DoHttpRequest.CacheDataListener cacheDataListener = (DoHttpRequest.CacheDataListener) msg.obj;
				Bundle bundler3 = msg.getData();
				if (cacheDataListener != null && bundler3 != null) {
					String temprt = bundler3.getString("callbackkey");
					cacheDataListener.callCacheBack(temprt);
				}

				break;
			default:
				break;
			}
		}
	};

	/** 验证Http状态码 **/
	public static boolean isHttpSuccessExecuted(HttpResponse response) {
		int statusCode = response.getStatusLine().getStatusCode();
		// Any status from 200 to 399 counts as success, so a 302 passes, while 404 or 500 leads to
		// an error message carrying the code.
		if (statusCode > 199 && statusCode < 400) {
			return true;
		} else {
			return false;
		}
	}

	private void sendMessage(String result) {
		Message msg = Message.obtain(handler, DID_SUCCEED, listener);
		Bundle bundle = new Bundle();
		bundle.putString("callbackkey", result);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	private void sendCacheMessage(String result) {
		Message msg = Message.obtain(handler, DID_SUCCEED_CACHE, cacheDataListener);
		Bundle bundle = new Bundle();
		bundle.putString("callbackkey", result);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	private void sendErrorMessage(String err) {
		// The Bundle carries the error text and the request URL; handleMessage uses the URL only
		// when no ErrorDataListener was set.
		Message msg = Message.obtain(handler, DID_ERROR, errorDataListener);
		Bundle bundle = new Bundle();
		bundle.putString("errorMsg", err);
		bundle.putString("url", url);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
