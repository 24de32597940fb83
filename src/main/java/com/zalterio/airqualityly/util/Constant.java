/*
 * Gathers app-wide constants as static fields: broadcast action strings, service path fragments
 * grouped by monitoring domain (air, surface water, drinking water, waste water, waste air, sewage
 * plant and downtown sub-sites), cache file names, AQI level thresholds with health tips, page
 * type codes and city logo resources. The server prefixes, the AQI thresholds, the tip array and
 * the SERVICE_DetailZXJCZD paths are not final, so any code can reassign them at run time. The
 * storage paths are computed when the class is first loaded, from the external storage directory
 * reported by Environment. FILE_PATH reads SDCARD_PATH and FUL_FILE_PATH reads FILE_PATH, so these
 * three must stay in their current declaration order.
 */
package com.zalterio.airqualityly.util;

import android.os.Environment;

import com.zalterio.envds_jining_byly.R;

/**
 * 通用常量
 */
public class Constant {
    /**
     * 实时回调标识
     */
    public static final String REALTIME_ACTION = "com.lastTNT.realtime.action";
    /**
     * 历史标题回调标识
     */
    public static final String HISTORY_ACTION = "com.lastTNT.history.title.action";
    /**
     * 历史选择回调标识
     */
    public static final String HISTORY_SELECT_ACTION = "com.lastTNT.history.select.action";
    /**
     * 搜索回调标识
     */
    public static final String HISTORY_SEARCH = "com.lastTNT.history.search.action";
    /**
     * 搜索结果回调标识
     */
    public static final String HISTORY_SEARCH_RESULT = "com.lastTNT.history.search.result.action";
    /**
     * 更新回调标识
     */
    public static final String PUBLISH_ACTION = "com.lastTNT.main.update.action";
    /**
     * 检查更新标识
     */
    public static final String CHECK_UPDATE = "update";

