/*
 * Loads the server address configuration once the application is created. appCreated calls
 * initServerConfig, which parses the asset config_server.xml and converts it to a dom4j tree. It
 * then picks a server name, taken from the manifest meta-data first and from the XML second, and
 * stores the name, version and location in the ServerConfig singleton. Next it finds the
 * Environment element whose name matches the server name and passes it to generateEnvironment.
 * That method stores the environment's description and app ID, plus one ServerEntity for each
 * remaining child element. Any parse, IO or ConfigException failure is caught and logged rather
 * than propagated, so application start-up goes on.
 */
package cn.teltevex.afframework.config.server;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.teltevex.afframework.AFManager;
import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.aflibraries.components.ApplicationRegister;
import cn.teltevex.aflibraries.exception.ConfigException;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.aflibraries.utils.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.dom4j.Element;
import org.dom4j.io.DOMReader;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ServerConfigParser extends AFManager implements ApplicationRegister {
    /**
     * This callback is the only entry point in this class; it runs the whole parse synchronously.
     */
    @Override
    public void appCreated() {
        initServerConfig();
    }

    /**
     * The order matters: serverName must be resolved before the Environment loop, because it is
     * the key used to match the environment.
     */
    private void initServerConfig() {
        Logger.getLogger().d("加载服务地址配置");
        try {
            // The stream is closed once parsing ends; parse failures and a missing asset both end in the
            // catch below, so ServerConfig is only partly filled in that case.
            Document document;
            try (InputStream in = AFApplication.applicationContext.getAssets().open("config_server.xml")) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                document = db.parse(in);
            }
            // The W3C Document is converted to dom4j so that elements(), element() and
            // attributeValue() can be used below.
            Element rootElement = new DOMReader().read(document).getRootElement();

            String serverName = null;
            // Manifest meta-data takes priority: a meta-data ServerName of "prod" overrides
            // <ServerName>test</ServerName> in the XML. A NameNotFoundException is only logged,
            // leaving serverName null so the XML fallback applies.
            try {
                ApplicationInfo appInfo = AFApplication.application.getPackageManager()
                        .getApplicationInfo(AFApplication.application.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    serverName = appInfo.metaData.getString("ServerName");
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.getLogger().e("获取AndroidManifest.xml文件内容失败：" + e.toString());
            }

            // Both a missing value and an empty string fall back to the XML element.
            if (serverName == null || serverName.isEmpty()) {
                Logger.getLogger().e("需要在AndroidManifest.xml中配置ServerName meta数据");
                serverName = XmlUtil.getElementText(rootElement, "ServerName", "未配置服务名称 \n  需在config_server.xml中配置<ServerName>test</ServerName>");
            }
            ServerConfig.getInstance().setServerName(serverName);

            String version = XmlUtil.getElementText(rootElement, "Version", "未配置服务版本号 \n  需在config_server.xml中配置<Version>100</Version>");
            ServerConfig.getInstance().setVersion(version);

            String location = XmlUtil.getElementText(rootElement, "Location", "未配置服务区域码 \n  需在config_server.xml中配置<Location>000000</Location>");
            ServerConfig.getInstance().setLocation(location);

            List<Element> envia = rootElement.elements("Environment");
            Element environmentChilds = null;

            for (int i = 0; i < envia.size(); i++) {
                // Matching ignores case, so ServerName "Test" selects <Environment name="test">.
                // The first match wins when names repeat. An Environment without a name attribute
                // is skipped.
                String envName = envia.get(i).attributeValue("name");
                if (envName != null && envName.equalsIgnoreCase(serverName)) {
                    environmentChilds = envia.get(i);
                    break;
                }
            }
            // This ConfigException is caught by the outer catch and only logged, so name, version
            // and location stay set but no ServerEntity is created.
            if (environmentChilds == null) {
                Logger.getLogger().e("没有配置相应环境地址");
                throw new ConfigException("服务环境地址配置错误, 请检查<ServerName>test</ServerName>配置项");
            } else {
                generateEnvironment(environmentChilds);
            }
        } catch (ParserConfigurationException | SAXException | IOException | ConfigException e) {
            e.printStackTrace();
            Logger.getLogger().e("config_server.xml文件解析失败：" + e.getMessage());
        }
    }

    /**
     * Reads the chosen Environment element. Each direct child except WdAppID is treated as one
     * server entry, and each entry is registered in ServerConfig in document order.
     */
    private void generateEnvironment(Element environmentChilds) throws ConfigException {
        String desc = XmlUtil.getElementAttribute(environmentChilds, "desc", "未配置服务描述 \n  需在config_server.xml中配置<Environment desc='测试环境'>");
        ServerConfig.getInstance().setDesc(desc);
        String appId = XmlUtil.getElementText(environmentChilds, "WdAppID", "未配置应用ID \n 请在config_server.xml中配置 <WdAppID>appframe</WdAppID>");
        ServerConfig.getInstance().setAppID(appId);

        // elements() returns every child, including WdAppID, which is why that tag is skipped
        // inside the loop.
        List<Element> environmentChoose = environmentChilds.elements();
        for (int i = 0; i < environmentChoose.size(); i++) {
            Element available = environmentChoose.get(i);
            String id = available.getName();
            if (id == null || id.isEmpty()) {
                throw new ConfigException("服务地址配置错误");
            }
            if (id.equals("WdAppID")) {
                continue;
            }

            // The entity name is the child's tag name, and its desc comes from the child's own
            // desc attribute, which may be null.
            ServerEntity entity = new ServerEntity();
            entity.setName(id);
            entity.setDesc(available.attributeValue("desc"));

            String ip = XmlUtil.getElementText(available, "Host", "未配置" + id + "服务器地址");
            String path = "";
            Element elePath = available.element("Path");
            if (elePath != null) {
                path = elePath.getTextTrim();
            }
            entity.setUrl(ip + path);
            ServerConfig.getInstance().setServerEntity(entity);
        }
    }
}
