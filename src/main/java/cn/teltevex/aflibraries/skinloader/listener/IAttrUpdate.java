/*
 * Contract for applying a resolved TypedValue attribute to a View.
 */
package cn.teltevex.aflibraries.skinloader.listener;

import android.util.TypedValue;
import android.view.View;

public interface IAttrUpdate {
    void apply(View view, TypedValue typedValue);
}
