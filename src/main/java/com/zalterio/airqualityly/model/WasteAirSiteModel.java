/*
 * Six-field String record filled by Gson; every field carries @Expose, so expose-only Gson
 * instances still map each one.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

//废气监测站点
public class WasteAirSiteModel {
	@Expose
	public String Substation_ID;
	@Expose
	public String PName;
	@Expose
	public String STCODE;
	@Expose
	public String controlLevel;
	@Expose
	public String Enterprise_CODE;
	@Expose
	public String Enterprise_NAME;
}