    /**
     * 分割符
     */
    public static final String Delimiter = "@";
    /**
     * 服务前缀
     */
    public static String SERVICE_HTTP = "http://203.0.113.1:8603/";
    /**
     * 服务前缀(省台)
     */
    public static String SERVICE_HTTP_ST = "http://203.0.113.2:8002/WECREST";
    /**
     * GET请求服务地址
     */
    public static final String GET_URL = "/Version/getserverurl";
    /**
     * GET请求服务地址(省台)
     */
    public static final String GET_ST_URL = "/Version/getstserverurl";
    /**
     * 空气自动站实时列表
     */
    public static final String AIR_REALTIME = "/AirService/GetAirQuality";
    /**
     * 空气自动站城市聚合 (实时)
     */
    public static final String AIR_REALTIME_AREA = "/AirService/GetAirQualityByArea";
    /**
     * 空气自动站城市聚合 (实时)(济宁)
     */
    public static final String AIR_REALTIME_AREA_JN = "/AirService/GetAirQualityByAreaForJiNing";
    /**
     * 空气自动站城市聚合 (实时)(省台)
     */
    public static final String AIR_REALTIME_AREA_PROVINCE = "/AirDeployService/GetAirQualityByArea";
    /**
     * 空气自动站实时列表 (省台)
     */
    public static final String AIR_REALTIME_PROVINCE = "/AirDeployService/GetAirQuality";
    /**
     * 空气自动站实时统计
     */
    public static final String AIR_REALTIMEList = "/AirService/GetAirRealList";
    /**
     * 空气自动站实时统计 (济宁)
     */
    public static final String AIR_REALTIMEList_JN = "/AirService/GetAirRealListForJiNing";
    /**
     * 空气自动站实时列表 (全国)
     */
    public static final String AIR_REALTIME_PRC = "/AirService/GetAirQualityForPRC";
    /**
     * 获取空气自动站区县 (省台)
     */
    public static final String GET_CITY_AIR = "/AirDeployService/GetAirDeployCityItemReal";
    /**
     * 获取空气自动站区县AQI (省台)
     */
    public static final String GET_CITY_AIR_AQI = "/AirDeployService/GetAirDeployCityAQI";
    /**
     * 获取空气自动站区县污染物信息 (省台)
     */
    public static final String GET_CITY_AIR_WXTS = "/AirDeployService/GetAirDeployCityAQIReal";
    /**
     * 空气自动站实时统计 (全国)
     */
    public static final String AIR_REALTIME_AREA__FOR_PRC = "/AirService/GetAirQualityByAreaForPRC";
    /**
     * 空气自动站实时统计（根据城市）(济宁)
     */
    public static final String AIR_REALTIME_JN = "/AirService/GetAirQualityForJiNing";
    /**
     * 空气自动站实时列表
     */
    public static final String AIR_REALTIME_SUBID = "/AirService/GetAirQualityBySubId";
    /**
     * 空气自动站历史
     */
    public static final String AIR_HIS_DAY = "/AirService/GetAirQualityHistoryByDay";
    /**
     * 空气自动站历史小时
     */
    public static final String AIR_HIS_HOUR = "/AirService/GetAirQualityHistoryByHour";
    /**
     * 空气自动站历史数值
     */
    public static final String AIR_HIS_AQI_HOUR = "/AirService/GetAirAQIHistoryByHour";
    /**
     * 获取空气自动站污染物排序
     */
    public static final String AIR_AQI_RANK_DAY = "/AirService/GetCityAQIRankOfDay";
    /**
     * 获取空气自动站污染物排序 (济宁)
     */
    public static final String AIR_AQI_RANK_DAY_JN = "/AirService/GetCityAQIRankOfDayForJiNing";
    /**
     * 获取空气自动站污染物排序 (一级实时)
     */
    public static final String AIR_AQI_RANK_HOUR = "/AirService/GetCityAQIALLRankOfHour";
    /**
     * 获取空气自动站污染物排序 (一级实时)(济宁)
     */
    public static final String AIR_AQI_RANK_HOUR_JN = "/AirService/GetCityAQIRankOfHourForJiNing";
    /**
     * 获取空气自动站污染物排序 (二级实时)
     */
    public static final String AIR_AQI_RANK_HOUR_ST = "/AirService/GetCityAQIRankOfHourLY";
    /**
     * 获取空气自动站污染物排序 (月)
     */
    public static final String AIR_AQI_RANK_MONTH = "/AirService/GetCityAQIALLRankOfMonth";
    /**
     * 获取空气自动站污染物排序 (月)(济宁)
     */
    public static final String AIR_AQI_RANK_MONTH_JN = "/AirService/GetCityAQIRankOfMonthForJiNing";
    /**
     * 获取空气自动站污染物排序 (二级月)
     */
    public static final String AIR_AQI_RANK_MONTH_ST = "/AirService/GetCityAQIRankOfMonth";
    /**
     * 获取空气自动站污染物排序 (实时 时)(济宁)
     */
    public static final String AIR_IAQI_RANK_HOUR_JN = "/AirService/GetCityIAQIRankOfHourForJiNing";
    /**
     * 获取空气自动站污染物排序 (日)
     */
    public static final String AIR_IAQI_RANK_DAY = "/AirService/GetCityIAQIRankOfDay";
    /**
     * 获取空气自动站污染物排序 (日)(济宁)
     */
    public static final String AIR_IAQI_RANK_DAY_JN = "/AirService/GetCityIAQIRankOfDayForJiNing";
    /**
     * 获取空气自动站污染物排序 (月)
     */
    public static final String AIR_IAQI_RANK_MONTH = "/AirService/GetCityIAQIRankOfMonth";
    /**
     * 获取空气自动站污染物排序 (月)(济宁)
     */
    public static final String AIR_IAQI_RANK_MONTH_JN = "/AirService/GetCityIAQIRankOfMonthForJiNing";
    /**
     * 获取空气自动站污染物排序 (月)
     */
    public static final String AIR_IAQI_RANK_MONTH_JN_ = "/AirService/GetCityIAQIRankOfMonthForJN";
    /**
     * 获取空气自动站污染物排序 (实时 时)
     */
    public static final String AIR_IAQI_RANK_HOUR = "/AirService/GetCityIAQIRankOfHour";
    /**
     * 空气质量预报
     */
    public static final String AIR_GET_PREDICTION = "/AirService/GetPrediction";
    /**
     * 空气自动站城市
     */
    public static final String AIR_GET_AREA = "/AirService/GetCitysModel";
    /**
     * 获取空气自动站下属站点
     */
    public static final String AIR_GET_SITE = "/AirService/GetCitySubList";
    /**
     * 获取空气自动站城市 (省台)
     */
    public static final String AIR_GET_AREA_PROVINCE = "/AirDeployService/GetCitysModel";
    /**
     * 获取空气自动站下属站点 (省台)
     */
    public static final String AIR_GET_PROVINCE_SITE = "/AirDeployService/GetCitySubList";
    /**
     * 站点区域id
     */
    public static final String AIR_AREA_CODE = "370800";
    /**
     * 站点区域id (省台)
     */
    public static final String AIR_AREA_PROVINCE_CODE = "0";
    /**
     * 获取空气自动站污染物排行
     */
    public static final String AIR_GET_RANKING_ITEM = "/AirService/GetAirDeployItemIAQI";
    /**
     * 获取空气自动站污染物排行(省台)
     */
    public static final String AIR_GET_PROVINCE_RANKING_ITEM = "/AirDeployService/GetAirCityByItemCode";
    /**
     * 获取空气自动站污染物排行只获取数值
     */
    public static final String AIR_GET_RANKING_AQI = "/AirService/GetAirDeployAQIQuality";
    /**
     * 获取空气自动站污染物排行只获取数值 (省台)
     */
    public static final String AIR_GET_PROVINCE_RANKING_AQI = "/AirDeployService/GetAirDeployAQIQuality";
    /**
     * 获取空气自动站能见度(省台)
     */
    public static final String AIR_GET_PROVINCE_VISIBILITY = "/AirDeployService/GetAirVisiblyDay";
    /**
     * 获取空气自动站历史对比
     */
    public static final String AIR_HIS_Compare = "/AirService/GetQualityHistoryDayAQI";
    /**
     * 获取空气自动站历史对比(济宁)
     */
    public static final String AIR_HIS_Compare_JN = "/AirService/GetQualityHistoryDayAQIForJiNing";
    /**
     * 订阅状态查询
     */
    public static final String AIR_GET_NOTIFICATION = "/AirService/GetAirNotifacationModel";
    /**
     * 订阅状态查询(list)
     */
    public static final String AIR_GET_NOTIFICATIONList = "/AirService/GetAirNotifacationList";
    /**
     * 订阅添加
     */
    public static final String AIR_ADD_NOTIFICATION = "/AirService/AddAirNotifacation";
    /**
     * 判断本月订阅是否存在
     */
    public static final String AIR_ISEXIT_NOTIFICATIONMONTH = "/AirService/IsExitOfMonth";
    /**
     * 订阅删除
     */
    public static final String AIR_DELETE_NOTIFICATION = "/AirService/DeleteAirNotifacation";
    /**
     * 订阅修改
     */
    public static final String AIR_UPDATE_NOTIFICATION = "/AirService/UpdateAirNotifacation";
    /**
     * 获取订阅密码
     */
    public static final String AIR_GET_PASSWORD = "/Version/GetAirNotificationPassword";
    /**
     * 上传文件到服务器
     */
    public static final String UP_FILE_ISOR_EXIT = "/AirService/UpLoadFileToServer";
    /**
     * 上传文件
     */
    public static final String FILE_UPLOAD = "/NotificationFileSave.aspx";
    /**
     * 获取上传文件夹下所有文件
     */
    public static final String GET_PDF_FILE_LIST = "/AirService/GetDirAllPdfFile";
    /**
     * 删除文件
     */
    public static final String DEL_FILE_BY_NAME = "/AirService/DelFileByFileName";
    /**
     * 获取修改或删除所需密码
     */
    public static final String GET_PASSWORD_FOR_UP = "/AirService/GetPassWordForUpOrDel";
    /**
     * 文件后缀
     */
    public static final String EX_FILE_JPG = ".jpg";
    /**
     * 文件后缀
     */
    public static final String EX_FILE_PNG = ".png";
    /**
     * 文件前缀
     */
    public static final String SBSZ = "SBSZ";
    /**
     * 文件储存前缀
     */
    public static final String PRE_FILE = "JNHJ";
    /**
     * SD卡目录
     */
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * 文件缓存目录
     */
    public static final String FILE_PATH = Constant.SDCARD_PATH + "/" + PRE_FILE;
    /**
     * 文件缓存目录
     */
    public static final String FUL_FILE_PATH = Constant.FILE_PATH + "/";
    /**
     * 闹钟广播
     */
    public static final String ALARM_ACTION = "com.lastTNT.alarm.action";
    /**
     * 城市logo
     */
    public static final int[] LOGOS = {R.drawable.main_logo_jinan,
            R.drawable.main_logo_qingdao, R.drawable.main_logo_zibo,
            R.drawable.main_logo_zaozhuang, R.drawable.main_logo_dongying,
            R.drawable.main_logo_yantai, R.drawable.main_logo_weifang,
            R.drawable.main_logo_jining, R.drawable.main_logo_taian,
            R.drawable.main_logo_weihai, R.drawable.main_logo_rizhao,
            R.drawable.main_logo_laiwu, R.drawable.main_logo_linyi,
            R.drawable.main_logo_dezhou, R.drawable.main_logo_liaocheng,
            R.drawable.main_logo_binzhou, R.drawable.main_logo_heze};
    /**
     * 等级1
     */
    public static int AIR_LEVEL_1 = 50;
    /**
     * 等级2
     */
    public static int AIR_LEVEL_2 = 100;
    /**
     * 等级3
     */
    public static int AIR_LEVEL_3 = 150;
    /**
     * 等级4
     */
    public static int AIR_LEVEL_4 = 200;
    /**
     * 等级5
     */
    public static int AIR_LEVEL_5 = 300;
    /**
     * 等级6
     */
    public static int AIR_LEVEL_6 = 301;
    /**
     * 缓存文件名称 suerface
     */
    public static final String SuerfaceCacheFile = "suerfacecachefile";
    /**
     * 缓存文件名称 drink
     */
    public static final String DrinkCacheFile = "drinkcachefile";
    /**
     * 缓存文件名称 cities
     */
    public static final String CitiesCacheFile = "citiescache";
    /**
     * 缓存文件名称 subsite
     */
    public static final String SubSiteCacheFile = "subsitechche";
    /**
     * 缓存文件名称 cities province
     */
    public static final String CitiesCacheProvinceFile = "citiescacheprovince";
    /**
     * 缓存文件名称 subsite province
     */
    public static final String SubSiteCacheProvinceFile = "subsitechcheprovince";
    /**
     * 获取饮用水站点
     */
    public static final String DRINK_GET_SITE = "/DrkWaterService/GetSubList";

