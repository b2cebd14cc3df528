/*
 * Singleton that holds the current skin name, maps resource ids to their skinned variants and
 * keeps a list of observers. load reads the saved name before notifying, so observers refresh
 * against the new name. SkinInflaterFactory2 calls getSkinResId for every recorded attribute.
 */
package cn.teltevex.aflibraries.skinloader;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import cn.teltevex.aflibraries.skinloader.listener.ISkinLoader;
import cn.teltevex.aflibraries.skinloader.listener.ISkinUpdate;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.aflibraries.utils.storage.SPStoreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤管理器：皮肤以名称区分，资源X在皮肤S中对应同类型的资源X_S，皮肤中没有的资源沿用原资源；
 * 当前皮肤名保存在SPStoreUtil的skinName中，为空时使用默认皮肤
 */
public class SkinManager implements ISkinLoader {

    public static final String KEY_SKIN_NAME = "skinName";

    private static SkinManager instance;

    private final List<ISkinUpdate> skinObservers = new ArrayList<>();

    private boolean available = false;

    private String skinName = "";

    public static SkinManager getInstance() {
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) {
                    instance = new SkinManager();
                }
            }
        }
        return instance;
    }

    public boolean getAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * 加载保存的皮肤，并通知已订阅的界面更新
     */
    public void load() {
        // A missing key reads as the empty string, which getSkinResId treats as no skin.
        skinName = SPStoreUtil.getStringWithDefault(KEY_SKIN_NAME, "");
        Logger.getLogger().d("加载皮肤：" + skinName);
        notifySkinUpdate();
    }

    /**
     * 资源在当前皮肤中的id，当前皮肤没有该资源时返回原id
     */
    public int getSkinResId(Context context, int resId) {
        if (TextUtils.isEmpty(skinName)) {
            return resId;
        }
        Resources resources = context.getResources();
        // Looks up the entry name plus the suffix in the same type and package, e.g. drawable icon
        // with skin "night" becomes drawable icon_night. getIdentifier returns 0 when no such
        // resource exists, which falls back to resId.
        int id = resources.getIdentifier(resources.getResourceEntryName(resId) + "_" + skinName,
                resources.getResourceTypeName(resId), resources.getResourcePackageName(resId));
        return id == 0 ? resId : id;
    }

    @Override
    public void attach(ISkinUpdate pSkinUpdate) {
        // Duplicate registration is ignored, so an observer is notified once per update.
        if (!skinObservers.contains(pSkinUpdate)) {
            skinObservers.add(pSkinUpdate);
        }
    }

    @Override
    public void detach(ISkinUpdate pSkinUpdate) {
        skinObservers.remove(pSkinUpdate);
    }

    @Override
    public void notifySkinUpdate() {
        // Iterates over a copy so observers may attach or detach inside onThemeUpdate.
        for (ISkinUpdate observer : new ArrayList<>(skinObservers)) {
            observer.onThemeUpdate();
        }
    }
}
