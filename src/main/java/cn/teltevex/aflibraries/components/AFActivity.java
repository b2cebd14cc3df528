/*
 * Base activity that hooks the skin system into layout inflation and picks language-specific
 * layouts. When SkinManager reports it is available, onCreate installs a SkinInflaterFactory2,
 * onResume attaches the activity to the manager, and onDestroy detaches it and cleans the factory.
 * onThemeUpdate and the dynamic-view methods all forward to that same factory. Each skin call
 * checks getAvailable() again and relies on the factory that onCreate created.
 */
package cn.teltevex.aflibraries.components;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.teltevex.aflibraries.skinloader.SkinInflaterFactory2;
import cn.teltevex.aflibraries.skinloader.SkinManager;
import cn.teltevex.aflibraries.skinloader.entity.DynamicAttr;
import cn.teltevex.aflibraries.skinloader.listener.IDynamicNewView;
import cn.teltevex.aflibraries.skinloader.listener.ISkinUpdate;

import java.util.List;

public class AFActivity extends AppCompatActivity implements ISkinUpdate, IDynamicNewView {
    private SkinInflaterFactory2 mSkinInflaterFactory;
    private boolean isResponseOnSkinChanging = true;
    private String lastPageName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The factory is set before super.onCreate because a LayoutInflater accepts only one
        // factory, and AppCompat installs its own during onCreate.
        if (SkinManager.getInstance().getAvailable()) {
            mSkinInflaterFactory = new SkinInflaterFactory2(this);
            LayoutInflaterCompat
                    .setFactory(getLayoutInflater(), mSkinInflaterFactory);
        }
        super.onCreate(savedInstanceState);
    }

    @TargetApi(16)
    @Override
    protected void onResume() {
        super.onResume();
        if (SkinManager.getInstance().getAvailable()) {
            SkinManager.getInstance().attach(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (SkinManager.getInstance().getAvailable()) {
            SkinManager.getInstance().detach(this);
            mSkinInflaterFactory.clean();
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Appends the current language to the layout's entry name, unless the entry name is "zh".
        // For example, activity_main under an English locale looks for activity_main_en.
        // getIdentifier returns 0 when the package has no such layout, which falls back to the
        // given id.
        String s = getResources().getResourceEntryName(layoutResID);
        String lang = getResources().getConfiguration().locale.getLanguage();
        if (!s.equals("zh")) {
            s += "_"+lang;
        }
        int id = getResources().getIdentifier(s, "layout", getPackageName());
        if (id == 0) {
            super.setContentView(layoutResID);
        } else {
            super.setContentView(id);
        }
    }

    protected void dynamicAddSkinEnableView(View view, String attrName, int attrValueResId) {
        if (SkinManager.getInstance().getAvailable()) {
            mSkinInflaterFactory.dynamicAddSkinEnableView(this, view, attrName, attrValueResId);
        }
    }

    protected void dynamicAddSkinEnableView(View view, List<DynamicAttr> pDAttrs) {
        if (SkinManager.getInstance().getAvailable()) {
            mSkinInflaterFactory.dynamicAddSkinEnableView(this, view, pDAttrs);
        }
    }

    /**
     * The flag changes only while skinning is available; when it is false, onThemeUpdate returns
     * without reapplying the skin.
     */
    protected final void enableResponseOnSkinChanging(boolean enable) {
        if (SkinManager.getInstance().getAvailable()) {
            isResponseOnSkinChanging = enable;
        }
    }

    @Override
    public void onThemeUpdate() {
        if (SkinManager.getInstance().getAvailable()) {
            if (!isResponseOnSkinChanging) {
                return;
            }
            mSkinInflaterFactory.applySkin();
        }
    }

    /**
     * Same registration as the protected list-based helper, exposed through IDynamicNewView so
     * code outside the activity can add views at runtime.
     */
    @Override
    public void dynamicAddView(View view, List<DynamicAttr> pDAttrs) {
        if (SkinManager.getInstance().getAvailable()) {
            mSkinInflaterFactory.dynamicAddSkinEnableView(this, view, pDAttrs);
        }
    }

}
