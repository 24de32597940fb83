/*
 * Maps one city ranking row from JSON, pairing strLevel, strAQI, strSTA and strPollutants with
 * 24-suffixed fields; every value, coordinates included, arrives as a string.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 城市排名
 */
public class AirRankingModel{
    @Expose
    public String strLevel;
    @Expose
    public String strLevel24;
    @Expose
    public String strAQI;
    @Expose
    public String strAQI24;
    @Expose
    public String strAreaCode;
    @Expose
    public String strItemCode;
    @Expose
    public String strSTA24;
    @Expose
    public String strSTA;
    @Expose
    public String strSubID;
    @Expose
    public String strHourAvg;
    @Expose
    public String strLatitude;
    @Expose
    public String strAreaName;
    @Expose
    public String strPName;
    @Expose
    public String strValueAvg;
    @Expose
    public String strPCode;
    /**
     * With Gson's default naming the field name is the JSON key, so renaming this field would stop
     * it being filled.
     */
    @Expose
    public String strLongitued;
    @Expose
    public String strPollutants;
    @Expose
    public String strStCode;
    @Expose
    public String strItemName;
    @Expose
    public String strStName;
    @Expose
    public String strPollutants24;
}
