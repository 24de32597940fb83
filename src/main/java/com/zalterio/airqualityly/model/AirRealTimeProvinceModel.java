/*
 * Maps a province-level real-time record from JSON. It follows the per-station real-time layout
 * without SubID or KZJB, but each pollutant value and Iaqi has a 24-suffixed twin. It also adds
 * FS, WD, FX, SD and NJD groups, each with an Id, a value, a value24, an Iaqi and a Name.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * 省实时信息
 */
public class AirRealTimeProvinceModel{
    @Expose
    public String Level;
    @Expose
    public String Proposal;
    @Expose
    public String AirCOId;
    @Expose
    public String COvalue;
    /**
     * value and value24 are both strings, so comparing them needs parsing first, and either stays
     * null when its key is absent.
     */
    @Expose
    public String COvalue24;
    @Expose
    public String COIaqi;
    @Expose
    public String COIaqi24;
    @Expose
    public String AirCOName;
    @Expose
    public String AirNO2Id;
    @Expose
    public String NO2Iaqi;
    @Expose
    public String NO2Iaqi24;
    @Expose
    public String NO2value;
    @Expose
    public String NO2value24;
    @Expose
    public String AirNO2Name;
    @Expose
    public String AirPM10Id;
    @Expose
    public String PM10value;
    @Expose
    public String PM10value24;
    @Expose
    public String PM10Iaqi;
    @Expose
    public String PM10Iaqi24;
    @Expose
    public String AirPM10Name;
    /**
     * The underscore in PM2_5 stands where a dot cannot, and the JSON key must match it exactly.
     */
    @Expose
    public String AirPM2_5Id;
    @Expose
    public String PM2_5value;
    @Expose
    public String PM2_5value24;
    @Expose
    public String PM2_5Iaqi;
    @Expose
    public String PM2_5Iaqi24;
    @Expose
    public String AirPM2_5Name;
    @Expose
    public String AirSO2Id;
    @Expose
    public String SO2value;
    @Expose
    public String SO2value24;
    @Expose
    public String SO2Iaqi;
    @Expose
    public String SO2Iaqi24;
    @Expose
    public String AirSO2Name;
    @Expose
    public String AirO3_1Id;
    @Expose
    public String O3_1value;
    @Expose
    public String O3_1value24;
    @Expose
    public String O3_1Iaqi;
    @Expose
    public String O3_1Iaqi24;
    @Expose
    public String AirO3_1Name;
    @Expose
    public String AirO3_8Id;
    @Expose
    public String O3_8value;
    @Expose
    public String O3_8value24;
    @Expose
    public String O3_8Iaqi;
    @Expose
    public String O3_8Iaqi24;
    @Expose
    public String AirO3_8Name;
    @Expose
    public String pName;
    /**
     * Gson parses this into a Date, and a value it cannot parse fails the whole record.
     */
    @Expose
    public Date time;
    /**
     * From here on the groups have value24 but no Iaqi24, unlike the pollutant groups above, so
     * code that loops over suffixes must handle the gap.
     */
    @Expose
    public String AirFSId;
    @Expose
    public String FSvalue;
    @Expose
    public String FSvalue24;
    @Expose
    public String FSIaqi;
    @Expose
    public String AirFSName;
    @Expose
    public String AirWDId;
    @Expose
    public String WDvalue;
    @Expose
    public String WDvalue24;
    @Expose
    public String WDIaqi;
    @Expose
    public String AirWDName;
    @Expose
    public String AirFXId;
    @Expose
    public String FXvalue;
    @Expose
    public String FXvalue24;
    @Expose
    public String FXIaqi;
    @Expose
    public String AirFXName;
    @Expose
    public String AirSDId;
    @Expose
    public String SDvalue;
    @Expose
    public String SDvalue24;
    @Expose
    public String SDIaqi;
    @Expose
    public String AirSDName;
    @Expose
    public String AirNJDId;
    @Expose
    public String NJDvalue;
    @Expose
    public String NJDvalue24;
    @Expose
    public String NJDIaqi;
    @Expose
    public String AirNJDName;
}
