/*
 * DAO contract for WasteAirBean rows, inheriting every operation from BaseDao unchanged.
 */
package com.zalterio.airqualityly.sqlite.dao;

import com.zalterio.airqualityly.sqlite.bean.WasteAirBean;
import com.tgb.lk.ahibernate.dao.BaseDao;

public interface WasteAirDao extends BaseDao<WasteAirBean> {
}
