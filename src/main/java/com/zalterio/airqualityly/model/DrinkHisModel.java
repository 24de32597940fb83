/*
 * Maps one history row of drinking-water readings; each measurement is an s-prefixed string beside
 * sDateTime.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 饮用水历史数据
 */
public class DrinkHisModel {
    @Expose
    public String sDateTime;
    @Expose
    public String sPH;
    @Expose
    public String sDO;
    @Expose
    public String sNH4;
    @Expose
    public String sTOC;
    @Expose
    public String sCOD;
    @Expose
    public String sTemp;
    @Expose
    public String sEC;
    @Expose
    public String sYLS;
    @Expose
    public String sTB;
    @Expose
    public String sIMN;
    /**
     * sLevel is text, so any level comparison must parse it or match it as a string.
     */
    @Expose
    public String sLevel;
}
