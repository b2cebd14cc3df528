/*
 * Process-wide dispatcher that routes JavaScript plugin calls to AFPlugin instances, creating each
 * one once and caching it. exec and execSync resolve a name through PluginConfigManager and
 * instantiate and initialise the plugin on first use. Every lookup also points a cached plugin at
 * the current engine. init records the current engine and its hashCode. Destroy events carrying a
 * different hashCode are ignored, so an old WebView shutting down cannot release the plugins
 * serving a newer one.
 */
package cn.teltevex.hybrid;

import android.text.TextUtils;

import cn.teltevex.aflibraries.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件管理器
 */
public class PluginManager {

    /**
     * 单例
     */
    private static PluginManager instance = new PluginManager();

    /**
     * 插件map
     */
    private Map<String, AFPlugin> pluginMap = new HashMap<>();
    /**
     * WebView引擎
     */
    private WebViewEngine engine;
    /**
     * webView Hash值
     */
    private int mHashCode;
    /**
     * 接收JS回调的manager
     */
    private CallbackManager callbackManager;

    public static PluginManager getInstance() {
        if (instance == null) {
            synchronized (PluginManager.class) {
                instance = new PluginManager();
            }
        }

        return instance;
    }

    /**
     * 初始化，更新最新的引擎并缓存
     * @param engine WebView引擎
     */
    public void init(WebViewEngine engine) {
        if (this.engine != null && this.engine != engine) {
            // Replacing an engine first runs the engine-destroy path for the old one, while
            // mHashCode still matches it, so all cached plugins are detached before the new engine
            // is stored. Re-init with the same engine keeps pending callbacks.
            onEngineDestroy(this.engine.hashCode());
        }
        this.engine = engine;
        // engine must be non-null, since hashCode() is called on it.
        this.mHashCode = engine.hashCode();
    }

    /**
     * 释放
     */
    public void release() {
        // Drops the engine and the latest CallbackManager; plugins still hold their own engine
        // reference until their onEngineDestroy runs.
        this.engine = null;

        if (callbackManager != null) {
            callbackManager.release();
            callbackManager = null;
        }
    }

    public String exec(String clazz, String action, String data, String callbackId) {
        AFPlugin plugin = getPlugin(clazz);

        if (plugin == null) {
            String err = "--->" + "exec()执行失败，无效插件：" + clazz;
            Logger.getLogger().e(err);

            // 创建CallbackManager
            callbackManager = new CallbackManager(callbackId, engine);
            callbackManager.error(err);

            return "false";
        } else {
            // 创建CallbackManager
            callbackManager = new CallbackManager(callbackId, engine);

            // Null or empty data becomes "[]", the empty JSON array text; other data passes
            // through unchanged.
            String jsonParam = TextUtils.isEmpty(data) ? "[]" : data;
            // Whatever the plugin returns is returned unchanged; the base class returns "false".
            return plugin.execute(action, jsonParam, callbackManager);
        }
    }

    /**
     * Unlike exec, no CallbackManager is created, so an unknown service yields "false" without any
     * callback to JS.
     */
    public String execSync(String service, String action, String data) {
        AFPlugin plugin = getPlugin(service);

        if (plugin == null) {
            String err = "--->" + "exec()执行失败，无效插件：" + service;
            Logger.getLogger().e(err);

            return "false";
        } else {
            String jsonParm = TextUtils.isEmpty(data) ? "[]" : data;
            return plugin.executeSync(action, jsonParm);
        }
    }

    public AFPlugin getPlugin(String service) {
        // The cache is keyed by the resolved value, not the incoming name, and that value is also
        // what privateInit stores as the plugin's service name.
        String pluginService = PluginConfigManager.getInstance().getPluginServiceName(service);

        AFPlugin result = pluginMap.get(pluginService);

        if (result == null) {
            result = instantiatePlugin(pluginService);
            // 无法实例化时返回null，由调用方处理
            if (result != null) {
                result.privateInit(pluginService, engine);
                pluginMap.put(pluginService, result);
            }
        } else {
            // Cached plugins are re-pointed on every lookup, so each call sees the engine from the
            // latest init.
            result.switchEngine(engine);
        }

        return result;
    }

    /**
     * 反射初始化Plugin
     * @param className 类名，此处指的是插件服务名称，而非类名
     * @return 插件对象
     */
    public AFPlugin instantiatePlugin(String className) {
        AFPlugin ret = null;
        try {
            Class<?> c = null;
            // A null or empty name skips loading, and a class that does not extend AFPlugin is not
            // instantiated; both return null.
            if ((className != null) && !("".equals(className))) {
                c = Class.forName(className);
            }
            if (c != null && AFPlugin.class.isAssignableFrom(c)) {
                // Requires an accessible no-argument constructor; any failure is logged and null
                // is returned.
                ret = (AFPlugin) c.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();

            Logger.getLogger().e("Error adding plugin " + className + ".");
        }

        return ret;
    }

    public void onEngineDestroy(int hashCode) {
        if (mHashCode != hashCode) {
            //非使用中的元素，不接受destroyed事件
            Logger.getLogger().e("--->");
            return;
        }

        // release runs before the plugins are notified, so engine and callbackManager are already
        // null when their hooks execute.
        release();

        if (pluginMap == null) {
            return;
        }

        for (AFPlugin plugin : pluginMap.values()) {
            if (plugin != null) {
                plugin.onEngineDestroy();
            }
        }
    }

    public void onDestroy(int hashCode) {
        if (mHashCode != hashCode) {
            //非使用中的元素，不接受destroyed事件
            Logger.getLogger().e("--->");
            return;
        }

        // Same guard as onEngineDestroy, but calls each plugin's full onDestroy, which in the base
        // class also ends in onEngineDestroy.
        release();

        if (pluginMap == null) {
            return;
        }

        for (AFPlugin plugin : pluginMap.values()) {
            if (plugin != null) {
                plugin.onDestroy();
            }
        }
    }

    public void clearPlugins() {
        if (pluginMap == null) {
            return;
        }

        for (AFPlugin plugin : pluginMap.values()) {
        }
        // Empties the cache without calling any plugin hook, so the next lookup instantiates fresh
        // plugins.
        pluginMap.clear();
    }
}
