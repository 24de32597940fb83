/*
 * Maps one real-time drinking-water record. DO, FLow, HZD, NH4, TDS, Wtemp, YLS, PH and CODMn each
 * appear twice, plainly named and with a 1 suffix, and NH4 and CODMn also carry CB fields. All
 * values are strings.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 饮用水实时数据
 */
public class DrinkRealTimeModel {
    @Expose
    public String r_level;
    @Expose
    public String StationName;
    @Expose
    public String RiverName;
    @Expose
    public String WaterSourceName;
    @Expose
    public String r_levelname;
    @Expose
    public String ValueTime;
    @Expose
    public String DO;
    @Expose
    public String FLow;
    /**
     * Under default naming this lower-case underscore name is the JSON key as written, so it must
     * not be renamed to match the other fields.
     */
    @Expose
    public String c0040_function_level;
    @Expose
    public String HZD;
    @Expose
    public String NH4;
    @Expose
    public String NH4CB;
    @Expose
    public String TDS;
    @Expose
    public String Wtemp;
    @Expose
    public String YLS;
    @Expose
    public String PH;
    @Expose
    public String Status;
    @Expose
    public String CODMn;
    @Expose
    public String CODMnCB;
    @Expose
    public String SN;
    @Expose
    public String SubID;
    @Expose
    public String DO1;
    @Expose
    public String FLow1;
    @Expose
    public String HZD1;
    @Expose
    public String NH41;
    @Expose
    public String TDS1;
    @Expose
    public String Wtemp1;
    @Expose
    public String YLS1;
    @Expose
    public String PH1;
    @Expose
    public String CODMn1;
}
