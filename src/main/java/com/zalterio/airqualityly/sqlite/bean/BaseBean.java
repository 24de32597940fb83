package com.zalterio.airqualityly.sqlite.bean;

/**
 * The id field is the table's INTEGER PRIMARY KEY; the screens set it to the site's Substation_ID.
 */
public class BaseBean {
    private int id;

    public int getId() {
        return id;
    }

    /**
     * Unboxes the Integer, so a null id throws NullPointerException.
     */
    public void setId(Integer id) {
        this.id = id;
    }
}
