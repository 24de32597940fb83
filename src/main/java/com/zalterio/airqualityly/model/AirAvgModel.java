/*
 * Holds a city name and per-pollutant averages, all as strings, so callers parse them before doing
 * arithmetic.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 空气平均
 */
public class AirAvgModel {
    @Expose
    public String Cityname;
    @Expose
    public String AvgNo2;
    @Expose
    public String AvgPM10;
    @Expose
    public String AvgCo;
    @Expose
    public String AvgPm2;
    @Expose
    public String AvgSo2;
    @Expose
    public String AvgO3;
}
