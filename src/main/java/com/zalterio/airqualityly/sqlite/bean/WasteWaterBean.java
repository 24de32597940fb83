/*
 * Row class for the SQLite table wastewater, with the same five annotated String columns as the
 * sewageplant row class, each with a declared length of 20. Access goes only through the getters
 * and setters.
 */
package com.zalterio.airqualityly.sqlite.bean;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

@Table(name = "wastewater")
public class WasteWaterBean extends BaseBean {
    /**
     * The stored column is chosen by this name attribute; the field name can change freely, but
     * editing the attribute makes reads and writes target another column.
     */
    @Column(length = 20, name = "sitename")
    private String sitename;
    @Column(length = 20,name = "siteid")
    private String siteid;
    @Column(length = 20,name = "stcode")
    private String stcode;
    @Column(length = 20,name = "controlLevel")
    private String controlLevel;
    @Column(length = 20,name = "xh")
    private String xh;

    public String getSitename() {
        return sitename;
    }

    public void setSitename(String sitename) {
        this.sitename = sitename;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getStcode() {
        return stcode;
    }

    public void setStcode(String stcode) {
        this.stcode = stcode;
    }

    public String getControlLevel() {
        return controlLevel;
    }

    public void setControlLevel(String controlLevel) {
        this.controlLevel = controlLevel;
    }

    public String getXh() {
        return xh;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }
}
