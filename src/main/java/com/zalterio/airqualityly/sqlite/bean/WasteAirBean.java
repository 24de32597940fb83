package com.zalterio.airqualityly.sqlite.bean;

import com.tgb.lk.ahibernate.annotation.Table;

/**
 * The same columns as WasteWaterBean, stored in its own "wasteair" table.
 */
@Table(name = "wasteair")
public class WasteAirBean extends WasteWaterBean {
}
