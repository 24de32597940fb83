/*
 * Gson-mapped record whose ten String fields all carry @Expose. Counts and values such as
 * sOverproofCount and sDayAvg stay text, so callers must parse them before comparing or adding.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

//超标报警
public class WasteAlarmModel {

	@Expose
	public String sPName;
	@Expose
	public String sCity;
	@Expose
	public String sDayAvg;
	@Expose
	public String sStandard;
	@Expose
	public String sItem;
	@Expose
	public String sOverproofValue;
	@Expose
	public String sOverproofDays;
	@Expose
	public String sSubName;
	@Expose
	public String sOverproofCount;
	@Expose
	public String sSubID;
}
