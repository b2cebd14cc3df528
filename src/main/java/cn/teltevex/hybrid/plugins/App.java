/*
 * Gives the hybrid page app details, session values and lifecycle actions through one switch on an
 * action string. execute and executeSync handle the same eleven actions with the same private
 * helpers. execute reports the value through the CallbackManager and returns "true" or "false",
 * while executeSync returns the value itself, or "false" if a helper throws. Version, package and
 * name values come from AppInfoUtil, the token and user name from SPStoreUtil storage, and server
 * addresses from ServerConfig.
 */
package cn.teltevex.hybrid.plugins;

import android.content.Intent;
import android.content.pm.PackageManager;

import cn.teltevex.afframework.config.server.ServerConfig;
import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.aflibraries.network.http.AuthResponse;
import cn.teltevex.aflibraries.utils.AppInfoUtil;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.aflibraries.utils.SystemUtil;
import cn.teltevex.aflibraries.utils.storage.SPStoreUtil;
import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.CallbackManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class App extends AFPlugin {


    @Override
    public String execute(String action, String args, CallbackManager callbackManager) {


        // Stays empty for install, quit, restart and any unrecognised action, so those still reach
        // success with an empty message and return "true".
        String message = "";
        try {
            switch (action) {
                case "versionCode":
                    message = versionCode();
                    break;
                case "versionName":
                    message = versionName();
                    break;
                case "packageName":
                    message = packageName();
                    break;
                case "appName":
                    message = appName();
                    break;
                case "install":
                    install(args);
                    break;
                case "quit":
                    quit();
                    break;
                case "restart":
                    restart();
                    break;
                case "getLoginID":
                    message = getLoginID();
                    break;
                case "getServer":
                    message = getServer(args);
                    break;
                case "getToken":
                    message = getToken();
                    break;
                case "getUserName":
                    message = getUserName();
                    break;
            }

        } catch (Exception e) {
            // Any exception from a helper is reported through error with its message, and success
            // is then skipped.
            e.printStackTrace();
            callbackManager.error(e.getMessage());
            return "false";
        }

        callbackManager.success(message);

        return "true";
    }

    @Override
    public String executeSync(String action, String args) {

        // Unknown actions and the actions that produce no value leave this empty, so the
        // synchronous caller receives "" for them.
        String message = "";
        try {
            switch (action) {
                case "versionCode":
                    message = versionCode();
                    break;
                case "versionName":
                    message = versionName();
                    break;
                case "packageName":
                    message = packageName();
                    break;
                case "appName":
                    message = appName();
                    break;
                case "install":
                    install(args);
                    break;
                case "quit":
                    quit();
                    break;
                case "restart":
                    restart();
                    break;
                case "getLoginID":
                    message = getLoginID();
                    break;
                case "getServer":
                    message = getServer(args);
                    break;
                case "getToken":
                    message = getToken();
                    break;
                case "getUserName":
                    message = getUserName();
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A thrown exception comes back as the literal string "false" in place of a value.
            message = "false";
        }

        return message;
    }


    private String versionCode() {

        // The numeric version code is turned into text, so 12 comes back as "12".
        return String.valueOf(AppInfoUtil.getInstance().getVersionCode());
    }

    private String versionName() {

        return AppInfoUtil.getInstance().getVersionName();
    }

    private String packageName() {
        return AppInfoUtil.getInstance().getPackageName();
    }

    private String appName() {
        return AppInfoUtil.getInstance().getAppName();
    }

    private void install(String apkPath) {

        SystemUtil.installApk(apkPath);
    }

    private void quit() {
        // Finishes the activity that hosts the engine.
        engine.getActivity().finish();
    }

    private void restart() {
        PackageManager pm = AFApplication.applicationContext.getPackageManager();
        // Restarts by fetching this package's launch intent and starting it from the application
        // context; FLAG_ACTIVITY_CLEAR_TOP removes any activities above the launch activity if it
        // is already in the task.
        Intent intent = pm.getLaunchIntentForPackage(AppInfoUtil.getInstance().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AFApplication.applicationContext.startActivity(intent);
    }

    private String getLoginID() {
        return AppInfoUtil.getInstance().getLoinId();
    }

    private String getServer(String name) {
        // A name with no configured URL yields null, which becomes an empty string, so callers
        // never receive null.
        String address = ServerConfig.getInstance().getServerUrl(name);
        if (address == null) {
            address = "";
        }
        return address;
    }

    private String getToken() {
        String token = "";
        try {
            // The stored "OAuth" value is read as an AuthResponse serialised in JSON; a missing
            // value parses to null and takes the else branch.
            String value = SPStoreUtil.getString("OAuth");
            Gson gson = new GsonBuilder().create();
            AuthResponse result = gson.fromJson(value, AuthResponse.class);
            // The token is returned only when the response parsed and reports success; otherwise
            // the result stays "" and a hint about enabling OAuth is logged.
            if (result != null && result.isSuccess()) {
                token = result.access_token;
            } else {
                Logger.getLogger().i("请确认是否需要oauth认证，如需则：SPStoreUtil.setString(\"OAuth\", \"Oauth\")");

            }
        } catch (JsonSyntaxException e) {

            // Malformed stored JSON is swallowed here, so it also yields an empty token rather
            // than an error.
            e.printStackTrace();
        }
        return token;

    }

    private String getUserName() {

        // Returns "" when no user name has been stored.
        return SPStoreUtil.getStringWithDefault("UserName", "");
    }
}