    /**
     * 获取实时数据
     */
    public static final String DRINK_GET_REALTIME = "/DrkWaterService/GetRiverRealTime";

    /**
     * 获取历史数据
     */
    public static final String DRINK_GET_HIS = "/DrkWaterService/GetHisInfo";

    /**
     * 获取饮用水超标数据
     */
    public static final String DRINK_GET_ALARM = "/DrkWaterService/GetOverPool";

    /**
     * HTTP缓存类型 HTTPCACHE
     */
    public static final String HTTPCACHE = "http";
    /**
     * HTTP缓存类型 HTTPCACHE_NUM
     */
    public static final int HTTPCACHE_NUM = 0;

    /**
     * 饮用水污染统计
     **/
    public static final String SURFACE_GET_DRINK_OVERDATA = "/DrkWaterService/GetOverData";

    /**
     * 系统设置存储名
     **/
    public static final String SYSTEM_SET = "g3quality_jn";
    /**
     * 更新版本
     **/
    public static final String SYS_UPDATE = "/Version/checkversion_Rank";
    /**
     * 获取服务器地址
     **/
    public static final String SYS_GET_ACCESSSITE = "/Version/GetAccessSite";
    /**
     * 获取污染物列表
     **/
    public static final String SYS_GET_ACCESSPOLLUTANTS = "/Version/GetPollutantsList";
    /**
     * 获取站点信息
     **/
    public static final String GET_SUBSTATION_AIR = "/AirService/GetAirDeployHours";

