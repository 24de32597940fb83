/*
 * Maps one hourly history record for one item code at a station.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * 小时历史数据
 */
public class AirHistoryHourModel {
    @Expose
    public String stcode;
    @Expose
    public String stname;
    @Expose
    public String subid;
    /**
     * Parsed as a Date, so the JSON value must fit the Gson instance's date format.
     */
    @Expose
    public Date time;
    @Expose
    public String itemdesc;
    @Expose
    public String itemcode;
    @Expose
    public String value;
    @Expose
    public String aqi;
}
