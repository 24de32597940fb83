/*
 * Gson-mapped record of fourteen public String fields, each marked @Expose so an expose-only Gson
 * instance maps them all. Numeric-looking values such as COD, NH4 and FlowH stay unparsed text.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

//废水实时监测
public class WasteWaterRealTimeModel {

	@Expose
	public String SubID;
	@Expose
	public String StationName;
	@Expose
	public String COD;
	@Expose
	public String NH4;
	@Expose
	public String Status;
	@Expose
	public String UpdateTime;
	@Expose
	public String COD1;
	@Expose
	public String NH4CBBS;
	@Expose
	public String NH41;
	@Expose
	public String FlowH1;
	@Expose
	public String FlowH;
	@Expose
	public String CODStandard;
	@Expose
	public String CODCBBS;
	@Expose
	public String NH4Standard;
}
