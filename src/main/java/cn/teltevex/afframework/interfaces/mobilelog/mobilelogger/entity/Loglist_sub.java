/*
 * Holds one end-log record, which is sent as an element of the logList array in an upload request.
 * Every field is a string mapped by Gson to a fixed JSON key, for example endLogTime or recorder.
 * No field is checked, derived or defaulted here. Callers must fill in each value they want sent,
 * including any digest that is meant to match content.
 */
package cn.teltevex.afframework.interfaces.mobilelog.mobilelogger.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Loglist_sub implements Serializable {
    @SerializedName("appID")
    private String appid;

    @SerializedName("appVersion")
    private String appversion;

    /**
     * content and digest are set independently; this class never computes digest from content.
     */
    @SerializedName("content")
    private String content;

    @SerializedName("digest")
    private String digest;

    @SerializedName("end")
    private String end;

    @SerializedName("endInfo")
    private String endinfo;

    /**
     * endLogTime is stored as text, so its format depends entirely on the caller.
     */
    @SerializedName("endLogTime")
    private String endlogtime;

    @SerializedName("endOs")
    private String endos;

    @SerializedName("recorder")
    private String recorder;

    @SerializedName("type")
    private String type;

    /**
     * The accessors only copy references; Gson serialization uses the fields themselves, not these
     * methods.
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

    public void set_content(String _content) {
        content = _content;
    }

    public String get_content() {
        return content;
    }

    public void set_digest(String _digest) {
        digest = _digest;
    }

    public String get_digest() {
        return digest;
    }

    public void set_end(String _end) {
        end = _end;
    }

    public String get_end() {
        return end;
    }

    public void set_endinfo(String _endinfo) {
        endinfo = _endinfo;
    }

    public String get_endinfo() {
        return endinfo;
    }

    public void set_endlogtime(String _endlogtime) {
        endlogtime = _endlogtime;
    }

    public String get_endlogtime() {
        return endlogtime;
    }

    public void set_endos(String _endos) {
        endos = _endos;
    }

    public String get_endos() {
        return endos;
    }

    public void set_recorder(String _recorder) {
        recorder = _recorder;
    }

    public String get_recorder() {
        return recorder;
    }

    /**
     * type is an untyped string, and no set of allowed values is enforced here.
     */
    public void set_type(String _type) {
        type = _type;
    }

    public String get_type() {
        return type;
    }
}
