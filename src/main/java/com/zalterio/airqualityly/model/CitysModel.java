/*
 * Maps one city entry with code, name, number and X and Y strings; the coordinates need parsing
 * before use.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 城市模块
 */
public class CitysModel{
    @Expose
    public String Code;
    @Expose
    public String X;
    @Expose
    public String Y;
    @Expose
    public String Name;
    @Expose
    public String Citynumber;
}
