/*
 * Pairs a name with a code, both strings.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 排放口实体类
 */
public class ReleaseModel {

    @Expose
    public String name;
    @Expose
    public String code;
}
