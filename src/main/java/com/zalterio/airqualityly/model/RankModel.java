/*
 * Maps one station ranking row; the upper-case keys must match the JSON exactly under Gson's
 * default naming.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 体检站点排名
 */
public class RankModel{
    @Expose
    public String VAL;
    @Expose
    public String STNAME;
    @Expose
    public String DT;
    @Expose
    public String AQI;
    @Expose
    public String STCODE;
    @Expose
    public String  POL;
}
