/*
 * Maps one drinking-water alarm row from JSON, all as strings.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 饮用水报警实体类
 */
public class DrinkAlarmModel {
    @Expose
    public String cityName;
    @Expose
    public String stationName;
    /**
     * The date is kept as a string, so Gson does no date parsing and any sort on it is lexical.
     */
    @Expose
    public String date;
    @Expose
    public String sn;
    @Expose
    public String itemName;
    @Expose
    public String functionLevel;
    @Expose
    public String cbbs;
    @Expose
    public String average; // 连续超标均值
    @Expose
    public String std; // 当前超标均值
    @Expose
    public String rlevel; // 风险等级
}
