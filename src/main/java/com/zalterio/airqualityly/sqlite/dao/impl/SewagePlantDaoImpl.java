/*
 * Connects SewagePlantBean rows to the database: each instance builds its own DBHelper from the
 * given Context and passes SewagePlantBean.class so BaseDaoImpl knows which annotated table to
 * use.
 */
package com.zalterio.airqualityly.sqlite.dao.impl;

import android.content.Context;

import com.zalterio.airqualityly.sqlite.bean.SewagePlantBean;
import com.zalterio.airqualityly.sqlite.dao.SewagePlantDao;
import com.zalterio.airqualityly.sqlite.dbhelper.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class SewagePlantDaoImpl extends BaseDaoImpl<SewagePlantBean> implements SewagePlantDao {

    public SewagePlantDaoImpl(Context ctx) {
        super(new DBHelper(ctx), SewagePlantBean.class);
    }
}
