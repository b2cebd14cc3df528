/*
 * Wraps the behavior-log upload request. A caller fills Inparam with a list of Behaviorloglist_sub
 * records and calls execute. execute posts the list through HttpMethod to "/uploadBehaviorLog" and
 * asks for the reply to be mapped to Outparam and handed to the ResultListener. The Gson
 * SerializedName annotations fix the JSON keys independently of the Java field names. The response
 * holds errcode, errmsg and a Data block with rowCount and interval, all kept as strings.
 */
package cn.teltevex.afframework.interfaces.mobilelog.mobilelogger.api;

import cn.teltevex.afframework.interfaces.mobilelog.mobilelogger.entity.Behaviorloglist_sub;
import cn.teltevex.afframework.network.http.HttpMethod;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadBehaviorLog {
    /**
     * The result is not returned here; HttpMethod delivers it to resultListener.
     */
    public static void execute(Inparam _input, ResultListener resultListener) {
        HttpMethod.post("/uploadBehaviorLog", _input, Outparam.class, resultListener);
    }

    /**
     * Binding the listener to Outparam gives callbacks a typed response instead of raw JSON.
     */
    public interface ResultListener extends HttpMethod.HttpResultListener<Outparam> {
    }

    public static class Inparam extends HttpMethod.ParamBase {
        /**
         * The list is sent under the JSON key "behaviorLogList"; renaming the field does not
         * change the request.
         */
        @SerializedName("behaviorLogList")
        private ArrayList<Behaviorloglist_sub> behaviorloglist;

        public void set_behaviorloglist(ArrayList<Behaviorloglist_sub> _behaviorloglist) {
            behaviorloglist = _behaviorloglist;
        }

        public ArrayList<Behaviorloglist_sub> get_behaviorloglist() {
            return behaviorloglist;
        }

    }

    public static class Outparam implements Serializable {
        @SerializedName("data")
        private Data data;
        @SerializedName("errcode")
        private String errcode;
        @SerializedName("errmsg")
        private String errmsg;

        public void set_data(Data _data) {
            data = _data;
        }

        public Data get_data() {
            return data;
        }

        public void set_errcode(String _errcode) {
            errcode = _errcode;
        }

        public String get_errcode() {
            return errcode;
        }

        public void set_errmsg(String _errmsg) {
            errmsg = _errmsg;
        }

        public String get_errmsg() {
            return errmsg;
        }

    }

    /**
     * rowCount and interval arrive as strings, so a caller must parse them before using them as
     * numbers.
     */
    public static class Data implements Serializable {
        @SerializedName("rowCount")
        private String rowcount;
        @SerializedName("interval")
        private String interval;

        public void set_rowcount(String _rowcount) {
            rowcount = _rowcount;
        }

        public String get_rowcount() {
            return rowcount;
        }

        public void set_interval(String _interval) {
            interval = _interval;
        }

        public String get_interval() {
            return interval;
        }

    }
}
