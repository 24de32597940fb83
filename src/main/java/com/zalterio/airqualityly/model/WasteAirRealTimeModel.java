/*
 * Holds one real-time reading as public String fields filled from JSON by Gson. Each field carries
 * @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation() still maps it. Values stay
 * in their received text form, with no parsing or checks.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

//实时监测
public class WasteAirRealTimeModel {
	@Expose
	public String SubID;
	@Expose
	public String StationName;
	@Expose
	public String O2;
	@Expose
	public String SO21;
	@Expose
	public String Status;
	@Expose
	public String UpdateTime;
	@Expose
	public String SO2Standard;
	@Expose
	public String NOX1;
	@Expose
	public String NOXStandard;
	@Expose
	public String DUST1;
	@Expose
	public String DUSTStandard;
	@Expose
	public String SO2CVT;
	@Expose
	public String NOXCVT;
	@Expose
	public String DUSTCVT;
	@Expose
	public String SO2CB;
	@Expose
	public String NOXCB;
	@Expose
	public String DUSTCB;
	@Expose
	public String Flow;
}
