/*
 * Stores and reads typed values in the module's preference store, picking the typed put or get
 * from the runtime class of the value or default passed in. Keys are public static strings. Saving
 * or removing the token key also writes or clears a JSON copy under "OAuth" in the separate
 * SPStoreUtil store, so both stores must go through these methods to stay in step.
 */
package cn.teltevex.abi.util;

import android.content.Context;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.home.util.MyModulePreference;
import cn.teltevex.aflibraries.utils.storage.SPStoreUtil;

import org.json.JSONObject;

/**
 * sharedPreferences管理类
 */
public class SharedPreferencesUtil {

    public static String KEY_SPLASH = "splash";
    public static String KEY_VERSION = "local_version";//放前台的版本号
    public static String BindQQ = "bindQQ";//绑定qq
    public static String KEY_BINDWX = "bindWX";//绑定wx
    public static String TOKEN_KEY = "token";
    public static String TOKEN_BAK_KEY = "token_bak";
    public static String TOKEN_PUSH = "token_push";
    public static String LOGIN_TYPE = "login_type";
    public static String LOGIN_TYPE_PWD = "login_pwd";
    public static String LOGIN_TYPE_CODE = "login_code";
    public static String outputX = "outputX";//截图
    public static String outputY = "outputY";
    public static String aspectX = "aspectX";
    public static String aspectY = "aspectY";

    public static String key_music = "key_music";
    public static String KEY_SCHEDULE = "schedule";//提醒

    public static void saveData(Context context, String key, Object val) {
        if (val == null) return;
        MyModulePreference mPrefs = new MyModulePreference(context);
        // Dispatch goes by simple class name, so only boxed Integer, Boolean, String, Float and
        // Long are stored; any other type, such as Double, is skipped without notice, and a null
        // value was already ignored above.
        String type = val.getClass().getSimpleName();
        if ("Integer".equals(type)) {
            mPrefs.put(key, (int) val);
        } else if ("Boolean".equals(type)) {
            mPrefs.put(key, (boolean) val);
        } else if ("String".equals(type)) {
            mPrefs.put(key, (String) val);
            if (TOKEN_KEY.equals(key)) {
                // The framework (App plugin getToken, AFHttpClient's Wd-Token) reads the token as SP "OAuth".
                SPStoreUtil.putString("OAuth", "{\"access_token\":" + JSONObject.quote((String) val) + "}");
            }
        } else if ("Float".equals(type)) {
            mPrefs.put(key, (float) val);
        } else if ("Long".equals(type)) {
            mPrefs.put(key, (long) val);
        }
    }

    public static Object getData(String key, Object defValue) {
        return getData(ABIApplication.getInstance(), key, defValue);
    }

    public static Object getData(Context context, String key, Object defValue) {
        if (context == null) {
            // A null context falls back to the application instance, which is what the
            // two-argument overload always passes.
            context = ABIApplication.getInstance();
        }
        MyModulePreference mPrefs = new MyModulePreference(context);
        // The default's type decides which getter runs and so the type returned; a null default
        // throws here, and an unsupported type returns null.
        String type = defValue.getClass().getSimpleName();
        if ("Integer".equals(type)) {
            return mPrefs.getInt(key, (int) defValue);
        } else if ("Boolean".equals(type)) {
            return mPrefs.getBoolean(key, (boolean) defValue);
        } else if ("String".equals(type)) {
            return mPrefs.getString(key, (String) defValue);
        } else if ("Float".equals(type)) {
            return mPrefs.getFloat(key, (float) defValue);
        } else if ("Long".equals(type)) {
            return mPrefs.getLong(key, (long) defValue);
        }
        return null;
    }

    public static void removeVal(Context context, String key) {
        MyModulePreference mPrefs = new MyModulePreference(context);
        mPrefs.remove(key);
        if (TOKEN_KEY.equals(key)) {
            SPStoreUtil.putString("OAuth", null);
        }
    }

}
