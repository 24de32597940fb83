/*
 * Maps one sewage-plant site, linking PName, enterprise, STCODE, Substation_ID and controlLevel
 * strings.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 污水厂站点实体类
 */
public class SewagePlantSiteModel {
    @Expose
    public String PName;
    @Expose
    public String Enterprise_NAME;
    @Expose
    public String STCODE;
    @Expose
    public String Enterprise_CODE;
    @Expose
    public String Substation_ID;
    @Expose
    public String controlLevel;
}