    /**
     * Sub-site AQI path on the city AirService, the same service segment as GET_SUBSTATION_AIR;
     * the province version under AirDeployService is GET_SUBSTATION_AIR_PROVINCE_AQI below.
     */
    public static final String GET_SUBSTATION_AIR_AQI = "/AirService/GetAirDeployAQI";

    /**
     * Province path for a sub-site's pollutant details; its value is identical to
     * GET_SUBSTATION_AIR_WXTS_ST, but the two are separate fields, so editing one leaves the other
     * unchanged.
     */
    public static final String GET_SUBSTATION_AIR_PROVINCE_WXTS = "/AirDeployService/GetAirDeployAQIReal";

    /**
     * Province AQI path; it has the same method name as GET_SUBSTATION_AIR_AQI but sits under
     * AirDeployService instead of AirService.
     */
    public static final String GET_SUBSTATION_AIR_PROVINCE_AQI = "/AirDeployService/GetAirDeployAQI";

    /**
     * Same string as GET_SUBSTATION_AIR_PROVINCE_WXTS, so callers that pick either name reach the
     * same endpoint.
     */
    public static final String GET_SUBSTATION_AIR_WXTS_ST = "/AirDeployService/GetAirDeployAQIReal";

    /**
     * City-side version of the GetAirDeployAQIReal call used by the two province constants above;
     * only the service segment differs (AirService instead of AirDeployService).
     */
    public static final String GET_SUBSTATION_AIR_WXTS = "/AirService/GetAirDeployAQIReal";

