/*
 * Row class for the SQLite table sewageplant, mapped through the ahibernate annotations: @Table
 * names the table and each @Column gives the column name and a length of 20. Fields are private,
 * so the getters and setters are the only way in or out.
 */
package com.zalterio.airqualityly.sqlite.bean;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

@Table(name = "sewageplant")
public class SewagePlantBean  extends BaseBean{
    /**
     * The annotation name, not the Java field name, decides the stored column, so renaming a field
     * is harmless while changing a name here points at a different column.
     */
    @Column(length = 20, name = "sitename")
    private String sitename;
    @Column(length = 20, name = "siteid")
    private String siteid;
    @Column(length = 20, name = "stcode")
    private String stcode;
    @Column(length = 20, name = "controlLevel")
    private String controlLevel;
    @Column(length = 20, name = "xh")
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
