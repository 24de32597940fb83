/*
 * Maps one sewage-plant history row; COD, NH3 and P each have a value, a flow and a standard, all
 * as strings.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 污水厂历史数据实体类
 */
public class SewagePlantHisModel {
    @Expose
    public String sDateTime;
    @Expose
    public String sVal;
    @Expose
    public String PStandard;
    @Expose
    public String sCODVal;
    @Expose
    public String sFlow;
    @Expose
    public String CODStandard;
    @Expose
    public String sNH3Flow;
    @Expose
    public String sCODFlow;
    /**
     * The standard that sits beside the sNH3 fields is keyed NH4Standard, so a look-up by shared
     * prefix will miss it.
     */
    @Expose
    public String NH4Standard;
    @Expose
    public String sPFlow;
    @Expose
    public String sNH3Val;
    @Expose
    public String sPVal;
}
