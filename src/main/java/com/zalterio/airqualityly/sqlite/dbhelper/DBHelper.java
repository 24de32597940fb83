/*
 * Supplies the inherited database helper with a fixed file name, schema version 2 and the waste
 * water, waste air and sewage plant bean classes, so a caller needs only a Context to create one.
 */
package com.zalterio.airqualityly.sqlite.dbhelper;

import android.content.Context;

import com.zalterio.airqualityly.sqlite.bean.SewagePlantBean;
import com.zalterio.airqualityly.sqlite.bean.WasteAirBean;
import com.zalterio.airqualityly.sqlite.bean.WasteWaterBean;
import com.tgb.lk.ahibernate.util.MyDBHelper;

/**
 * 数据库操作类
 */
public class DBHelper extends MyDBHelper {

    private static final String DBNAME = "g3qualityjn.db";

    private static final int DBVERSION = 2;

    private static final Class<?>[] clazz = {WasteWaterBean.class, WasteAirBean.class, SewagePlantBean.class};

    public DBHelper(Context context) {
        super(context, DBNAME, null, DBVERSION, clazz);
    }
}
