/*
 * Holds one OS, pollutant type, pollutant code and _id record for JSON; each field is public and
 * also has a getter and setter, so both routes reach the same value.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 接入点实体类
 */
public class AccessContaminantsModel {
    @Expose
    public String OS;
    @Expose
    public String PollutantsType;
    @Expose
    public String PollutantsCode;
    @Expose
    public String _id;

    public String getOS() {
        return OS;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getPollutantsType() {
        return PollutantsType;
    }

    /**
     * The field and the parameter differ only in letter case, so this assigns the field without
     * needing this.
     */
    public void setPollutantsType(String pollutantsType) {
        PollutantsType = pollutantsType;
    }

    public String getPollutantsCode() {
        return PollutantsCode;
    }

    public void setPollutantsCode(String pollutantsCode) {
        PollutantsCode = pollutantsCode;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
