/*
 * Runs one HTTP GET or POST on whatever thread executes run(), optionally backed by a file cache
 * keyed by an MD5 of the request, and reports results to a callback listener. The constructors fix
 * the method, the full URL (a server prefix plus a path) and the cache policy. run() builds the
 * request, picks a cache strategy and delivers each result twice: OperatingData is called directly
 * on the worker thread, then Back, CacheBack or ErrorData is called through a static Handler. The
 * send helpers pack the payload into a Bundle and attach the listener as the message object, which
 * is how the shared Handler knows whom to call.
 */
package com.zalterio.airqualityly.util.http;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.airqualityly.util.SSLSocketFactoryEx;
import com.zalterio.airqualityly.util.cache.DataCache;
import com.zalterio.airqualityly.util.tool.SimpleEncryption;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Each instance describes one request through its fields. run() only reads them, apart from
 * replacing httpClient and possibly clearing isCallBack, so running an instance again repeats the
 * same request.
 */
public class TNTHttpRequest implements Runnable {
    private String url;
    private TNTHttpRequestCallBackListener listener;
    /**
     * Query parameters, used only on the GET path, where they are appended to the URL in list
     * order.
     */
    private List<BasicNameValuePair> GetData;
    /**
     * Static, so every constructor call replaces the context seen by all instances. run() uses it
     * only for the cache existence checks, reads and writes.
     */
    private static Context mContext;
    private int method;
    /**
     * Raw POST body, sent as UTF-8 with a JSON content type. It is not part of the POST cache key.
     */
    private String Data;

    /**
     * Appended to the URL to form the POST cache key, because the body is not hashed. Two POSTs
     * with the same URL and name share one cache file whatever their bodies.
     */
    private String post_cache_Name;
    /**
     * Request method codes. The constructors only ever set GET or POST, and run() has no branch
     * for the rest.
     */
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int PUT = 2;
    public static final int DELETE = 3;
    public static final int BITMAP = 4;
    /**
     * Holds one of the cache_ codes below. Any other value takes the plain network-only path,
     * which ignores isCallBack.
     */
    private int cacheType;
    /**
     * cache_none goes to the network only and respects the dialog. cache_always serves the cache
     * if present and otherwise fetches and stores. cache_backstage serves the cache first and
     * refreshes it from the network. cache_loadshow reports the cache via CacheBack and then the
     * network result via Back.
     */
    public static final int cache_none = 0;
    public static final int cache_always = 1;
    public static final int cache_backstage = 2;
    public static final int cache_loadshow = 3;
    private Dialog dialog;
    /**
     * A fresh client is assigned at the start of every run().
     */
    public HttpClient httpClient;
    /**
     * Cleared when the attached dialog is dismissed. Only the cache_none branches check it, so
     * cached modes still deliver after dismissal.
     */
    private boolean isCallBack = true;
    /**
     * Values for Message.what, interpreted by the static handler.
     */
    public static final int DID_START = 0;
    public static final int DID_ERROR = 1;
    public static final int DID_SUCCEED = 2;
    public static final int DID_SUCCEED_CACHE = 3;

    public TNTHttpRequest(String url, TNTHttpRequestCallBackListener listener,
            Context context, String Data, int cacheType, String post_cache_Name) {
        String url_type = MapApplication.HTTPSERVER;
        if (MapApplication.isSystemSet)
            url_type = systemSet.getString("server",
                    MapApplication.HTTPSERVER);
        if (url.contains("http")) {
            url_type = "";
        }
        this.Data = Data;
        // This constructor always produces a POST, with a JSON body and a caller-chosen cache
        // name.
        this.method = POST;
        this.url = url_type + url;
        this.listener = listener;
        this.mContext = context;
        this.cacheType = cacheType;
        this.post_cache_Name = post_cache_Name;
    }

    /**
     * GET constructor without a dialog, so isCallBack stays true for the whole request.
     */
    public TNTHttpRequest(String url, List<BasicNameValuePair> GetData,
            TNTHttpRequestCallBackListener listener, Context context,
            int cacheType) {
        String url_type = MapApplication.HTTPSERVER;
        if (MapApplication.isSystemSet)
            url_type = systemSet.getString("server",
                    MapApplication.HTTPSERVER);
        if (url.contains("http")) {
            url_type = "";
        }
        this.method = GET;
        this.url = url_type + url;
        this.GetData = GetData;
        this.listener = listener;
        this.mContext = context;
        this.cacheType = cacheType;
    }

