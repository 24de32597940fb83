/*
 * Draws the activity's whole window into an ARGB bitmap the size of the decor view and writes it
 * as a PNG. It creates the folder Constant.FILE_PATH first and writes the file under
 * Constant.FUL_FILE_PATH.
 */
package com.zalterio.airqualityly.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截图: 把当前界面保存为 Constant.FUL_FILE_PATH + fileName + ".png"
 */
public class ScreenShot {

	public static void shoot(Activity activity, String fileName) {
		View view = activity.getWindow().getDecorView();
		// Needs a laid-out view, because a width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try {
			new File(Constant.FILE_PATH).mkdirs();
			FileOutputStream out = new FileOutputStream(Constant.FUL_FILE_PATH + fileName + ".png");
			// The quality value 100 has no effect for lossless PNG.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// A write error is only logged, and the caller is not told.
			e.printStackTrace();
		}
	}
}
