/*
 * Wraps the end-log upload request. It follows the same pattern as the behavior-log call: Inparam
 * carries a list of Loglist_sub records, and execute posts them through HttpMethod to
 * "/uploadEndLog". The reply is mapped to Outparam and delivered to ResultListener. The response's
 * Data block here holds only rowCount, again as a string.
 */
package cn.teltevex.afframework.interfaces.mobilelog.mobilelogger.api;

import cn.teltevex.afframework.interfaces.mobilelog.mobilelogger.entity.Loglist_sub;
import cn.teltevex.afframework.network.http.HttpMethod;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadEndLog {
    /**
     * The reply reaches the caller only through resultListener; nothing is returned.
     */
    public static void execute(Inparam _input, ResultListener resultListener) {
        HttpMethod.post("/uploadEndLog", _input, Outparam.class, resultListener);
    }

    public static class Inparam extends HttpMethod.ParamBase {
        /**
         * The records go out under the JSON key "logList"; Gson uses the annotation, not the field
         * name.
         */
        @SerializedName("logList")
        private ArrayList<Loglist_sub> loglist;

        public void set_loglist(ArrayList<Loglist_sub> _loglist) {
            loglist = _loglist;
        }

        public ArrayList<Loglist_sub> get_loglist() {
            return loglist;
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
     * Unlike the behavior-log response, this Data has no interval field, so any interval in the
     * reply is not kept.
     */
    public static class Data implements Serializable {
        @SerializedName("rowCount")
        private String rowcount;

        public void set_rowcount(String _rowcount) {
            rowcount = _rowcount;
        }

        public String get_rowcount() {
            return rowcount;
        }

    }

    public interface ResultListener extends HttpMethod.HttpResultListener<Outparam> {
    }
}
