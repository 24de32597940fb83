/*
 * Holds one pollutant reading as plain strings, filled through the setters or directly, since
 * every field is public. No value is parsed or checked, so the source's number format is kept
 * exactly.
 */
package com.zalterio.airqualityly.model;

/**
 * 单项污染物 (名称, 浓度, 分指数)
 */
public class AirPollutants {

    public String id;

    public String name;

    public String value;

    public String iaqi;

    public String iaqi_real;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setIaqi(String iaqi) {
        this.iaqi = iaqi;
    }

    public void setIaqi_real(String iaqi_real) {
        this.iaqi_real = iaqi_real;
    }
}
