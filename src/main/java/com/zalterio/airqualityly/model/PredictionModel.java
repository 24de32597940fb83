/*
 * Maps one forecast entry with two AQI strings, per-pollutant values, a level, a remark and a
 * Date.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * 预测信息
 */
public class PredictionModel {
    @Expose
    public String id;
    @Expose
    public String kind;
    @Expose
    public String aqi1;
    @Expose
    public String pm25;
    @Expose
    public String pm10;
    @Expose
    public String o3;
    @Expose
    public String co;
    @Expose
    public String no2;
    @Expose
    public String so2;
    @Expose
    public String level;
    @Expose
    public String remark;
    @Expose
    public String aqi2;
    /**
     * Gson parses this into a Date, so the JSON value must match the Gson instance's date format
     * or deserialization fails.
     */
    @Expose
    public Date date;
    @Expose
    public String firstWRW;
}
