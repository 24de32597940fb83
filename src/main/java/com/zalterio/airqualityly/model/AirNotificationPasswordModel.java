/*
 * Wraps one string for JSON exchange.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 违法通知认证码
 */
public class AirNotificationPasswordModel{
    @Expose
    public String AirNotificationPassword;

    /**
     * Keeps a no-argument constructor available, which declaring the one-argument constructor
     * would otherwise remove.
     */
    public AirNotificationPasswordModel(){

    }
    public AirNotificationPasswordModel(String airNotificationPassword){
        AirNotificationPassword = airNotificationPassword;
    }
}
