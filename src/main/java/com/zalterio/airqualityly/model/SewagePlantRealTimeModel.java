/*
 * Maps one real-time sewage-plant record. COD, NH4 and P each come with a 1-suffixed twin, a CBBS
 * field and a Standard, and all values, UpdateTime included, are strings.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 污水厂实时数据实体类
 */
public class SewagePlantRealTimeModel {
    @Expose
    public String P1;
    @Expose
    public String P;
    @Expose
    public String CODCBBS;
    @Expose
    public String Status;
    @Expose
    public String NH41;
    /**
     * Kept as text, so ordering by it is lexical unless it is parsed first.
     */
    @Expose
    public String UpdateTime;
    @Expose
    public String SubID;
    @Expose
    public String COD1;
    @Expose
    public String NH4CBBS;
    @Expose
    public String PCBBS;
    @Expose
    public String WTemp;
    @Expose
    public String COD;
    @Expose
    public String PStandard;
    @Expose
    public String NH4;
    @Expose
    public String CODStandard;
    @Expose
    public String FlowH;
    @Expose
    public String NH4Standard;
    @Expose
    public String StationName;
}
