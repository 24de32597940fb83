/*
 * Six-field String record filled by Gson; it has the same field names as WasteAirSiteModel,
 * declared in another order, which Gson ignores.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

//废水监测站点
public class WasteWaterSiteModel {
	@Expose
	public String STCODE;
	@Expose
	public String PName;
	@Expose
	public String Substation_ID;
	@Expose
	public String controlLevel;
	@Expose
	public String Enterprise_CODE;
	@Expose
	public String Enterprise_NAME;
}
