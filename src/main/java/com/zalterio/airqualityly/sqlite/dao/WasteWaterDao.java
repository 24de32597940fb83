/*
 * DAO contract for WasteWaterBean rows; all operations come from BaseDao.
 */
package com.zalterio.airqualityly.sqlite.dao;

import com.zalterio.airqualityly.sqlite.bean.WasteWaterBean;
import com.tgb.lk.ahibernate.dao.BaseDao;

public interface WasteWaterDao extends BaseDao<WasteWaterBean> {
}
