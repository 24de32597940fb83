/*
 * Maps one station's real-time air record from JSON. For each of CO, NO2, PM10, PM2_5, SO2, O3_1
 * and O3_8 it keeps four strings, an Id, a value, an Iaqi and a Name, plus SubID, Level, Proposal,
 * pName, KZJB and a time.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * 空气实时数据
 */
public class AirRealTimeModel {
    @Expose
    public String SubID;
    @Expose
    public String Level;
    @Expose
    public String Proposal;
    @Expose
    public String AirCOId;
    @Expose
    public String COvalue;
    @Expose
    public String COIaqi;
    @Expose
    public String AirCOName;
    @Expose
    public String AirNO2Id;
    @Expose
    public String NO2Iaqi;
    @Expose
    public String NO2value;
    @Expose
    public String AirNO2Name;
    @Expose
    public String AirPM10Id;
    @Expose
    public String PM10value;
    @Expose
    public String PM10Iaqi;
    @Expose
    public String AirPM10Name;
    /**
     * Java identifiers cannot contain a dot, so PM2_5 uses an underscore, and the JSON key must be
     * spelled the same unless a naming policy maps it.
     */
    @Expose
    public String AirPM2_5Id;
    @Expose
    public String PM2_5value;
    @Expose
    public String PM2_5Iaqi;
    @Expose
    public String AirPM2_5Name;
    @Expose
    public String AirSO2Id;
    @Expose
    public String SO2value;
    @Expose
    public String SO2Iaqi;
    @Expose
    public String AirSO2Name;
    @Expose
    public String AirO3_1Id;
    @Expose
    public String O3_1value;
    @Expose
    public String O3_1Iaqi;
    @Expose
    public String AirO3_1Name;
    @Expose
    public String AirO3_8Id;
    @Expose
    public String O3_8value;
    @Expose
    public String O3_8Iaqi;
    @Expose
    public String AirO3_8Name;
    @Expose
    public String pName;
    @Expose
    public String KZJB;
    /**
     * Deserialized as a Date, so a value Gson's date settings cannot parse makes the whole read
     * fail.
     */
    @Expose
    public Date time;
}
