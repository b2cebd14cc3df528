/*
 * Application start hook that, only when the skin-loader feature is switched on in FunctionConfig,
 * marks the shared SkinManager as available and then asks it to load; when the feature is off it
 * does nothing.
 */
package cn.teltevex.afframework.skinloader;

import cn.teltevex.afframework.config.function.FunctionConfig;
import cn.teltevex.aflibraries.components.ApplicationRegister;
import cn.teltevex.aflibraries.skinloader.SkinManager;
import cn.teltevex.aflibraries.utils.Logger;

/**
 * 换肤组件
 */

public class SkinApplication implements ApplicationRegister {
    @Override
    public void appCreated() {
        if (FunctionConfig.isAvailable(FunctionConfig.SkinLoader)){
            Logger.getLogger().d("初始化皮肤组件");
            SkinManager.getInstance().setAvailable(true);
            SkinManager.getInstance().load();
        }
    }
}
