/*
 * Maps one surface-water history row: a time plus s-prefixed readings, all strings.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 地表水历史数据
 */
public class SurfaceHisModel {
    @Expose
    public String sDateTime;
    @Expose
    public String sDO;
    @Expose
    public String sPH;
    @Expose
    public String sTB;
    @Expose
    public String sIMN;
    /**
     * The level arrives as text, like every reading here.
     */
    @Expose
    public String sLevel;
    @Expose
    public String sEC;
    @Expose
    public String sCOD;
    @Expose
    public String sNH4;
    @Expose
    public String sTemp;
}
