/*
 * Static helpers for an Android environmental-monitoring app. They map readings (AQI values,
 * pollutant concentrations, surface-water grade strings) to level numbers, Chinese labels and
 * display colours, using thresholds from Constant and inline literals. They also format numbers
 * and file sizes as text, read device and package details, convert dp to pixels, and build Spanned
 * text with sub- and superscripts for pollutant names and units. JudgeAirColor, JudgeWRW and
 * JudgeSurface all draw on the six colour fields. isFastClick keeps the last accepted click time
 * in a static field guarded by the class lock.
 */
package com.zalterio.airqualityly.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;

import java.math.BigInteger;
import java.text.DecimalFormat;

public class UtilTool {
	public static String EX_FILE_NAME_PNG = ".png";
	public static String EX_FILE_NAME_APK = ".apk";
	public static String PRE_FILE_NAME = "G3EnvironmentalQualityAndroid";
	public static String APK_DOWNLOAD_PATH = Constant.FILE_PATH;
	/**
	 * Evaluated once, when the class is first loaded, from the external storage root.
	 */
	public static String MAP_SCREENSHOT_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/SDAir";
	/**
	 * Six level colours, ordered from level 1 (Green) to level 6 (RedBrown), matching the indices
	 * JudgeAir returns.
	 */
	public static final int Green = Color.rgb(0, 228, 0);
	public static final int Yellow = Color.rgb(225, 225, 0);
	public static final int Orange = Color.rgb(225, 126, 0);
	public static final int Red = Color.rgb(225, 0, 0);
	public static final int Purple = Color.rgb(153, 0, 76);
	public static final int RedBrown = Color.rgb(126, 0, 35);

	/**
	 * 获取子指标字符串
	 */
	public static String getSubCode(String[] category1,
			String[][] category2, String code) {
		// Entries in category2[i] are "x@y" strings, and the part after "@" is the sub-code. An
		// entry with no "@" throws ArrayIndexOutOfBoundsException, and category2 must have at
		// least as many rows as category1.
		StringBuffer temp = new StringBuffer();
		String lianjei = "-";
		for (int i = 0; i < category1.length; i++) {
			// A category string counts only if it contains code at a position after 0. Results
			// from several matching categories are joined with no separator between them.
			if (category1[i].indexOf(code) > 0) {
				// 此分类有这个指标
				for (int j = 0; j < category2[i].length; j++) {
					String tnt[] = (category2[i][j].split("@"));
					// The queried code itself is left out. For entries {"a@X","b@Y","c@Z"} and
					// code "X", j=0 is skipped, j=1 adds "Y-", and j=2 adds "Z", giving "Y-Z".
					if (!tnt[1].equals(code)) {
						temp.append(tnt[1]);

						if (j != category2[i].length - 1)
							temp.append(lianjei);
					}
				}
			}
		}
		return temp.toString();
	}

	public static String JudgeAirQu(int num) {
		// -1 is checked first and gives "无级". Any other value at or below AIR_LEVEL_1, including
		// other negatives, gives "一级". A value that matches no band keeps the "一级" default.
		String str = "一级";
		if (num == -1)
			str = "无级";
		else if (num <= Constant.AIR_LEVEL_1)
			str = "一级";
		else if (num > Constant.AIR_LEVEL_1 && num <= Constant.AIR_LEVEL_2)
			str = "二级";
		else if (num > Constant.AIR_LEVEL_2 && num <= Constant.AIR_LEVEL_3)
			str = "三级";
		else if (num > Constant.AIR_LEVEL_3 && num <= Constant.AIR_LEVEL_4)
			str = "四级";
		else if (num > Constant.AIR_LEVEL_4 && num <= Constant.AIR_LEVEL_5)
			str = "五级";
		else if (num >= Constant.AIR_LEVEL_6)
			str = "六级";
		return str;
	}

	/**
	 * Uses the same bands as JudgeAirColor, so the index returned here and that colour always
	 * agree: 1 is Green and 6 is RedBrown. Negative input fails the first test and falls back to
	 * the default 1.
	 */
	public static int JudgeAir(int num) {
		int which = 1;
		if (num >= 0 && num <= Constant.AIR_LEVEL_1)
			which = 1;
		else if (num > Constant.AIR_LEVEL_1 && num <= Constant.AIR_LEVEL_2)
			which = 2;
		else if (num > Constant.AIR_LEVEL_2 && num <= Constant.AIR_LEVEL_3)
			which = 3;
		else if (num > Constant.AIR_LEVEL_3 && num <= Constant.AIR_LEVEL_4)
			which = 4;
		else if (num > Constant.AIR_LEVEL_4 && num <= Constant.AIR_LEVEL_5)
			which = 5;
		else if (num >= Constant.AIR_LEVEL_6)
			which = 6;
		return which;
	}

