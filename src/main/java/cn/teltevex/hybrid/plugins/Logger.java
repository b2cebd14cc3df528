/*
 * Writes log lines sent from the web page into the native logger at debug or error level. The
 * asynchronous and synchronous entry points each parse a JSON array of page, method, line number
 * and content and format them into one message.
 */
package cn.teltevex.hybrid.plugins;

import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.CallbackManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 描述H5日志输出插件
 */
public class Logger extends AFPlugin {

    private cn.teltevex.aflibraries.utils.Logger logger = cn.teltevex.aflibraries.utils.Logger.getLogger();

    @Override
    public String execute(String functionName, String params, CallbackManager callbackManager) {
        try {
            JSONArray output = new JSONArray(params);
            // Unknown function names log nothing but are still reported as successful.
            switch (functionName){
                case "debug":
                    debug(output.optString(0),output.optString(1), output.optString(2), output.optString(3));
                    break;
                case "error":
                    error(output.optString(0),output.optString(1), output.optString(2), output.optString(3));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackManager.error(e.getMessage());
            return "false";
        }
        // Reached only when parsing succeeded; a parse error has already sent an error callback
        // and returned "false".
        callbackManager.success();
        return "true";
    }

    @Override
    public String executeSync(String functionName, String params) {
        try {
            JSONArray output = new JSONArray(params);
            switch (functionName){
                case "debug":
                    debug(output.optString(0),output.optString(1), output.optString(2), output.optString(3));
                    break;
                case "error":
                    error(output.optString(0),output.optString(1), output.optString(2), output.optString(3));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "false";
        }
        return "true";
    }

    private void debug(String page, String method, String lineNumber, String content){
        logger.d(String.format("页面：%s，方法：%s，行号：%s \n内容：%s",page,method,lineNumber,content));
    }

    private void error(String page, String method, String lineNumber, String content){
        logger.e(String.format("页面：%s，方法：%s，行号：%s \n内容：%s",page,method,lineNumber,content));
    }

}
