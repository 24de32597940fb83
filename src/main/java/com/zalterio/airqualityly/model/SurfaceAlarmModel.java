/*
 * Maps one surface-water alarm row with station, river, over-limit item, value and date, all
 * strings.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 地表水报警实体类
 */
public class SurfaceAlarmModel {
    @Expose
    public String stName;
    @Expose
    public String subID;
    @Expose
    public String pName;
    @Expose
    public String rName;
    @Expose
    public String OverItem;
    /**
     * A plain string, so no Date parsing happens.
     */
    @Expose
    public String date;
    @Expose
    public String Val;
    @Expose
    public String OverDaysDesc;
}