	/**
	 * Returns one of the six colour fields, chosen band by band like JudgeAir. Negative input or a
	 * value in no band gives Green.
	 */
	public static int JudgeAirColor(int num) {
		int color = Green;
		if (num >= 0 && num <= Constant.AIR_LEVEL_1)
			color = Green;
		else if (num > Constant.AIR_LEVEL_1 && num <= Constant.AIR_LEVEL_2)
			color = Yellow;
		else if (num > Constant.AIR_LEVEL_2 && num <= Constant.AIR_LEVEL_3)
			color = Orange;
		else if (num > Constant.AIR_LEVEL_3 && num <= Constant.AIR_LEVEL_4)
			color = Red;
		else if (num > Constant.AIR_LEVEL_4 && num <= Constant.AIR_LEVEL_5)
			color = Purple;
		else if (num >= Constant.AIR_LEVEL_6)
			color = RedBrown;
		return color;
	}

	/**
	 * Chooses a level colour from an item code and a reading. Each code has its own threshold
	 * table, and the first matching band wins. For example, "601" with 80 falls in 76..115 and
	 * gives Orange, and "air_aqi" with 120 gives Orange. deep is unboxed, so a null reading throws
	 * NullPointerException, and a null itcode does too.
	 */
	public static int JudgeWRW(String itcode, Double deep) {
		if (itcode.equals("101"))// 饮用
		{
			if (deep <= 150)
				return Green;
			else if (deep >= 151 && deep <= 500)
				return Yellow;
			else if (deep >= 501 && deep <= 650)
				return Orange;
			else if (deep >= 651 && deep <= 800)
				return Red;
			else if (deep >= 801)
				return Purple;
		} else if (itcode.equals("601")) // COD
		{
			if (deep <= 35)
				return Green;
			else if (deep >= 36 && deep <= 75)
				return Yellow;
			else if (deep >= 76 && deep <= 115)
				return Orange;
			else if (deep >= 116 && deep <= 150)
				return Red;
			else if (deep >= 151 && deep <= 250)
				return Purple;
			else if (deep >= 251)
				return RedBrown;
		} else if (itcode.equals("107"))// 氨氮
		{
			if (deep <= 50)
				return Green;
			else if (deep >= 51 && deep <= 150)
				return Yellow;
			else if (deep >= 151 && deep <= 250)
				return Orange;
			else if (deep >= 251 && deep <= 350)
				return Red;
			else if (deep >= 351 && deep <= 420)
				return Purple;
			else if (deep >= 421)
				return RedBrown;
		} else if (itcode.equals("141"))// 总氮
		{
			if (deep <= 100)
				return Green;
			else if (deep >= 101 && deep <= 200)
				return Yellow;
			else if (deep >= 201 && deep <= 700)
				return Orange;
			else if (deep >= 701 && deep <= 1200)
				return Red;
			else if (deep >= 1201 && deep <= 2340)
				return Purple;
			else if (deep >= 2341)
				return RedBrown;
		} else if (itcode.equals("106"))// 总磷
		{
			if (deep <= 5)
				return Green;
			else if (deep >= 6 && deep <= 10)
				return Yellow;
			else if (deep >= 11 && deep <= 35)
				return Orange;
			else if (deep >= 36 && deep <= 60)
				return Red;
			else if (deep >= 61 && deep <= 90)
				return Purple;
			else if (deep >= 91)
				return RedBrown;
		} else if (itcode.equals("108"))// 高锰酸钾
		{
			if (deep <= 160)
				return Green;
			else if (deep >= 161 && deep <= 200)
				return Yellow;
			else if (deep >= 201 && deep <= 300)
				return Orange;
			else if (deep >= 301 && deep <= 400)
				return Red;
			else if (deep >= 401 && deep <= 800)
				return Purple;
			else if (deep >= 801)
				return RedBrown;
		} else if (itcode.equals("air_aqi"))// 空气aqi
		{
			if (deep <= 50)
				return Green;
			else if (deep >= 51 && deep <= 100)
				return Yellow;
			else if (deep >= 101 && deep <= 150)
				return Orange;
			else if (deep >= 151 && deep <= 200)
				return Red;
			else if (deep >= 201 && deep <= 300)
				return Purple;
			else if (deep >= 301)
				return RedBrown;
		} else if (itcode.equals("1028"))// SO2
		{
			if (deep <= 15)
				return Green;
			else if (deep >= 0 && deep <= 15)
				return Yellow;
			else if (deep >= 16 && deep <= 20)
				return Orange;
			else if (deep >= 21 && deep <= 30)
				return Red;
			else if (deep >= 31 && deep <= 40)
				return Purple;
			else if (deep >= 41)
				return RedBrown;
		} else if (itcode.equals("1027"))// CO
		{
			// Fractional bands use strict lower bounds, so each boundary value, such as 0.5,
			// belongs to the lower band (Yellow here).
			if (deep <= 0.15)
				return Green;
			else if (deep > 0.15 && deep <= 0.5)
				return Yellow;
			else if (deep > 0.5 && deep <= 1)
				return Orange;
			else if (deep > 1 && deep <= 1.5)
				return Red;
			else if (deep > 1.5 && deep <= 2)
				return Purple;
			else if (deep > 2)
				return RedBrown;
		} else if (itcode.equals("surface_aqi"))// 地表水aqi
		{
			// This table has no Purple band: anything above 7.2 goes straight to RedBrown. The
			// "drink_aqi" table below is the same.
			if (deep <= 0.8)
				return Green;
			else if (deep > 0.8 && deep <= 2.5)
				return Yellow;
			else if (deep > 2.5 && deep <= 4.25)
				return Orange;
			else if (deep > 4.25 && deep <= 7.2)
				return Red;
			else if (deep > 7.2)
				return RedBrown;
		}
		else if (itcode.equals("14359"))// 臭氧8
		{
			if (deep <= 2.0)
				return Green;
			else if (deep > 2.0 && deep <= 4.0)
				return Yellow;
			else if (deep > 4.0 && deep <= 6.0)
				return Orange;
			else if (deep > 6.0 && deep <= 10.0)
				return Red;
			else if (deep > 10.0 && deep <= 15.0)
				return Purple;
			else if (deep > 15.0)
				return RedBrown;
		}
		else if (itcode.equals("14360"))// 降尘
		{
			if (deep <= 0.15)
				return Green;
			else if (deep > 0.15 && deep <= 0.5)
				return Yellow;
			else if (deep > 0.5 && deep <= 1)
				return Orange;
			else if (deep > 1 && deep <= 1.5)
				return Red;
			else if (deep > 1.5 && deep <= 2)
				return Purple;
			else if (deep > 2)
				return RedBrown;
		}
		else if (itcode.equals("drink_aqi"))// 饮用水aqi
		{
			if (deep <= 0.8)
				return Green;
			else if (deep > 0.8 && deep <= 2.5)
				return Yellow;
			else if (deep > 2.5 && deep <= 4.25)
				return Orange;
			else if (deep > 4.25 && deep <= 7.2)
				return Red;
			else if (deep > 7.2)
				return RedBrown;
		}
		else if (itcode.equals("316"))//直径小于2.5微米粉尘
		{
			// The codes from here on ignore the reading and always return the same fixed blue.
			return Color.rgb(17,138,227);
		}
		else if (itcode.equals("311"))//有害气体
		{
			return Color.rgb(17,138,227);
		}
		else if (itcode.equals("201"))//风速
		{
			return Color.rgb(17,138,227);
		}
		else if (itcode.equals("203"))//风向
		{
			return Color.rgb(17,138,227);
		}
		else if (itcode.equals("202"))//气压
		{
			return Color.rgb(17,138,227);
		}
		else if (itcode.equals("210"))//噪声
		{
			return Color.rgb(17,138,227);
		}
		// An unrecognised code, and any reading that no band of its code matches, ends here as
		// Green.
		return Green;
	}

