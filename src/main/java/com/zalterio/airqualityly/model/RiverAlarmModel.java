/*
 * Maps one alarm row.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 地表水报警实体类
 */
public class RiverAlarmModel {
    @Expose
    public String PName;
    @Expose
    public String SubID;
    /**
     * The date is held as text, so no Date parsing happens here.
     */
    @Expose
    public String Date;
    @Expose
    public String AIM;
    @Expose
    public String Val;
    @Expose
    public String OverItem;
    @Expose
    public String OverVal;
}
