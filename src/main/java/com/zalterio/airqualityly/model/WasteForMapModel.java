/*
 * Gson-mapped point record whose fields, including latitude and longitude, are all Strings;
 * callers must parse coordinates and value before any numeric use.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

//地图上显示的监测点数据
public class WasteForMapModel {
	@Expose
	public String subid;
	@Expose
	public String value;
	@Expose
	public String date;
	@Expose
	public String stname;
	@Expose
	public String pname;
	@Expose
	public String standard;
	@Expose
	public String latitude;
	@Expose
	public String longitude;
	@Expose
	public String itemcode;
}