	public static int JudgeSurface(String level) {
		int w = Green;
		if (level.equals("I"))
			w = Green;
		else if (level.equals("II"))
			w = Green;
		else if (level.equals("III"))
			w = Green;
		else if (level.equals("IV"))
			w = Yellow;
		else if (level.equals("V"))
			w = Orange;
		else if (level.equals("劣V"))
			w = Red;
		return w;
	}

	/**
	 * Maps the grade strings I, II, III, IV, V and "劣V" to 1 through 6. Unknown strings give 1.
	 */
	public static int JudgeSurfaceId(String level) {
		int which = 1;
		if (level.equals("I"))
			which = 1;
		else if (level.equals("II"))
			which = 2;
		else if (level.equals("III"))
			which = 3;
		else if (level.equals("IV"))
			which = 4;
		else if (level.equals("V"))
			which = 5;
		else if (level.equals("劣V"))
			which = 6;
		return which;
	}

	/**
	 * 获得IMEI
	 */
	public static String getIMEI(Context context) {
		// getDeviceId needs the phone-state permission and may return null, which is passed
		// straight back to the caller.
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		return imei;
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static int getVersion(Context context) {
		PackageManager manager = context.getPackageManager();
		// If the package lookup fails, the error is logged and 1 is returned.
		int code = 1;
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			code = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("getVersion", "获取版本号错误！");
			Log.e("getVersion", e.getMessage(), e);
		}
		return code;
	}

