/*
 * Maps one waste-gas history row. SO2, NOX and dust each have a reading, a Con field, an Ex field
 * and a standard, beside sHum, sTemp, sPress, sO2, sTotal and sCompare with its own
 * sCompareDateTime.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 废气历史数据
 */
public class WasteAirHisModel {

    @Expose
    public String SO2Standard;
    @Expose
    public String sHum;
    @Expose
    public String sTemp;
    @Expose
    public String sPress;
    @Expose
    public String sCompare;
    @Expose
    public String sDust;
    @Expose
    public String dustStandard;
    @Expose
    public String sDateTime;
    @Expose
    public String sDustCon;
    @Expose
    public String sNOX;
    @Expose
    public String sTotal;
    @Expose
    public String sNOXCon;
    @Expose
    public String sDustEx;
    @Expose
    public String sSO2Ex;
    /**
     * Spelled NOxStandard while the readings use NOX; Gson's default naming is case-sensitive, so
     * the JSON key must match this casing.
     */
    @Expose
    public String NOxStandard;
    @Expose
    public String sNOXEx;
    @Expose
    public String sCompareDateTime;
    @Expose
    public String sSO2;
    @Expose
    public String sO2;
    @Expose
    public String sSO2Con;
}
