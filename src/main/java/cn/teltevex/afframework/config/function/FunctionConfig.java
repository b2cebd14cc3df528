/*
 * Reads feature switches from config_function.xml in the app's assets when the application is
 * created, and keeps one entry per Function element in a static list that isAvailable searches by
 * name. The XML is parsed into a DOM, converted to dom4j, and each Function element's name, des,
 * class and available values are read through XmlUtil. Elements with empty or missing class text
 * are skipped, and a switch is on only when its available text is "true" in any case. A parse or
 * read failure is logged and leaves the list unfilled. DataStatisticsManager.getInstance() is
 * called after parsing, whether or not it succeeded.
 */
package cn.teltevex.afframework.config.function;

import cn.teltevex.afframework.config.Config;
import cn.teltevex.afframework.statistics.DataStatisticsManager;
import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.aflibraries.components.ApplicationRegister;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.aflibraries.utils.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.dom4j.Element;
import org.dom4j.io.DOMReader;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * @describe 解析config_function.xml中的开关配置
 */

public class FunctionConfig extends Config implements ApplicationRegister {
    /**
     * Switch names for use with isAvailable, which compares them against the name attribute
     * ignoring case.
     */
    public static String SkinLoader="SkinLoader";
    public static String BehaviorLog="BehaviorLog";
    public static String SoLoader="SoLoader";
    /**
     * Static, so it is filled once by initFunctionConfig and read by isAvailable without an
     * instance.
     */
    private static List<FunctionEntity> entities = new ArrayList<>();

    @Override
    public void appCreated() {
        // Hook from ApplicationRegister; until it has run, isAvailable returns false for every
        // name.
        initFunctionConfig();
    }

    private void initFunctionConfig() {
        Logger.getLogger().d("AppFrame功能配置初始化");
        //获取assets下config_function.xml文件流
        try (InputStream in = AFApplication.applicationContext.getAssets().open("config_function.xml")) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            //获取Document对象
            Document document = db.parse(in);
            DOMReader domReader = new DOMReader();
            //根据domReader读取XML
            org.dom4j.Document doc = domReader.read(document);
            //获取根节点
            Element node = doc.getRootElement();
            // Only direct children of the root named Function are read.
            List<Element> itemList = node.elements("Function");
            for (int i = 0; i < itemList.size(); i++) {
                FunctionEntity functionEntity = new FunctionEntity();
                //获取配置名
                String name = XmlUtil.getElementAttribute(itemList.get(i), "name",
                        "未配置功能是否启用 \n 请在config_function.xml中配置<Function name='funName'>");
                functionEntity.setName(name);
                //获取描述
                String des = XmlUtil.getElementAttribute(itemList.get(i), "des",
                        "未配置功能是否启用 \n 请在config_function.xml " + name + " 中配置<Function des='description'>");
                functionEntity.setDesc(des);
                //获取配置类
                String classname = XmlUtil.getElementText(itemList.get(i), "class",
                        "未配置类名 \n 请在config_function.xml " + name + " 中配置<class>cn.teltevex.class</class>");
                // An element without class text is skipped entirely, so isAvailable returns false
                // for its name.
                if (classname == null || classname.isEmpty()) {
                    continue;
                }
                functionEntity.setClassName(classname);
                //获取是否启用
                String available = XmlUtil.getElementText(itemList.get(i), "available",
                        "未配置功能是否启用 \n 请在config_function.xml " + name + " 中配置<available>true</available>");

                // Any other text, for example "yes" or "1", turns the switch off.
                if (available.equalsIgnoreCase("true")) {
                    functionEntity.setAvailable(true);
                } else {
                    functionEntity.setAvailable(false);
                }
                entities.add(functionEntity);
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            Logger.getLogger().e("config_funtion文件解析失败：" + e.getMessage());
        }
        // Reached after both a successful parse and a logged failure.
        DataStatisticsManager.getInstance();
    }

    public static boolean isAvailable(String name) {
        for (FunctionEntity functionEntity : entities) {
            // The first entry with a matching name wins, so if the XML repeats a name, the later
            // entries are ignored.
            if (functionEntity.getName().equalsIgnoreCase(name)) {
                return functionEntity.getAvailable();
            }
        }
        // Names that are unknown, skipped or not yet loaded count as disabled.
        return false;
    }


}
