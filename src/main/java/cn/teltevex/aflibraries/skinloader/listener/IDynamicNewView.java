/*
 * Callback contract for registering a view created at runtime together with its DynamicAttr list.
 */
package cn.teltevex.aflibraries.skinloader.listener;

import android.view.View;

import cn.teltevex.aflibraries.skinloader.entity.DynamicAttr;

import java.util.List;

public interface IDynamicNewView {

    void dynamicAddView(View view, List<DynamicAttr> pDAttrs);
}
