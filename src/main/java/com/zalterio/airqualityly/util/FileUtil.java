/*
 * Builds paths by plain concatenation onto the external storage root plus "/". dir must end with
 * "/" for isFileExist to look inside it, so "a/" + "b.pdf" gives root/a/b.pdf.
 */
package com.zalterio.airqualityly.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * SD卡文件操作
 */
public class FileUtil {

	/**
	 * Read once, when the class loads.
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

	public static boolean isFileExist(String dir, String fileName) {
		return new File(SDPATH + dir + fileName).exists();
	}

	public static void creatSDDir(String dir) {
		new File(SDPATH + dir).mkdirs();
	}

	public static File creatSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// The boolean result is ignored, so an existing file is returned unchanged. A missing
		// parent folder makes this throw IOException.
		file.createNewFile();
		return file;
	}
}
