/*
 * Maps one drinking-water site with its id, name, area and river, all strings.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 饮用水站点对象
 */
public class DrinkSiteModel {
    @Expose
    public String SName;
    @Expose
    public String SID;
    @Expose
    public String SAreaName;
    @Expose
    public String RiverName;
}