    /**
     * Same as the GET constructor above, but a dialog is kept so that dismissing it can suppress
     * uncached results.
     */
    public TNTHttpRequest(String url, List<BasicNameValuePair> GetData,
            TNTHttpRequestCallBackListener listener, Context context,
            int cacheType, Dialog dialog) {
        String url_type = MapApplication.HTTPSERVER;
        if (MapApplication.isSystemSet)
            url_type = systemSet.getString("server",
                    MapApplication.HTTPSERVER);
        if (url.contains("http")) {
            url_type = "";
        }
        this.method = GET;
        this.url = url_type + url;
        this.GetData = GetData;
        this.listener = listener;
        this.mContext = context;
        this.cacheType = cacheType;
        this.dialog = dialog;
    }

    /**
     * Instance field initializers run before constructor bodies, so this already holds
     * MapApplication.systemSet when the constructors read the server preference.
     */
    private SharedPreferences systemSet = MapApplication.systemSet;

    @Override
    public void run() {
        // The start notice carries no listener, and handleMessage ignores DID_START.
        handler.sendMessage(Message.obtain(handler, DID_START));
        httpClient = SSLSocketFactoryEx.getNewHttpClient();

        try {
            HttpResponse httpResponse;

            // Only GET and POST are handled. Any other method value falls to default, so no
            // request is made and no callback fires.
            switch (method) {
                case GET: {
                    // Collects the query string, which is appended to the URL and also fed into
                    // the cache key.
                    StringBuffer paras = new StringBuffer();

                    if (GetData != null && !GetData.equals("")) {
                        Iterator<BasicNameValuePair> pairs = GetData.iterator();
                        // The pair count is used to decide whether to add "?" and when to stop
                        // adding "&". For example, [(city,"new york"),(day,null)] gives
                        // "?city=new+york&day=". Names are appended unencoded, and only values
                        // pass through URLEncoder.
                        int pairsLong = GetData.size();
                        if (pairsLong > 0)
                            paras.append("?");
                        BasicNameValuePair pair;
                        while (pairs.hasNext()) {
                            pair = pairs.next();
                            paras.append(pair.getName() + "=");
                            if (pair.getValue() != null)
                                paras.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                            pairsLong--;
                            if (pairsLong > 0)
                                paras.append("&");
                        }
                    }

                    if (MapApplication.ShowHttpLog)
                        System.out.println(url + paras.toString());

                    // The dismiss listener is installed just before the request, on the GET path
                    // only. A POST never gets a dialog because no POST constructor accepts one.
                    if (dialog != null) {
                        // once the dialog is dismissed, results of an uncached request are dropped
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                isCallBack = false;
                            }
                        });
                    }

                    // Uncached path. If the dialog was dismissed while the request was in flight,
                    // a successful result is silently dropped. A failed status is still reported
                    // as an error.
                    if (cacheType == cache_none) {
                        httpResponse = this.httpClient.execute(new HttpGet(url
                                + paras.toString()));
                        if (isHttpSuccessExecuted(httpResponse)) {
                            String result = EntityUtils.toString(httpResponse.getEntity());
                            if (isCallBack) {
                                if (listener != null)
                                    listener.OperatingData(result);
                                sendMessage(result);
                            }
                        } else {
                            // Non-success statuses are reported as the numeric code text, for
                            // example "404", and nothing is cached.
                            sendErrorMessage(httpResponse.getStatusLine().getStatusCode() + "");
                        }
                    } else if (cacheType == cache_always) {
                        SimpleEncryption se = new SimpleEncryption();
                        // The cache file name is the MD5 of the full request URL including the
                        // query string, so reordering the parameters produces a different cache
                        // entry.
                        String fileName = se.encryptToMD5(url + paras.toString());
                        DataCache dc = new DataCache();

                        boolean isExist = dc.IsCacheExistByFileName(
                                mContext, fileName, dc);
                        // cache_always goes to the network only when no cache file exists. Once a
                        // response is stored, it is served forever without another request.
                        if (!isExist) {
                            httpResponse = this.httpClient.execute(new HttpGet(
                                    url + paras.toString()));
                            if (isHttpSuccessExecuted(httpResponse)) {
                                String result = EntityUtils.toString(httpResponse
                                        .getEntity());
                                // Empty or null bodies are not written, so a later request retries
                                // the network instead of serving an empty cache.
                                if (result != null && !result.equals(""))
                                    dc.createByFileName(mContext, fileName, result);

                                if (listener != null)
                                    listener.OperatingData(result);
                                sendMessage(result);
                            } else {
                                sendErrorMessage(httpResponse.getStatusLine().getStatusCode() + "");
                            }
                        } else {
                            // A failing cache read is reported with a fixed error text. No network
                            // fallback is attempted.
                            try {
                                String result = dc.readFileByFileName(
                                        mContext, fileName);
                                if (listener != null)
                                    listener.OperatingData(result);
                                sendMessage(result);

                            } catch (Exception e) {
                                sendErrorMessage("读取数据缓存异常！");
                            }
                        }
                    } else if (cacheType == cache_backstage) {
                        SimpleEncryption se = new SimpleEncryption();
                        String fileName = se.encryptToMD5(url + paras.toString());
                        DataCache dc = new DataCache();

                        boolean isExist = dc.IsCacheExistByFileName(
                                mContext, fileName, dc);
                        // cache_backstage first answers from the cache through the normal Back
                        // callback, then still goes to the network below.
                        if (isExist) {
                            try {
                                String result = dc.readFileByFileName(
                                        mContext, fileName);
                                if (listener != null)
                                    listener.OperatingData(result);
                                sendMessage(result);

                            } catch (Exception e) {
                                sendErrorMessage("读取数据缓存异常！");
                            }
                        }

                        httpResponse = httpClient.execute(new HttpGet(
                                url + paras.toString()));
                        if (isHttpSuccessExecuted(httpResponse)) {
                            String result = EntityUtils.toString(httpResponse
                                    .getEntity());
                            // Existence is checked again before the new result is written. The
                            // network result is delivered only when no cache was present, so a
                            // caller that already got cached data is not called a second time.
                            isExist = dc.IsCacheExistByFileName(
                                    mContext, fileName, dc);
                            if (!isExist) {
                                if (listener != null)
                                    listener.OperatingData(result);
                                sendMessage(result);
                            }

                            // The cache is overwritten after delivery, so the next request of this
                            // kind sees the fresh response.
                            if (result != null && !result.equals(""))
                                dc.createByFileName(mContext, fileName, result);
                        } else {
                            sendErrorMessage(httpResponse.getStatusLine().getStatusCode() + "");
                        }
                    } else if (cacheType == cache_loadshow) {
                        SimpleEncryption se = new SimpleEncryption();
                        String fileName = se.encryptToMD5(url + paras.toString());
                        DataCache dc = new DataCache();

                        boolean isExist = dc.IsCacheExistByFileName(
                                mContext, fileName, dc);
                        // cache_loadshow reports cached data through CacheBack, which lets the
                        // caller tell it apart from the network result that follows through Back.
                        if (isExist) {
                            try {
                                String result = dc.readFileByFileName(
                                        mContext, fileName);
                                if (listener != null)
                                    listener.OperatingData(result);
                                sendCacheMessage(result);
                            } catch (Exception e) {
                                sendErrorMessage("读取数据缓存异常！");
                            }
                        }

                        httpResponse = this.httpClient.execute(new HttpGet(
                                url + paras.toString()));
                        if (isHttpSuccessExecuted(httpResponse)) {
                            String result = EntityUtils.toString(httpResponse
                                    .getEntity());

                            // Here the cache is written before delivery, and the listener always
                            // gets both the cached and the live result when both succeed.
                            if (result != null && !result.equals(""))
                                dc.createByFileName(mContext, fileName, result);

                            if (listener != null)
                                listener.OperatingData(result);
                            sendMessage(result);
                        } else {
                            sendErrorMessage(httpResponse.getStatusLine().getStatusCode() + "");
                        }
                    } else {
                        // Reached for an unknown cacheType. This is a plain request with no cache
                        // and no isCallBack check.
                        httpResponse = this.httpClient.execute(new HttpGet(url
                                + paras.toString()));
                        if (isHttpSuccessExecuted(httpResponse)) {
                            String result = EntityUtils.toString(httpResponse
                                    .getEntity());
                            if (listener != null)
                                listener.OperatingData(result);
                            sendMessage(result);
                        } else {
                            sendErrorMessage(httpResponse.getStatusLine().getStatusCode() + "");
                        }
                    }

                    break;
                }
                case POST: {

                    // POST sends this.Data as a UTF-8 JSON entity with a fixed User-Agent header.
                    // The same request object is reused in every cache branch.
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.addHeader("Content-Type", "application/json");
                    httpPost.addHeader("User-Agent", "imgfornote");
                    httpPost.setEntity(new StringEntity(this.Data, "UTF-8"));

                    if (cacheType == cache_none) {
                        // request
                        httpResponse = this.httpClient.execute(httpPost);
                        if (isHttpSuccessExecuted(httpResponse)) {
                            String result = EntityUtils.toString(httpResponse.getEntity());
                            if (isCallBack) {
                                if (listener != null)
                                    listener.OperatingData(result);
                                sendMessage(result);
                            }
                        } else {
                            sendErrorMessage(httpResponse.getStatusLine().getStatusCode() + "");
                        }
                    } else if (cacheType == cache_always) {
                        SimpleEncryption se = new SimpleEncryption();
                        // The POST cache key hashes the URL plus post_cache_Name, not the body, so
                        // the caller must vary the name to keep different bodies apart.
                        String fileName = se.encryptToMD5(url + post_cache_Name);
                        DataCache dc = new DataCache();

                        boolean isExist = dc.IsCacheExistByFileName(
                                mContext, fileName, dc);
                        if (!isExist) {
                            httpResponse = this.httpClient.execute(
                                    httpPost);
                            if (isHttpSuccessExecuted(httpResponse)) {
                                String result = EntityUtils.toString(httpResponse
                                        .getEntity());

                                if (result != null && !result.equals(""))
                                    dc.createByFileName(mContext, fileName, result);

                                if (listener != null)
                                    listener.OperatingData(result);
                                sendMessage(result);
                            } else {
                                sendErrorMessage(httpResponse.getStatusLine().getStatusCode() + "");
                            }
                        } else {
                            try {
                                String result = dc.readFileByFileName(
                                        mContext, fileName);
                                if (listener != null)
                                    listener.OperatingData(result);
                                sendMessage(result);

                            } catch (Exception e) {
                                sendErrorMessage("读取数据缓存异常！");
                            }
                        }
                    } else if (cacheType == cache_backstage) {
                        // Mirrors the GET cache_backstage flow: cached data first, network result
                        // only when no cache existed, then the cache is refreshed.
                        SimpleEncryption se = new SimpleEncryption();
                        String fileName = se.encryptToMD5(url + post_cache_Name);
                        DataCache dc = new DataCache();

                        boolean isExist = dc.IsCacheExistByFileName(
                                mContext, fileName, dc);
                        if (isExist) {
                            try {
                                String result = dc.readFileByFileName(
                                        mContext, fileName);
                                if (listener != null)
                                    listener.OperatingData(result);
                                sendMessage(result);
                            } catch (Exception e) {
                                sendErrorMessage("读取数据缓存异常！");
                            }
                        }

                        httpResponse = this.httpClient.execute(
                                httpPost);
                        if (isHttpSuccessExecuted(httpResponse)) {
                            String result = EntityUtils.toString(httpResponse
                                    .getEntity());
                            isExist = dc.IsCacheExistByFileName(
                                    mContext, fileName, dc);
                            if (!isExist) {
                                if (listener != null)
                                    listener.OperatingData(result);
                                sendMessage(result);
                            }

                            if (result != null && !result.equals(""))
                                dc.createByFileName(mContext, fileName, result);
                        } else {
                            sendErrorMessage(httpResponse.getStatusLine().getStatusCode() + "");
                        }
                    } else if (cacheType == cache_loadshow) {
                        // Mirrors the GET cache_loadshow flow: cached data through CacheBack, then
                        // the network result stored and delivered through Back.
                        SimpleEncryption se = new SimpleEncryption();
                        String fileName = se.encryptToMD5(url + post_cache_Name);
                        DataCache dc = new DataCache();

                        boolean isExist = dc.IsCacheExistByFileName(
                                mContext, fileName, dc);
                        if (isExist) {
                            try {
                                String result = dc.readFileByFileName(
                                        mContext, fileName);
                                if (listener != null)
                                    listener.OperatingData(result);
                                sendCacheMessage(result);
                            } catch (Exception e) {
                                sendErrorMessage("读取数据缓存异常！");
                            }
                        }

                        httpResponse = this.httpClient.execute(
                                httpPost);
                        if (isHttpSuccessExecuted(httpResponse)) {
                            String result = EntityUtils.toString(httpResponse
                                    .getEntity());

                            if (result != null && !result.equals(""))
                                dc.createByFileName(mContext, fileName, result);

                            if (listener != null)
                                listener.OperatingData(result);
                            sendMessage(result);
                        } else {
                            sendErrorMessage(httpResponse.getStatusLine().getStatusCode() + "");
                        }
                    } else {
                        httpResponse = this.httpClient.execute(httpPost);
                        if (isHttpSuccessExecuted(httpResponse)) {
                            String result = EntityUtils.toString(httpResponse.getEntity());

                            if (listener != null)
                                listener.OperatingData(result);
                            sendMessage(result);
                        } else {
                            sendErrorMessage(httpResponse.getStatusLine().getStatusCode() + "");
                        }
                    }

                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            // Exceptions are classified by exact class name. Subclasses of these two timeouts, and
            // every other failure, fall to the generic message.
            if (e.getClass().getName()
                    .equals("java.net.SocketTimeoutException")) {
                sendErrorMessage("网络请求超时，请重新操作!");
            } else if (e.getClass().getName()
                    .equals("org.apache.http.conn.ConnectTimeoutException")) {
                sendErrorMessage("与服务器连接超时，请重新操作！");
            } else {
                sendErrorMessage("访问出现错误，请退出重试或者联系管理员!");
                // After a generic failure the listener receives ErrorData and then Back(null), so
                // Back implementations must tolerate a null payload.
                sendMessage(null);
            }
        }
    }

    /**
     * Any status from 200 to 399 inclusive counts as success. For example, 204 and 302 pass, while
     * 199 and 404 fail. Redirect bodies are therefore handed to the listener and may be cached.
     */
    public static boolean isHttpSuccessExecuted(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode < 200 || statusCode > 399) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * One static Handler serves every request. It is bound to the looper of the thread that
     * initialized the class, and it finds the per-request listener in msg.obj rather than in any
     * field.
     */
    private static final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;
            TNTHttpRequestCallBackListener handlerlistener;
            String errorMsg;
            switch (msg.what) {
                case DID_START:
                    break;
                // Error messages carry "errorMsg" and "url". Without a listener, the URL and the
                // message are printed to standard output instead.
                case DID_ERROR: {
                    handlerlistener = (TNTHttpRequestCallBackListener) msg.obj;
                    bundle = msg.getData();
                    errorMsg = bundle.getString("errorMsg");
                    if (handlerlistener != null) {
                        if (bundle != null)
                            handlerlistener.ErrorData(errorMsg);
                    } else {
                        System.out.println(bundle.getString("url") + errorMsg);
                    }
                    break;
                }
                // Success passes the response text, or null after a generic exception, to Back.
                case DID_SUCCEED: {
                    handlerlistener = (TNTHttpRequestCallBackListener) msg.obj;
                    bundle = msg.getData();
                    if (handlerlistener != null) {
                        if (bundle != null) {
                            String callbackkey = bundle.getString("callbackkey");
                            handlerlistener.Back(callbackkey);
                        }
                    }
                    break;
                }
                // Used only by the cache_loadshow branches to report cached data through CacheBack
                // before the live result arrives.
                case DID_SUCCEED_CACHE: {
                    handlerlistener = (TNTHttpRequestCallBackListener) msg.obj;
                    bundle = msg.getData();
                    if (handlerlistener != null) {
                        if (bundle != null) {
                            String callbackkey = bundle.getString("callbackkey");
                            handlerlistener.CacheBack(callbackkey);
                        }
                    }
                    break;
                }
            }

        }
    };

    /**
     * Packs the result under "callbackkey" and attaches the current listener, so the static
     * handler can call Back on the handler's thread.
     */
    private void sendMessage(String callbackkey) {
        Message message = Message.obtain(handler, DID_SUCCEED, listener);
        Bundle bundle = new Bundle();
        bundle.putString("callbackkey", callbackkey);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Same packing as sendMessage but with DID_SUCCEED_CACHE, routing the payload to CacheBack.
     */
    private void sendCacheMessage(String callbackkey) {
        Message message = Message.obtain(handler, DID_SUCCEED_CACHE, listener);
        Bundle bundle = new Bundle();
        bundle.putString("callbackkey", callbackkey);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Also records the request URL, which handleMessage prints when there is no listener to
     * receive the error.
     */
    private void sendErrorMessage(String errorMsg) {
        Message message = Message.obtain(handler, DID_ERROR, listener);
        Bundle bundle = new Bundle();
        bundle.putString("errorMsg", errorMsg);
        bundle.putString("url", url);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