    /**
     * 注册手机信息
     **/
    public static final String SYS_REGISTER_PHONE = "/Version/RegisterPhone";
    /**
     * 污染物超标统计
     **/
    public static final String GET_OVERDATA_SEWAGEPLANT = "/SewagePlant/GetOverproofStatisticsList";

    /**
     * Over-limit statistics path for waste air; it shares the GetOverproofStatisticsList method
     * name with the sewage plant and waste water entries, so only the service segment selects the
     * domain.
     */
    public static final String GET_OVERDATA_WASTEAIR = "/WASubInfo/GetOverproofStatisticsList";

    /**
     * Waste water form of the same over-limit statistics call, under the WPSubInfo service.
     */
    public static final String GET_OVERDATA_WASTEWATER = "/WPSubInfo/GetOverproofStatisticsList";

    /**
     * 固定站点信息
     **/
    public static final String GET_SUBSTATION_SURFACEWATER = "/RiverSubInfo/GetSubListForMap";

    /**
     * Drinking water sites for the map; its method is GetCitySubListForMap, while the surface
     * water entry above uses GetSubListForMap.
     */
    public static final String GET_SUBSTATION_DRINKWATER = "/DrkWaterService/GetCitySubListForMap";

    /**
     * Waste water site search; its method is SearchSubList, the same as the sewage plant entry
     * below, while waste air uses SearchSub.
     */
    public static final String GET_SUBSTATION_WASTEWATER = "/WPSubInfo/SearchSubList";

