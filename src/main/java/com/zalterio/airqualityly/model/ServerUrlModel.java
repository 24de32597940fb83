/*
 * Holds two server URL strings that Gson fills from JSON.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * 当前城市服务器信息
 */
public class ServerUrlModel {

    @Expose
    public String url_province_airdeploy; //各个部门部署工作查询网址

    @Expose
    public String url_errorlog; //错误日志提交站址

}
