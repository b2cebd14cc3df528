/*
 * Loads the plugin registry from two asset XML files into a single map. Each key is a Plugin
 * element's name attribute and each value is that element's trimmed text. initConfig parses
 * plugin_config.xml first and custom_plugin_config.xml second, so a custom entry with the same
 * name overwrites the built-in one. PluginManager looks up the value by name and loads it as a
 * class name.
 */
package cn.teltevex.hybrid;

import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.aflibraries.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.dom4j.Element;
import org.dom4j.io.DOMReader;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * 插件配置管理器
 */
public class PluginConfigManager {

    /**
     * 单例
     */
    private static PluginConfigManager instance;

    /**
     * 单例简单修饰，防止外部实例化
     */
    private PluginConfigManager(){};

    /**
     * Creates the shared instance lazily on first use.
     */
    public static PluginConfigManager getInstance() {
        if (instance == null) {
            synchronized (PluginConfigManager.class) {
                instance = new PluginConfigManager();
            }
        }
        return instance;
    }

    /**
     * services
     */
    private Map<String, String> pluginMap = new HashMap<>();

    /**
     * Entries accumulate across calls and are never cleared here; calling again just puts the same
     * pairs again.
     */
    public void initConfig() {
        Logger.getLogger().d("--->" + "开始解析插件");

        parsePlugin("plugin_config.xml");
        parsePlugin("custom_plugin_config.xml");

        Logger.getLogger().d("--->" + "插件解析完成，数量：" + pluginMap.size());
    }

    public Map<String, String> getPluginMap() {
        // Returns the live map itself, so changes made by callers affect later lookups.
        return pluginMap;
    }

    private void parsePlugin(String fileName) {
        // Read from the application's assets, so AFApplication.applicationContext must already
        // be set.
        try (InputStream stream = AFApplication.applicationContext.getAssets().open(fileName)) {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            Document document = documentBuilder.parse(stream);
            DOMReader reader = new DOMReader();
            org.dom4j.Document document1 = reader.read(document);
            Element rootElement = document1.getRootElement();

            // Only direct Plugin children of the root are read; for example <Plugin name="Foo">
            // a.b.FooPlugin </Plugin> maps Foo to a.b.FooPlugin.
            List<Element> elementArray = rootElement.elements("Plugin");
            for (Element element : elementArray) {
                pluginMap.put(element.attributeValue("name"), element.getTextTrim());
            }
        } catch (IOException e) {
            // A missing or malformed file is logged and skipped; entries from the other file still
            // load.
            e.printStackTrace();
            Logger.getLogger().e("--->" + "解析插件异常，fileName：" + fileName);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Logger.getLogger().e("--->" + "解析插件异常，fileName：" + fileName);
        } catch (SAXException e) {
            e.printStackTrace();
            Logger.getLogger().e("--->" + "解析插件异常，fileName：" + fileName);
        }
    }

    public String getPluginServiceName(String pluginClass) {
        // Returns null for a name that no file defines.
        return pluginMap.get(pluginClass);
    }
}
