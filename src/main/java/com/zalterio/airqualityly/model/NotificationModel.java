/*
 * Maps one record whose C4531-prefixed field names are the JSON keys.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * 违法通知实体类
 */
public class NotificationModel {
    @Expose
    public String C4531_GUID;
    @Expose
    public String C4531_IMEI;
    @Expose
    public String C4531_TYPE;
    @Expose
    public String C4531_SIZE;
    @Expose
    public String C4531_MONTH;
    /**
     * This is the only non-string field, and Gson must parse it into a Date using its configured
     * format.
     */
    @Expose
    public Date C4531_TIME;
    @Expose
    public String C4531_NAME;
    @Expose
    public String C4531_PATH;
}