    /**
     * Waste air site search; its method name is SearchSub, not SearchSubList like the waste water
     * and sewage plant entries.
     */
    public static final String GET_SUBSTATION_WASTEAIR = "/WASubInfo/SearchSub";

    /**
     * Sewage plant site search under the SewagePlant service, with the same SearchSubList method
     * as waste water.
     */
    public static final String GET_SUBSTATION_SEWAGEPLANT = "/SewagePlant/SearchSubList";

    /**
     * 站点实时信息
     **/
    public static final String GET_REAL_SUBSTATION_SURFACEWATER = "/RiverSubInfo/GetRiverRealTime";

    /**
     * Drinking water real-time path; it holds the same string as DRINK_GET_REALTIME.
     */
    public static final String GET_REAL_SUBSTATION_DRINKWATER = "/DrkWaterService/GetRiverRealTime";

    /**
     * Waste water real-time path; it holds the same string as SERVICE_DetailZXJCZD_FS, which,
     * unlike this field, is not final.
     */
    public static final String GET_REAL_SUBSTATION_WASTEWATER = "/WPSubInfo/GetWPSubReal";

    /**
     * Waste air real-time path; it holds the same string as SERVICE_DetailZXJCZD_FQ.
     */
    public static final String GET_REAL_SUBSTATION_WASTEAIR = "/WASubInfo/GetWASubReal";

    /**
     * Sewage plant real-time path; it holds the same string as SERVICE_DetailZXJCZD_WSC.
     */
    public static final String GET_REAL_SUBSTATION_SEWAGEPLANT = "/SewagePlant/GetSewagePlantReal";

    /**
     * 新闻信息
     **/
    public static final String SYS_GET_KUAIXUN = "/AirService/GetNews";

    /**
     * Companion path to SYS_GET_KUAIXUN on the same AirService, with UpdateNews as its method
     * name.
     */
    public static final String SYS_UPDATE_KUAIXUN = "/AirService/UpdateNews";

    /**
     * Not final, so other code can point this at another path at run time; its initial value
     * equals GET_REAL_SUBSTATION_WASTEWATER.
     */
    public static String SERVICE_DetailZXJCZD_FS = "/WPSubInfo/GetWPSubReal";

    /**
     * Mutable like the field above; it starts equal to GET_REAL_SUBSTATION_WASTEAIR.
     */
    public static String SERVICE_DetailZXJCZD_FQ = "/WASubInfo/GetWASubReal";

    /**
     * Mutable like the two fields above; it starts equal to GET_REAL_SUBSTATION_SEWAGEPLANT.
     * Reassigning it leaves that final constant unchanged, because each field holds its own
     * reference.
     */
    public static String SERVICE_DetailZXJCZD_WSC = "/SewagePlant/GetSewagePlantReal";

    /**
     * 地图
     **/
    public static final String WASTE_FOR_MAP = "/WASubInfo/GetWasteRealForMap";

    /**
     * Its value matches its own field name and has no leading slash, unlike the service paths in
     * this class.
     */
    public static final String url_province_airdeploy = "url_province_airdeploy";

    /**
     * 更新module信息
     **/
    public static final String SYS_PUBLISH_MODULE = "/Version/GetReleaseModule";

    /**
     * 地表水
     **/
    public static final String SURFACE_GET_SURFACE_OVERDATA = "/RiverSubInfo/GetOverData";

    /**
     * Surface water site list under the RiverSubInfo service; the drinking water group uses the
     * same GetSubList method under DrkWaterService.
     */
    public static final String SURFACE_GET_AREA = "/RiverSubInfo/GetSubList";

    /**
     * Surface water real-time path; it holds the same string as GET_REAL_SUBSTATION_SURFACEWATER.
     */
    public static final String SURFACE_GET_REALTIME = "/RiverSubInfo/GetRiverRealTime";

