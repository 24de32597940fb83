/*
 * Carries update details as strings.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 版本更新信息
 */
public class Version {
    /**
     * A string code, so compare it numerically only after parsing, because as text "10" sorts
     * before "9".
     */
    @Expose
    public String StrVersionCode;
    @Expose
    public String StrVersionName;
    @Expose
    public String StrUpdateDate;
    @Expose
    public String StrUpdateFlag;
    @Expose
    public String StrUpdateLog;
    @Expose
    public String StrApkUrl;
}
