/*
 * Typed DAO contract for SewagePlantBean rows; it adds nothing beyond BaseDao.
 */
package com.zalterio.airqualityly.sqlite.dao;

import com.zalterio.airqualityly.sqlite.bean.SewagePlantBean;
import com.tgb.lk.ahibernate.dao.BaseDao;

public interface SewagePlantDao extends BaseDao<SewagePlantBean> {
}