    /**
     * Surface water history path; DRINK_GET_HIS uses the same GetHisInfo method under
     * DrkWaterService.
     */
    public static final String SURFACE_GET_HIS = "/RiverSubInfo/GetHisInfo";

    /**
     * Surface water over-limit path, parallel to DRINK_GET_ALARM with the same GetOverPool method.
     */
    public static final String SURFACE_GET_ALARM = "/RiverSubInfo/GetOverPool";

    /**
     * 废水
     **/
    public static final String WASTEWATER_GET_SITE = "/WPSubInfo/GetCitySubList";

    /**
     * Waste water real-time list; the waste air and sewage plant groups use the same
     * GetRealTimeDataASList method under their own services.
     */
    public static final String WASTEWATER_GET_REALTIME = "/WPSubInfo/GetRealTimeDataASList";

    /**
     * Waste water history path, using the GetHisInfo method shared by the surface water, drinking
     * water, waste air and sewage plant groups.
     */
    public static final String WASTEWATER_GET_HIS = "/WPSubinfo/GetHisInfo";

    /**
     * 废气
     **/
    public static final String WASTEAIR_GET_SITE = "/WASubInfo/GetCitySubList";

    /**
     * Waste air real-time list, with the same method as WASTEWATER_GET_REALTIME but under the
     * WASubInfo service.
     */
    public static final String WASTEAIR_GET_REALTIME = "/WASubInfo/GetRealTimeDataASList";

    /**
     * Waste air history path; together with WASTEAIR_GET_SITE and WASTEAIR_GET_REALTIME, it makes
     * up the site, real-time and history calls of the waste air group.
     */
    public static final String WASTEAIR_GET_HIS = "/WASubinfo/GetHisInfo";

    /**
     * 污水处理厂
     **/
    public static final String WASTESEWAGE_GET_SITE = "/SewagePlant/GetCitySubList";

    /**
     * Sewage plant real-time list; its field prefix WASTSEWAGE differs from the
     * WASTESEWAGE_GET_SITE prefix, so a search by one prefix misses it.
     */
    public static final String WASTSEWAGE_GET_REALTIME = "/SewagePlant/GetRealTimeDataASList";

    /**
     * Sewage plant history path, sharing the WASTSEWAGE prefix with the real-time entry above.
     */
    public static final String WASTSEWAGE_GET_HIS = "/SewagePlant/GetHisInfo";

    /**
     * 页面类型
     **/
    public static final int PAGE_AIR = 0x01;

    /**
     * Page codes are distinct compile-time ints, so they can be compared with == or used as switch
     * case labels; surface water is 2.
     */
    public static final int PAGE_SURFACEWATER = 0x02;

    /**
     * Drinking water page code, value 3.
     */
    public static final int PAGE_DRINKWATER = 0x03;

    /**
     * Waste water page code, value 4.
     */
    public static final int PAGE_WASTEWATER = 0x04;

    /**
     * Sewage plant takes 5 and waste air takes 6, so the codes do not follow the waste water,
     * waste air, sewage plant order of the path groups above.
     */
    public static final int PAGE_SEWAGEPLANT = 0x05;

    /**
     * Highest page code; a new page type needs a value outside 1 to 6 to stay distinct.
     */
    public static final int PAGE_WASTEAIR = 0x06;

    /**
     * Name string for the city whose logo sits at index 7 of LOGOS and whose endpoints carry the
     * JN or JiNing suffix.
     */
    public static final String def_name = "济宁";

    /**
     * Six health advice texts that grow stricter, from suitable for all groups up to keeping
     * children, the elderly and the sick indoors. Their count equals the six AIR_LEVEL thresholds
     * above. The array reference and its entries can both be changed at run time, and an index
     * below 0 or above 5 throws ArrayIndexOutOfBoundsException.
     */
    public static String[] tip = new String[]{"适合各类人群活动",
            "极少数异常敏感人群应减少户外活动", "儿童、老年人及心脏病、呼吸系统疾病患者应减少长时间、高强度的户外锻炼",
            "儿童、老年人及心脏病、呼吸系统疾病患者避免长时间、高强度的户外锻炼，一般人群适量减少户外运动",
            "儿童、老年人及心脏病、肺病患者应停留在室内，停止户外运动，一般人群减少户外运动",
            "儿童、老年人和病人应当留在室内，避免体力消耗，一般人群应避免户外活动"};

