/*
 * Carries an OS value and a SubStationId string for JSON; the public fields and their plain
 * getters and setters are two equal ways to reach the same data.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 接入点实体类
 */
public class AccessSiteModel {
    @Expose
    public String OS;
    @Expose
    public String SubStationId;

    public String getOS() {
        return OS;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getSubStationId() {
        return SubStationId;
    }

    public void setSubStationId(String subStationId) {
        SubStationId = subStationId;
    }
}
