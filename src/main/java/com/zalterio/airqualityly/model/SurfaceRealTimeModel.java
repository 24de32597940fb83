/*
 * Maps one real-time surface-water record: station and river names, status, readings with their
 * CB, CVT, Cr and K companions, and four NoValue fields, all strings.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 地表水实时数据
 */
public class SurfaceRealTimeModel {
    /**
     * Default Gson naming uses this lower-case underscore name as the JSON key, so it stays as
     * written.
     */
    @Expose
    public String c0202_name;
    @Expose
    public String RiverSectionName;
    @Expose
    public String Status;
    @Expose
    public String StationName;
    @Expose
    public String RiverName;
    @Expose
    public String r_level;
    @Expose
    public String CODMn;
    @Expose
    public String CODMnCVT;
    @Expose
    public String ValueTime;
    @Expose
    public String DO;
    @Expose
    public String SN;
    @Expose
    public String FLow;
    @Expose
    public String HZD;
    @Expose
    public String CODCr;
    @Expose
    public String NH4;
    @Expose
    public String CODMnCB;
    @Expose
    public String NH4CB;
    @Expose
    public String TDS;
    @Expose
    public String Wtemp;
    @Expose
    public String PH;
    @Expose
    public String CODCrCB;
    @Expose
    public String CODMnCr;
    @Expose
    public String CODMnK;
    /**
     * NoValue1 to NoValue4 are filled only if the JSON has keys with these exact names; otherwise
     * they stay null.
     */
    @Expose
    public String NoValue1;
    @Expose
    public String NoValue2;
    @Expose
    public String NoValue3;
    @Expose
    public String NoValue4;
    @Expose
    public String SubID;
}