    /**
     * Downtown sub-site AQI path; this entry calls GetSubsAirAPI, while most of the downtown group
     * below uses Sub_ method names on AirService.
     */
    public static final String DOWNTOWN_GET_SUBSTATION_AIR_AQI = "/AirService/GetSubsAirAPI";

    /**
     * Same string as GET_SUBSTATION_AIR, so the downtown and city sub-site calls reach one
     * endpoint.
     */
    public static final String DOWNTOWN_GET_SUBSTATION_AIR = "/AirService/GetAirDeployHours";

    /**
     * Sub_MapTips method, the downtown counterpart of the WXTS constants above.
     */
    public static final String DOWNTOWN_GET_SUBSTATION_AIR_WXTS = "/AirService/Sub_MapTips";

    /**
     * Sub_MapHisALLTips method; it differs from the next path only by ALL in the method name.
     */
    public static final String DOWNTOWN_GET_SUBSTATION_AIR_HIS_ALL_WXTS = "/AirService/Sub_MapHisALLTips";

    /**
     * Sub_MapHisTips method, the counterpart of the path above without ALL.
     */
    public static final String DOWNTOWN_GET_SUBSTATION_AIR_HIS_WXTS = "/AirService/Sub_MapHisTips";

    /**
     * Sub_Realtime method; the next field is its ForJiNing variant, and the day and month entries
     * add 24 and Month to this same method name.
     */
    public static final String DOWNTOWN_AIR_AQI_RANK_HOUR = "/AirService/Sub_Realtime";

    /**
     * ForJiNing variant of Sub_Realtime, matching the JN suffix used by the city-level constants.
     */
    public static final String DOWNTOWN_AIR_AQI_RANK_HOUR_FOR_JN = "/AirService/Sub_RealtimeForJiNing";

    /**
     * Sub_Realtime24 method, the field named for the day ranking.
     */
    public static final String DOWNTOWN_AIR_AQI_RANK_DAY = "/AirService/Sub_Realtime24";

    /**
     * Sub_RealtimeMonth method, the field named for the month ranking.
     */
    public static final String DOWNTOWN_AIR_AQI_RANK_MONTH = "/AirService/Sub_RealtimeMonth";

    /**
     * Same string as AIR_HIS_Compare, so the downtown and city history comparisons reach one
     * endpoint.
     */
    public static final String DOWNTOWN_AIR_HIS_Compare = "/AirService/GetQualityHistoryDayAQI";

    /**
     * Sub_RealtimeVal_List method, named like AIR_REALTIMEList with a DOWNTOWN_ prefix.
     */
    public static final String DOWNTOWN_AIR_REALTIMEList = "/AirService/Sub_RealtimeVal_List";

    /**
     * Per-item (IAQI) variants begin here: each adds _Items to the matching AQI ranking method, so
     * Sub_Realtime becomes Sub_Realtime_Items.
     */
    public static final String DOWNTOWN_AIR_IAQI_RANK_HOUR = "/AirService/Sub_Realtime_Items";

    /**
     * Sub_Realtime24_Items, the per-item form of Sub_Realtime24.
     */
    public static final String DOWNTOWN_AIR_IAQI_RANK_DAY = "/AirService/Sub_Realtime24_Items";

    /**
     * Sub_RealtimeMonth_Items, the per-item form of Sub_RealtimeMonth and the last entry in the
     * downtown group.
     */
    public static final String DOWNTOWN_AIR_IAQI_RANK_MONTH = "/AirService/Sub_RealtimeMonth_Items";

}