	/**
	 * 文件大小计算
	 */
	public static String formatFileSize(long length) {
		// Shows two decimals by truncating, not rounding. Padding with "000" guarantees enough
		// characters after the dot. For 1536 bytes, 1.5f becomes "1.5000", which is cut to the dot
		// index 1 + 3, giving "1.50KB". Lengths under 1 KB still show in KB (512 gives "0.50KB"),
		// and a negative length returns null.
		String result = null;
		int sub_string = 0;
		if (length >= 1073741824) { // 大于1GB
			sub_string = String.valueOf((float) length / 1073741824).indexOf(
					".");
			result = ((float) length / 1073741824 + "000").substring(0,
					sub_string + 3)
					+ "GB";
		} else if (length >= 1048576) { // 大于1MB
			sub_string = String.valueOf((float) length / 1048576).indexOf(".");
			result = ((float) length / 1048576 + "000").substring(0,
					sub_string + 3)
					+ "MB";
		} else if (length >= 0) { // 小于1MB
			sub_string = String.valueOf((float) length / 1024).indexOf(".");
			result = ((float) length / 1024 + "000").substring(0,
					sub_string + 3)
					+ "KB";
		}
		return result;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dipValue) {
		// Adding 0.5 before the int cast rounds a non-negative result to the nearest pixel. For
		// example, 3dp at density 1.5 is 4.5 + 0.5, which gives 5.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 该方法用于获取手机当前软件版本的版本名称
	 * 
	 * @param context
	 *            上下文的对象
	 */
	public static String getVersionName(Context context) {
		// Returns an empty string when the package lookup fails.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e("getVersionName", "获取版本名称错误！");
		}
		return versionName;
	}

	public static DisplayMetrics getWindowSize(Activity context) {
		DisplayMetrics metric = new DisplayMetrics();
		// Fills the metrics of the activity's default display into a new object on each call.
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric;
	}

	/**
	 * 保留小数点后三位（四舍六入五成双）
	 * 
	 * @param strValue
	 *            被处理的数字
	 * @return 处理后的数字
	 */
	public static String getFormatValue(String strValue) {
		String str = "";
		String decimal_string = "";
		String integer_string = "";
		double value = 0;
		int decimal_index2 = 0;
		int decimal_index3 = 0;

		DecimalFormat df;

		// Input with no dot, or with at most three decimals (a dot part of length 4 or less), is
		// returned unchanged. The integer part is kept as text, so only the fraction goes through
		// double arithmetic.
		if (strValue.contains(".")) {
			integer_string = strValue
					.substring(0, strValue.indexOf("."));
			decimal_string = strValue
					.substring(strValue.indexOf("."));

			if (decimal_string.length() > 4) {
				value = Double.parseDouble(decimal_string);
				df = new DecimalFormat("0.0000");
				// decimal_string starts with the dot, so index 4 holds the fourth decimal digit
				// and index 3 holds the third. A non-digit there throws NumberFormatException to
				// the caller.
				decimal_index3 = Integer.parseInt(decimal_string
						.substring(4, 5));
				// 判断小数点后第四位
				if (decimal_index3 < 5) {
					// When the fourth digit is below 5, the four-decimal format cannot carry into
					// the third digit. substring(1, 5) then takes ".ddd" from "0.dddd". For
					// example, "1.2341" gives "1.234".
					str = integer_string
							+ df.format(value).substring(1, 5);
				} else if (decimal_index3 > 5) {
					// Adding 0.001 rounds the third decimal up. If that pushes the fraction to
					// "1.xxxx", the integer part is carried. For example, "2.9996" formats to
					// "1.0006", which gives "3" + ".000".
					String rounded = df.format(value + 0.001);
					str = (rounded.startsWith("1") ? carryInteger(integer_string)
							: integer_string) + rounded.substring(1, 5);
				} else {
					decimal_index2 = Integer.parseInt(decimal_string
							.substring(3, 4));
					// 判断小数点后第三位
					if ((decimal_index2 % 2) == 0) {
						str = integer_string
								+ df.format(value).substring(1, 5);
					} else {
						String rounded = df.format(value + 0.001);
						str = (rounded.startsWith("1") ? carryInteger(integer_string)
								: integer_string) + rounded.substring(1, 5);
					}
				}
			} else {
				str = strValue;
			}
		} else {
			str = strValue;
		}

		return str;
	}

