/*
 * Holds five private station and river strings, none marked @Expose.
 */
package com.zalterio.airqualityly.model;

/**
 * 地表水报警实体类
 */
public class SurfaceAlarmSectionModel {
    private String stName;
    private String subID;
    private String pName;
    private String rName;
    private String OverDaysDesc;
}
