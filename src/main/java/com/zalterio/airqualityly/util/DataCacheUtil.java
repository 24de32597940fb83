/*
 * Stores text in cache files as Base64 of its UTF-8 bytes and reads it back. create first makes
 * sure the directory and file exist through makeRootDirectory, then overwrites the file with the
 * encoded text. readFileByChars reverses this, stripping carriage returns before decoding. Paths
 * are joined by plain concatenation of directory and file name, so the directory must end in a
 * separator, which getCacheDir supplies.
 */
package com.zalterio.airqualityly.util;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 以Base64编码写入或读取缓存文件
 */
public class DataCacheUtil {
	
	
	/**
	 * 将内容Base64编码后写入文件
	 * @param filePath
	 * @param fileName
	 * @param resule
	 * @return 是否写入成功
	 */
	public boolean create(String filePath,String fileName,String resule){
		// Stays false unless every step through close completes; any exception is printed and
		// reported as a false result instead of being thrown.
		boolean isSuccess = false;
		try {
             makeRootDirectory(filePath,fileName);
             String temp = resule;

             BASE64Encoder base64en = new BASE64Encoder();
             String reTemp = base64en.encode(temp.getBytes("UTF-8"));  
             
             FileWriter fw;
			 // FileWriter without an append flag truncates, so each call replaces the content
			 // cached earlier.
			 fw = new FileWriter(filePath + fileName);
				
	          fw.write(reTemp, 0, reTemp.length());  
	          fw.flush(); 
	          fw.close();
	         isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
          return isSuccess;
   }
 
public void makeRootDirectory(String filePath,String fileName) {
        File file = null;
        try {
             file = new File(filePath);
             if (!file.exists()) {
                  // mkdir creates only the final directory level, so the parent of filePath has to
                  // exist already.
                  file.mkdir();
             }
             file = new File(filePath + fileName);
             if (!file.exists()) {
                  file.createNewFile();
             }
        } catch (Exception e) {
        }
   }
 
   public void deleteXML(String fileURL) {
        File file = new File(fileURL);
        if (file.exists()) {
             file.delete();
        }
   }
 
   // Reads the file, drops '\r' characters and Base64-decodes the content
   public String readFileByChars(String filePath,String fileName) {
        File file = new File(filePath + fileName);
        Reader reader = null;
        StringBuffer result = new StringBuffer();
        StringBuffer tempResult = new StringBuffer();
        int count = 0;
        try {
             if (!file.exists()) {
                  // A missing file yields an empty string, the same value returned when reading or
                  // decoding throws.
                  return "";
             }
             reader = new InputStreamReader(new FileInputStream(filePath + fileName));
             // Chunks are 10 chars long; a full chunk whose last char is not '\r' is appended
             // whole, and any other chunk is copied char by char without '\r'.
             char[] tempchars = new char[10];
             while ((count = reader.read(tempchars)) != -1) {
                  if (count == tempchars.length && tempchars[tempchars.length-1] != '\r') {
                    tempResult.append(tempchars);
                    continue;
                  } else {
                    for (int i = 0; i < count; i++) {
                      if (tempchars[i] == '\r') {
                             continue;
                      } else {
                             tempResult.append(tempchars[i]);
                      }
                    }
                  }
             }
             BASE64Decoder decoder = new BASE64Decoder();
             // Decoded bytes are read as UTF-8, matching the encoding used by create.
             result.append(new String(decoder.decodeBuffer(tempResult.toString()),"UTF-8"));
        } catch (Exception e) {
             e.printStackTrace();
        } finally {
             if (reader!=null) {
                  try {
                      reader.close();
                  } catch (IOException e) {
                  }
             }
        }
        return result.toString();
	}
   
   
   public static String getCacheDir(Context context) {
		String mPreDir="";
		if (context.getExternalCacheDir() != null) {
			// Prefers the external cache directory and falls back to internal cache when the
			// external one is null; the trailing slash lets callers append a file name directly.
			mPreDir = context.getExternalCacheDir().toString()+"/";
		} else {
			mPreDir = context.getCacheDir().toString()+"/";
		}
		return mPreDir;
	}
}