	/**
	 * Increments the integer text by one while keeping any leading sign, so "-0" becomes "-1" and
	 * "-12" becomes "-13". BigInteger avoids overflow on long digit strings, and an empty integer
	 * part (input like ".9996") counts as zero.
	 */
	private static String carryInteger(String integer_string) {
		String sign = (integer_string.startsWith("-") || integer_string
				.startsWith("+")) ? integer_string.substring(0, 1) : "";
		String digits = integer_string.substring(sign.length());
		BigInteger n = digits.length() == 0 ? BigInteger.ZERO
				: new BigInteger(digits);
		return sign + n.add(BigInteger.ONE).toString();
	}

	public static String JudgeAirLevel(String strAQI) {
		String dengji = "--";
		try {
			// null, an empty string, "--" and unparsable text all return "--". Unlike JudgeAir,
			// everything above AIR_LEVEL_5 counts as the worst level here.
			if (strAQI != null && !strAQI.equals("") && !strAQI.equals("--")) {
				int aqi = Integer.parseInt(strAQI);
				if (aqi <= Constant.AIR_LEVEL_1)
					dengji = "优";
				else if (aqi > Constant.AIR_LEVEL_1
						&& aqi <= Constant.AIR_LEVEL_2)
					dengji = "良";
				else if (aqi > Constant.AIR_LEVEL_2
						&& aqi <= Constant.AIR_LEVEL_3)
					dengji = "轻度污染";
				else if (aqi > Constant.AIR_LEVEL_3
						&& aqi <= Constant.AIR_LEVEL_4)
					dengji = "中度污染";
				else if (aqi > Constant.AIR_LEVEL_4
						&& aqi <= Constant.AIR_LEVEL_5)
					dengji = "重度污染";
				else if (aqi > Constant.AIR_LEVEL_5)
					dengji = "严重污染";
			}
		} catch (Exception e) {
			// 无法解析时返回默认值
		}

		return dengji;
	}

	// 最后一次点击的时间
	private static long lastClickTime;

