/*
 * fileName is the name the server receives, separate from the name in absPath. RFC6532 mode lets
 * that name carry non-ASCII characters.
 */
package com.zalterio.airqualityly.util;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;

/**
 * 上传文件 (multipart/form-data, 字段名 "file", 文件名按 UTF-8), 返回 HTTP 状态码; 失败返回 -1
 */
public class UploadFile {

	public int uploadFile(String url, String fileName, String absPath) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(MultipartEntityBuilder.create().setMode(HttpMultipartMode.RFC6532)
					.addBinaryBody("file", new File(absPath), ContentType.DEFAULT_BINARY, fileName).build());
			return SSLSocketFactoryEx.getNewHttpClient().execute(post).getStatusLine().getStatusCode();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
