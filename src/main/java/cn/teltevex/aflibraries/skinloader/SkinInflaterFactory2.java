/*
 * Hooks into layout inflation. For each view it records which of background, textColor and src
 * point to a resource, lets the AppCompat delegate create the view, and stores the view together
 * with those attributes. applySkin later walks the stored views and resets each attribute through
 * SkinManager's resource lookup. Views stay referenced in skinViews until clean clears them.
 */
package cn.teltevex.aflibraries.skinloader;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltevex.aflibraries.skinloader.entity.DynamicAttr;
import cn.teltevex.aflibraries.skinloader.listener.IAttrUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 布局填充工厂：创建控件时记录引用了资源的换肤属性（background、textColor、src），换肤时按当前皮肤重新设置；
 * 控件仍由AppCompat创建
 */
public class SkinInflaterFactory2 implements LayoutInflaterFactory {

    /**
     * Each handler turns a resolved TypedValue into a setter call; textColor and src do nothing on
     * views of other types.
     */
    private static final Map<String, IAttrUpdate> ATTR_UPDATES = new HashMap<>();

    static {
        ATTR_UPDATES.put("background", (view, value) -> view.setBackgroundResource(value.resourceId));
        ATTR_UPDATES.put("textColor", (view, value) -> {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ContextCompat.getColorStateList(view.getContext(), value.resourceId));
            }
        });
        ATTR_UPDATES.put("src", (view, value) -> {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(value.resourceId);
            }
        });
    }

    /**
     * Package prefixes tried in order for bare tag names that the delegate could not create.
     */
    private static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

    private final Context context;

    /** 支持换肤的控件及其换肤属性 */
    private final Map<View, List<DynamicAttr>> skinViews = new LinkedHashMap<>();

    public SkinInflaterFactory2(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        List<DynamicAttr> skinAttrs = new ArrayList<>();
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            // getAttributeResourceValue returns 0 for literal values such as a hard-coded colour,
            // so only resource references are recorded.
            int resId = attrs.getAttributeResourceValue(i, 0);
            if (ATTR_UPDATES.containsKey(attrs.getAttributeName(i)) && resId != 0) {
                skinAttrs.add(new DynamicAttr(attrs.getAttributeName(i), resId));
            }
        }
        View view = null;
        // The delegate is used only for an AppCompatActivity context; with any other context view
        // stays null here.
        if (this.context instanceof AppCompatActivity) {
            view = ((AppCompatActivity) this.context).getDelegate().createView(parent, name, context, attrs);
        }
        // With no skinnable attributes the delegate's result, even null, is returned as is, and a
        // null result leaves creation to the LayoutInflater.
        if (skinAttrs.isEmpty()) {
            return view;
        }
        // The loop stops at the first prefix that yields a view. For a dotted name the prefix is
        // null, so the same creation is retried up to three times.
        for (int i = 0; view == null && i < PREFIXES.length; i++) {
            try {
                view = LayoutInflater.from(context).createView(name, name.contains(".") ? null : PREFIXES[i], attrs);
            } catch (ClassNotFoundException | InflateException e) {
                // 换下一个包名前缀
            }
        }
        // A view that none of the attempts could create is not recorded, and null is returned.
        if (view != null) {
            dynamicAddSkinEnableView(context, view, skinAttrs);
        }
        return view;
    }

    /**
     * 按当前皮肤重新设置所有记录的控件
     */
    public void applySkin() {
        for (Map.Entry<View, List<DynamicAttr>> entry : skinViews.entrySet()) {
            for (DynamicAttr attr : entry.getValue()) {
                // always=true forces the write even when the skin has no variant, so switching
                // back to the default skin restores the original resources.
                apply(entry.getKey(), attr, true);
            }
        }
    }

    public void dynamicAddSkinEnableView(Context context, View view, String attrName, int attrValueResId) {
        List<DynamicAttr> attrs = new ArrayList<>();
        attrs.add(new DynamicAttr(attrName, attrValueResId));
        dynamicAddSkinEnableView(context, view, attrs);
    }

    /**
     * 记录控件的换肤属性，当前皮肤有对应资源时立即设置
     */
    public void dynamicAddSkinEnableView(Context context, View view, List<DynamicAttr> pDAttrs) {
        // Adding a view that is already recorded appends to its existing list, so a repeated
        // attribute is applied twice on each applySkin.
        List<DynamicAttr> attrs = skinViews.get(view);
        if (attrs == null) {
            attrs = new ArrayList<>();
            skinViews.put(view, attrs);
        }
        for (DynamicAttr attr : pDAttrs) {
            // Attribute names without a handler are skipped without notice.
            if (ATTR_UPDATES.containsKey(attr.getAttrName())) {
                attrs.add(attr);
                // always=false because the view already shows the original resource at
                // registration; it is rewritten only when the skin has a variant.
                apply(view, attr, false);
            }
        }
    }

    public void clean() {
        skinViews.clear();
    }

    private void apply(View view, DynamicAttr attr, boolean always) {
        // Example: a background referencing bg_main under skin "dark" resolves to bg_main_dark
        // when that exists, otherwise to the original id.
        int resId = SkinManager.getInstance().getSkinResId(view.getContext(), attr.getRefResId());
        if (always || resId != attr.getRefResId()) {
            TypedValue value = new TypedValue();
            // resolveRefs=true follows references to the final resource, whose id the handlers
            // then read from value.resourceId.
            view.getResources().getValue(resId, value, true);
            ATTR_UPDATES.get(attr.getAttrName()).apply(view, value);
        }
    }
}
