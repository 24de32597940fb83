/*
 * Writes a Date for Gson as milliseconds plus the local zone offset from SimpleDateFormat "Z". For
 * example, 1400000000000 in UTC+8 gives "/Date(1400000000000+0800)/", which DateDeserializer reads
 * back.
 */
package com.zalterio.airqualityly.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date 写成服务端格式 "/Date(毫秒+时区)/"
 */
public class UtilDateSerializer implements JsonSerializer<Date> {

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive("/Date(" + src.getTime() + new SimpleDateFormat("Z").format(src) + ")/");
	}
}
