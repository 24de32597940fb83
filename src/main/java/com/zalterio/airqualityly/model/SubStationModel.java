/*
 * Maps one city's air summary; it has the ranking model's fields minus the 24-suffixed ones, plus
 * strRemark.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 空气城市数据
 */
public class SubStationModel {
    @Expose
    public String strAreaName; //城市名称
    @Expose
    public String strSubID;
    @Expose
    public String strPName;
    @Expose
    public String strAreaCode;
    @Expose
    public String strStName;
    @Expose
    public String strPCode;
    @Expose
    public String strLatitude;
    @Expose
    public String strLevel;
    @Expose
    public String strPollutants;  //首要污染物
    /**
     * AQI is a string, so parse it before comparing, because lexically "100" sorts before "99".
     */
    @Expose
    public String strAQI;
    @Expose
    public String strStCode;
    @Expose
    public String strLongitued;
    @Expose
    public String strSTA;        //监测
    @Expose
    public String strItemCode;
    @Expose
    public String strItemName;   //首要污染物名字
    @Expose
    public String strValueAvg;   //首要污染物的 值
    @Expose
    public String strHourAvg;
    @Expose
    public String strRemark;
}
