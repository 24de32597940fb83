/*
 * Maps one surface-water site; like the drinking-water site model but with an extra SPECCODE
 * string.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 地表水站点对象
 */
public class SurfaceWaterModel {
    @Expose
    public String SName;
    @Expose
    public String SID;
    @Expose
    public String SPECCODE;
    @Expose
    public String SAreaName;
    @Expose
    public String RiverName;
}
