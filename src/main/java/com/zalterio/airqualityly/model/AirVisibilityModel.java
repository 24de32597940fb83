/*
 * Maps one visibility reading from JSON with station identity, image fields, humidity and
 * coordinates; every field is a string, times included.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 能见度实体类
 */
public class AirVisibilityModel {
    @Expose
    public String strStCode;
    @Expose
    public String strImage;
    @Expose
    public String strImageUrl;
    @Expose
    public String strStName;
    @Expose
    public String strItemDesc;
    @Expose
    public String strSubID;
    /**
     * Unlike its siblings this field has no str prefix, and under default naming its JSON key is
     * exactly dVisibly.
     */
    @Expose
    public String dVisibly;
    @Expose
    public String strHumidity;
    @Expose
    public String strLatitude;
    @Expose
    public String strST;
    @Expose
    public String strPName;
    @Expose
    public String strRemark;
    @Expose
    public String strLongitued;
    /**
     * Kept as text rather than Date, so no date parsing happens while deserializing.
     */
    @Expose
    public String strDtTime;
    @Expose
    public String strMaxTime;
}
