/*
 * Stores text as Base64 in cache files and reads it back, either at a full path or by a bare file
 * name resolved through getCacheDir. Writers encode the string's UTF-8 bytes to Base64 and
 * overwrite the file. Readers undo both steps and return an empty string on any failure instead of
 * throwing. The existence checks rely on that, so a file counts as cached only when it exists and
 * decodes to non-empty text.
 */
package com.zalterio.airqualityly.util.cache;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class DataCache {
	/**
	 * 将服务器请求返回的数据Base64（重要）编码存储_绝对路径
	 * 
	 * @param fileUrl
	 * @param resule
	 */
	public boolean create(String fileUrl, String resule) {
		// Becomes true only after the whole write finishes; any exception during encoding or
		// writing leaves it false and prints the stack trace.
		boolean res = false;
		String tempurl = fileUrl;
		String temp = resule;
		FileWriter fw;
		try {
			BASE64Encoder base64en = new BASE64Encoder();
			String tempjiami = base64en.encode(temp.getBytes("UTF-8"));
			File file = new File(tempurl);
			if (!file.exists()) {
				file.createNewFile();
			}
			// FileWriter opened without an append flag truncates the file, so each call replaces
			// the previous content.
			fw = new FileWriter(tempurl);
			fw.write(tempjiami, 0, tempjiami.length());
			fw.flush();
			fw.close();
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * 将服务器请求返回的数据Base64（重要）编码存储_相对路径
	 * 
	 * @param context
	 * @param filename
	 * @param resule
	 */
	public boolean createByFileName(Context context,String filename,String resule) {
		boolean res = false;
		
		
		String tempurl ="";
		tempurl = getCacheDir(context,filename);
		String temp = resule;
		FileWriter fw;
		try {
			BASE64Encoder base64en = new BASE64Encoder();
			String tempjiami = base64en.encode(temp.getBytes("UTF-8"));
			File file = new File(tempurl);
			if (!file.exists()) {
				file.createNewFile();
			}
			fw = new FileWriter(tempurl);
			fw.write(tempjiami, 0, tempjiami.length());
			fw.flush();
			fw.close();
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 删除XML_绝对路径
	 * 
	 * @param string
	 */
	public void deleteXML(String string) {
		File file = new File(string);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 从外部读取返回的data数据_绝对路径
	 * 
	 * @param string
	 */
	public String readFileByChars(String string) {
		Reader reader = null;
		StringBuffer result = new StringBuffer();
		StringBuffer tempResult = new StringBuffer();
		try {
			// Reads ten chars at a time. A full chunk whose tenth char is not '\r' is appended
			// whole; a shorter chunk, or one ending in '\r', is copied char by char with each '\r'
			// dropped. For a 14-char file, the first read appends 10 chars at once and the second
			// copies the last 4 one by one.
			char tempchars[] = new char[10];
			reader = new InputStreamReader(new FileInputStream(string));
			// 注意十个十个读
			int charread = 0;
			while ((charread = reader.read(tempchars)) != -1) {
				
				if ((charread == tempchars.length) && (tempchars[tempchars.length - 1] != '\r')) {
					tempResult.append(tempchars);
					
				} else {
					for (int i = 0; i < charread; i++) {
						if (tempchars[i] == '\r') {
							continue;
						} else {
							// 补全最后剩余的数
							tempResult.append(tempchars[i]);
						}
					}

				}

			}
			//b64解码
			BASE64Decoder base64De = new BASE64Decoder();
			// Decoding runs once, after the whole file is gathered; if reading or decoding throws,
			// result stays empty and the method returns "".
			result.append(new String(base64De.decodeBuffer(tempResult.toString()), "UTF-8"));
			
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		
		return result.toString();
	}
	
	/**
	 * 从外部读取返回的data数据_相对路径
	 * 
	 * @param context
	 * @param filename
	 */
	public String readFileByFileName(Context context,String filename) {
		Reader reader = null;
		StringBuffer result = new StringBuffer();
		StringBuffer tempResult = new StringBuffer();
		String string = "";
		string = getCacheDir(context,filename);
		
		
		try {
			char tempchars[] = new char[10];
			reader = new InputStreamReader(new FileInputStream(string));
			// 注意十个十个读
			int charread = 0;
			while ((charread = reader.read(tempchars)) != -1) {
				if ((charread == tempchars.length)
						&& (tempchars[tempchars.length - 1] != '\r')) {
					tempResult.append(tempchars);
				} else {
					for (int i = 0; i < charread; i++) {
						if (tempchars[i] == '\r') {
							continue;
						} else {
							// 补全最后剩余的数
							tempResult.append(tempchars[i]);
						}
					}
				}

			}
			// b64解码
			BASE64Decoder base64De = new BASE64Decoder();
			result.append(new String(base64De.decodeBuffer(tempResult
					.toString()), "UTF-8"));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return result.toString();
	}

	/**
	 * 判断是否存在缓存_绝对路径
	 * 
	 * @param path
	 * @param dc
	 */
	public static boolean IsCacheExistByFileURL(String path, DataCache dc) {
		boolean res = false;
		File file = new File(path);
		// The file must also decode to non-empty text, so a zero-length or undecodable file counts
		// as no cache.
		if (file.exists() && dc.readFileByChars(path).length() > 0) {
			res = true;
		}
		return res;
	}
	
	/**
	 * 判断是否存在缓存_相对路径
	 * 
	 * @param context
	 * @param filename
	 * @param dc
	 */
	public boolean IsCacheExistByFileName(Context context,String filename,DataCache dc) {
		boolean res = false;
		String path = "";
		path = getCacheDir(context,filename);
		File file = new File(path);
		// readFileByChars on the resolved path yields the same text readFileByFileName would; the
		// read goes through the passed dc, not this instance.
		if (file.exists() && dc.readFileByChars(path).length() > 0) {
			res = true;
		}
		return res;
	}
	
	public static String getCacheDir(Context context,String filename) {
		String tempurl = "";
		// Prefers the external cache dir and falls back to the internal one when that is null; the
		// name follows a "/", so "abc" becomes "<cache dir>/abc".
		if (context.getExternalCacheDir() != null) {
			tempurl = context.getExternalCacheDir().toString() + "/"
					+ filename;
		} else {
			tempurl = context.getCacheDir().toString() + "/"
					+ filename;
		}
		return tempurl;
	}
}
