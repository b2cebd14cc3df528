/*
 * Holds one behavior-log record, which is sent as an element of the behaviorLogList array in an
 * upload request. Each field is a string, mapped by Gson to a camel-case JSON key such as appID or
 * operateTime. The class does not validate, default or format any value. Whatever a caller sets,
 * including null, is what gets serialized. The underscore-style accessors only read and write the
 * fields.
 */
package cn.teltevex.afframework.interfaces.mobilelog.mobilelogger.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Behaviorloglist_sub implements Serializable {
    /**
     * Gson reads and writes these fields directly, so only the SerializedName values decide the
     * JSON keys.
     */
    @SerializedName("appID")
    private String appid;

    @SerializedName("appVersion")
    private String appversion;

    @SerializedName("endInfo")
    private String endinfo;

    @SerializedName("endOs")
    private String endos;

    /**
     * lastPageName and pageName are sent as two separate keys; neither is derived from the other
     * here.
     */
    @SerializedName("lastPageName")
    private String lastpagename;

    @SerializedName("operType")
    private String opertype;

    /**
     * operateTime is a plain string, and no time format is enforced by this class.
     */
    @SerializedName("operateTime")
    private String operatetime;

    @SerializedName("pageName")
    private String pagename;

    @SerializedName("userID")
    private String userid;

    @SerializedName("widgetName")
    private String widgetname;

    /**
     * These accessors do not follow JavaBean naming, so tools that look for getAppid-style methods
     * will not find them; Gson is unaffected because it uses the fields.
     */
    public void set_appid(String _appid) {
        appid = _appid;
    }

    public String get_appid() {
        return appid;
    }

    public void set_appversion(String _appversion) {
        appversion = _appversion;
    }

    public String get_appversion() {
        return appversion;
    }

    public void set_endinfo(String _endinfo) {
        endinfo = _endinfo;
    }

    public String get_endinfo() {
        return endinfo;
    }

    public void set_endos(String _endos) {
        endos = _endos;
    }

    public String get_endos() {
        return endos;
    }

    public void set_lastpagename(String _lastpagename) {
        lastpagename = _lastpagename;
    }

    public String get_lastpagename() {
        return lastpagename;
    }

    public void set_opertype(String _opertype) {
        opertype = _opertype;
    }

    public String get_opertype() {
        return opertype;
    }

    public void set_operatetime(String _operatetime) {
        operatetime = _operatetime;
    }

    public String get_operatetime() {
        return operatetime;
    }

    public void set_pagename(String _pagename) {
        pagename = _pagename;
    }

    public String get_pagename() {
        return pagename;
    }

    public void set_userid(String _userid) {
        userid = _userid;
    }

    public String get_userid() {
        return userid;
    }

    /**
     * Like every other field, widgetName is sent as-is, and a null value follows Gson's null
     * handling.
     */
    public void set_widgetname(String _widgetname) {
        widgetname = _widgetname;
    }

    public String get_widgetname() {
        return widgetname;
    }
}
