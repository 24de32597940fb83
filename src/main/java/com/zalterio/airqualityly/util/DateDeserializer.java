/*
 * Turns the server's /Date(...)/ strings into Date for Gson. The regex takes the leading
 * millisecond count, which may be negative, and ignores whatever follows it.
 */
package com.zalterio.airqualityly.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 服务端日期 "/Date(毫秒+时区)/" 转为 Date
 */
public class DateDeserializer implements JsonDeserializer<Date> {

	/**
	 * For example, "/Date(1400000000000+0800)/" gives group 1 = 1400000000000. find() also accepts
	 * text before the match.
	 */
	private static final Pattern MILLIS = Pattern.compile("/Date\\((-?\\d+)");

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		Matcher m = MILLIS.matcher(json.getAsString());
		if (!m.find()) {
			// A string without that pattern fails the whole Gson parse instead of giving a null
			// date.
			throw new JsonParseException("not a /Date(ms)/ value: " + json);
		}
		return new Date(Long.parseLong(m.group(1)));
	}
}
