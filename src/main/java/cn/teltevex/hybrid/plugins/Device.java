/*
 * Reports operating system details to the hybrid page. execute and executeSync switch over the
 * same four actions and differ only in how they deliver the result: execute uses the
 * CallbackManager and returns "true" or "false", while executeSync returns the value itself, or
 * "false" on an exception.
 */
package cn.teltevex.hybrid.plugins;

import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.aflibraries.utils.DeviceInfoUtil;
import cn.teltevex.aflibraries.utils.LanguageUtil;
import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.CallbackManager;

public class Device extends AFPlugin {

    @Override
    public String execute(String action, String args, CallbackManager callbackManager) {

        // An unrecognised action leaves this empty, so execute still reports success with "".
        String message = "";

        try {
            switch (action) {
                case "osName":
                    message = osName();
                    break;
                case "osVersion":
                    message = osVersion();
                    break;
                case "osLanguage":
                    message = osLanguage();
                    break;
                case "osType":
                    message = osType();
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            callbackManager.error(e.getMessage());
            return "false";
        }

        callbackManager.success(message);

        return "true";
    }

    @Override
    public String executeSync(String action, String args) {

        // An unrecognised action returns "" here as well.
        String message = "";

        try {
            switch (action) {
                case "osName":
                    message = osName();
                    break;
                case "osVersion":
                    message = osVersion();
                    break;
                case "osLanguage":
                    message = osLanguage();
                    break;
                case "osType":
                    message = osType();
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            message = "false";
        }

        return message;
    }

    private String osName() {
        return DeviceInfoUtil.getDeviceInfo();
    }

    public String osVersion() {
        return DeviceInfoUtil.getSystemVersion();
    }

    public String osLanguage() {
        return LanguageUtil.getCurrentLanguage(AFApplication.applicationContext);
    }

    private String osType() {
        // A constant, so this action needs no system call and cannot throw.
        return "android";
    }
}
