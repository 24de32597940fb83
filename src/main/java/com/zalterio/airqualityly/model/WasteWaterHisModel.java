/*
 * Gson-mapped history row of String fields, all @Expose. Gson matches JSON keys to field names,
 * not positions, so the order and spacing here have no effect.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

//废水历史数据
public class WasteWaterHisModel {
	@Expose
	public String sDateTime;
	@Expose
	public String sFlow;
	@Expose
	public String sNH3Val;
	@Expose
	public String sVal;

	@Expose
	public String sCODVal;
	@Expose
	public String sCODFlow;
	@Expose
	public String sNH3Flow;
	@Expose
	public String CODStandard;
	@Expose
	public String NH4Standard;
}
