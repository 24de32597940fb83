/*
 * Posts a UTF-8 JSON body and returns the response body as text, whatever the status code. Network
 * errors propagate to the caller, and each call builds a fresh client.
 */
package com.zalterio.airqualityly.util;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * 同步 POST: 发送 JSON, 返回应答内容
 */
public class SyncHttp {

	public String httpPost(String url, String json) throws Exception {
		HttpPost post = new HttpPost(url);
		post.addHeader("Content-Type", "application/json");
		post.setEntity(new StringEntity(json, "UTF-8"));
		HttpResponse response = SSLSocketFactoryEx.getNewHttpClient().execute(post);
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
