/*
 * Converts between JSON and objects with Gson set so only fields marked @Expose are read or
 * written, and Date values pass through custom adapters.
 */
package com.zalterio.airqualityly.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.Date;

public class JsonHelper {
	
	public static <T> T parseObject(String jsonStr,Type type){
		// A new Gson is built on every call, so no configuration is shared between calls.
		GsonBuilder builder = new GsonBuilder();  
	   	builder.excludeFieldsWithoutExposeAnnotation();  
	   	 builder.registerTypeAdapter( Date.class , new DateDeserializer());  
         Gson gson= builder.create(); 
         return  gson.fromJson(jsonStr,type) ;
	}
	
	public static String toJson(Object object){
		GsonBuilder builder = new GsonBuilder();  
	   	builder.excludeFieldsWithoutExposeAnnotation();  
	   	 builder.registerTypeAdapter( Date.class , new UtilDateSerializer()); 
       	Gson gson= builder.create(); 
       	
       	return gson.toJson(object);
	}
}
