/*
 * Contract deciding whether the skin package at a path is acceptable.
 */
package cn.teltevex.aflibraries.skinloader.listener;

import android.content.Context;

/**
 * 皮肤包检查
 *
 */
public interface ISkinChecker {

    boolean isSkinPackageLegality(Context pContext, String pSkinPath);
}
