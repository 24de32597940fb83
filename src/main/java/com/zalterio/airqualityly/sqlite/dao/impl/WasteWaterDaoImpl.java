/*
 * Implements WasteWaterDao through BaseDaoImpl typed on WasteWaterBean. Each instance wraps a new
 * DBHelper built from the caller's Context, and here no entity class is passed explicitly.
 */
package com.zalterio.airqualityly.sqlite.dao.impl;

import android.content.Context;

import com.zalterio.airqualityly.sqlite.bean.WasteWaterBean;
import com.zalterio.airqualityly.sqlite.dao.WasteWaterDao;
import com.zalterio.airqualityly.sqlite.dbhelper.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class WasteWaterDaoImpl extends BaseDaoImpl<WasteWaterBean> implements WasteWaterDao {

    public WasteWaterDaoImpl(Context ctx) {
        super(new DBHelper(ctx));
    }
}
