/*
 * Stores share details sent by the web page and tells the hosting engine that sharing is
 * available. setShareInfo builds a ShareBean from the title, url, image and description, replacing
 * any earlier one. When the engine is an AFWebViewEngine it also calls onShareEnable(true) on its
 * client. Native code reads the latest details with getShareBean, which returns null until
 * setShareInfo has run.
 */
package cn.teltevex.hybrid.plugins;

import android.support.annotation.Nullable;

import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.CallbackManager;
import cn.teltevex.hybrid.engine.AFWebViewEngine;

import org.json.JSONArray;

/**
 * 描述Hybrid页面分享组件
 */
public class Share extends AFPlugin {

    /**
     * Null until the page first calls setShareInfo; each later call replaces it.
     */
    private ShareBean shareBean;

    @Override
    public String execute(String functionName, String params, CallbackManager callbackManager) {
        try {
            switch (functionName){
                case "setShareInfo":
                    // Arguments are positional (title, url, image, describe), and missing ones
                    // become empty strings.
                    JSONArray output = new JSONArray(params);
                    this.setShareInfo(output.optString(0), output.optString(1), output.optString(2), output.optString(3));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackManager.error(e.getMessage());
            return "false";
        }
        callbackManager.success("true");
        return "true";
    }

    @Override
    public String executeSync(String functionName, String params) {
        // Only the return value reports the outcome; an exception turns it into "false".
        String result = "true";
        try {
            switch (functionName){
                case "setShareInfo":
                    JSONArray output = new JSONArray(params);
                    this.setShareInfo(output.optString(0), output.optString(1), output.optString(2), output.optString(3));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "false";
        }
        return result;
    }

    private void setShareInfo(String title, String url, String image, String describe){
        shareBean = new ShareBean(title, url, image, describe);
        // Other engine types still keep the bean but are not notified.
        if (engine instanceof AFWebViewEngine) {
            ((AFWebViewEngine) engine).client.onShareEnable(true);
        }
    }

    @Nullable
    public ShareBean getShareBean(){
        return shareBean;
    }


    /**
     * 分享Bean类
     */
    public class ShareBean{
        public String title;
        public String url;
        public String image;
        public String describe;

        public ShareBean() {
        }

        /**
         * Values are stored as given, so empty strings from missing page arguments stay empty.
         */
        public ShareBean(String title, String url, String image, String describe) {
            this.title = title;
            this.url = url;
            this.image = image;
            this.describe = describe;
        }
    }

}
