/*
 * Gives BaseDaoImpl a new DBHelper built from the caller's Context plus WasteAirBean.class, which
 * tells it which annotated table this instance reads and writes.
 */
package com.zalterio.airqualityly.sqlite.dao.impl;

import android.content.Context;

import com.zalterio.airqualityly.sqlite.bean.WasteAirBean;
import com.zalterio.airqualityly.sqlite.dbhelper.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class WasteAirDaoImpl extends BaseDaoImpl<WasteAirBean> {

    public WasteAirDaoImpl(Context ctx) {
        super(new DBHelper(ctx), WasteAirBean.class);
    }
}
