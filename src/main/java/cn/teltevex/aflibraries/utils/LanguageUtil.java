/*
 * Reads the language code from the current resource configuration's locale and checks whether it
 * is English.
 */
package cn.teltevex.aflibraries.utils;

import android.content.Context;

/**
 * 当前系统语言
 */
public class LanguageUtil {

    /** 语言代码，如 zh、en */
    public static String getCurrentLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Only the language part is compared, so English in any region returns true.
     */
    public static boolean isEnglish(Context context) {
        return "en".equals(getCurrentLanguage(context));
    }
}
