/*
 * Maps one monitoring site with codes, names, area and coordinates.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 监测站点对象
 */
public class SubSiteModel {
    @Expose
    public String Stcode;
    /**
     * Longitude and Latitude are strings, so they must be parsed before any map or distance use.
     */
    @Expose
    public String Longitude;
    @Expose
    public String Latitude;
    @Expose
    public String Pname;
    @Expose
    public String Substation_id;
    @Expose
    public String Stname;
    @Expose
    public String Area_name;
    @Expose
    public String Enterprise_name;
    @Expose
    public String Area_code;
}