	// 判断是否是快速点击
	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		boolean flag = false;
		// A click within 500 ms of the last accepted one is reported as fast and leaves
		// lastClickTime unchanged. Rapid taps are therefore all measured against the last accepted
		// one. The first call always passes, because lastClickTime starts at 0.
		if (time - lastClickTime < 500) {
			flag = true;
		} else {
			lastClickTime = time;
		}
		return flag;
	}
	
	public static String getThreeNumber(String oldVal,int pointNum,String exchange){
		String result = "";
		
	
		//被除0
		try {
			// Zero returns "0" at once, before the exchange factor or formatting are applied. Any
			// NumberFormatException, including one from the exchange factor, returns oldVal as it
			// was.
			float value = Float.parseFloat(oldVal);
			if (value == 0) {
				result = "0";
				return result;
			}
			else
			{
				// exchange looks like "*k" or "/k". Any other prefix leaves the value unscaled,
				// and a null exchange throws NullPointerException.
				if(exchange.startsWith("*"))
				{
					value = value * Float.parseFloat(exchange.substring(1));
				}
				else if(exchange.startsWith("/"))
				{
					value = value / Float.parseFloat(exchange.substring(1));
				}
			}
			
			if(pointNum == 1)
			{
				DecimalFormat df = new DecimalFormat("0.0");
				result = df.format(value);
			}
			else if(pointNum == 2)
			{
				DecimalFormat df = new DecimalFormat("0.00");
				result = df.format(value);
			}
			else
			{
				// Any pointNum other than 1 or 2 picks the decimal count from the magnitude: under
				// 1 gets three decimals, under 10 two, under 100 one, and the rest none. For
				// example, "0.5" with "*4" gives 2.0, which formats as "2.00".
				DecimalFormat df;
				if(value < 1)
					df = new DecimalFormat("0.000");
				else if (value < 10) {
					df = new DecimalFormat("0.00");
				} else if (value < 100) {
					df = new DecimalFormat("0.0");
				} else {
					df = new DecimalFormat("0");
				}
				result = df.format(value);
			}
		} catch (NumberFormatException e) {
			result = oldVal;
		}
		return result;
	}
	
	public static Spanned getNewString(String oldStr)
	{
		// Any <sub> tags already in the input are stripped first, so the endings below match plain
		// text.
		oldStr = oldStr.replace("<sub>", "").replace("</sub>", "");
    	Spanned result;
    	String tempUnit = "";
    	String unit = oldStr;
    	boolean hasBracket = false;
    	// Text ending in ")" is split into the label before the first "(" and the content inside
    	// the brackets. A ")" ending with no "(" makes substring throw.
    	if(oldStr.endsWith(")"))
    	{
    		tempUnit =unit.substring(0, unit.indexOf("("));
    		unit = unit.substring(unit.indexOf("(")+1,unit.length()-1);
    		hasBracket = true;
    	}
    	// The first ending that matches wins. The digits are set as nested small subscripts. Only
    	// the m3 branches put the label and brackets back; the others render the bracket content
    	// alone.
    	if(unit.endsWith("O3"))
    	{
    		String temp = unit.substring(0, unit.indexOf("O3"));
    		result = Html.fromHtml(temp+"O<sub><small><small><small>3</small></small></small></sub>");
    	}
    	else if(unit.endsWith("O3-1"))
    	{
    		String temp = unit.substring(0, unit.indexOf("O3-1"));
    		result = Html.fromHtml(temp+"O<sub><small><small><small>3</small></small></small></sub>-1");
    	}
    	else if(unit.endsWith("O3-8"))
    	{
    		String temp = unit.substring(0, unit.indexOf("O3-8"));
    		result = Html.fromHtml(temp+"O<sub><small><small><small>3</small></small></small></sub>-8");
    	}
    	else if(unit.endsWith("PM10"))
    	{
    		String temp = unit.substring(0, unit.indexOf("PM10"));
    		result = Html.fromHtml(temp+"PM<sub><small><small><small>10</small></small></small></sub>");
    	}
    	else if(unit.endsWith("PM2.5"))
    	{
    		String temp = unit.substring(0, unit.indexOf("PM2.5"));
    		result = Html.fromHtml(temp+"PM<sub><small><small><small>2.5</small></small></small></sub>");
    	}
    	else if(unit.endsWith("SO2"))
    	{
    		String temp = unit.substring(0, unit.indexOf("SO2"));
    		result = Html.fromHtml(temp+"SO<sub><small><small><small>2</small></small></small></sub>");
    	}
    	else if(unit.endsWith("NO2"))
    	{
    		String temp = unit.substring(0, unit.indexOf("NO2"));
    		result = Html.fromHtml(temp+"NO<sub><small><small><small>2</small></small></small></sub>");
    	}
    	else if(unit.endsWith("NOX"))
    	{
    		String temp = unit.substring(0, unit.indexOf("NOX"));
    		result = Html.fromHtml(temp+"NO<sub><small><small><small>X</small></small></small></sub>");
    	}
		else if (unit.endsWith("m3"))// 结尾是立方米
		{
			String temp = unit.substring(0, unit.indexOf("m3"));
			if (hasBracket) {
				result = Html.fromHtml(tempUnit
						+ "("
						+ temp
						+ "m<sup><small><small><small>3</small></small></small></sup>)");
			}
			else
			{
				result = Html.fromHtml(temp
					+ "m<sup><small><small><small>3</small></small></small></sup>");
			}
		} else if (unit.startsWith("m3"))// 开头是立方米
		{
			// Strips the leading "m3" and puts the rest after the superscripted m3. For example,
			// "m3/h" becomes m³/h, wrapped in the label and brackets if there were any.
			String temp = unit.substring(2);
			if (hasBracket) {
				result = Html.fromHtml(tempUnit
						+ "(m<sup><small><small><small>3</small></small></small></sup>"
						+ temp + ")");
			}
			else
			{
				result = Html.fromHtml("m<sup><small><small><small>3</small></small></small></sup>"
						+ temp );
			}
		}
    	else
    		result = Html.fromHtml(unit);
    	return result;
	}
	
	
}
