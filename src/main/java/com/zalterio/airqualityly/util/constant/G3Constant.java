package com.zalterio.airqualityly.util.constant;

/**  
 * 常量类
 */
public class G3Constant {
	/* preference键名定义*/
	public static final String EMLES_PREFERENCE_SERVER = "server";
}
