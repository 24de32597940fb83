/*
 * Maps one daily history record from JSON.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * 日历史数据
 */
public class AirHistoryDayModel {
    @Expose
    public String stcode;
    @Expose
    public String pname;
    @Expose
    public String subid;
    @Expose
    public String name;
    @Expose
    public String pol;
    @Expose
    public String aqi;
    @Expose
    public String lev;
    /**
     * Gson must turn the incoming value into a Date, and the formats it accepts depend on how the
     * Gson instance is configured.
     */
    @Expose
    public Date time;
}
