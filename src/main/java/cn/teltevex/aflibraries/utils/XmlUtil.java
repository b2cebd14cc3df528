/*
 * Reads required values from dom4j elements, throwing ConfigException with the caller's message
 * when a value is absent or empty.
 */
package cn.teltevex.aflibraries.utils;

import cn.teltevex.aflibraries.exception.ConfigException;

import org.dom4j.Element;

/**
 * xml元素操作工具类
 */

public class XmlUtil {
    /**
     * 获取元素指定属性值，如果属性值不存在，抛出异常
     */
    public static String getElementAttribute(Element element, String attributeName, String customErrorMessage) throws ConfigException {
        String attributeValue = element.attributeValue(attributeName);
        // A present but empty attribute is treated the same as a missing one.
        if (attributeValue != null && !attributeValue.isEmpty()) {
            return attributeValue;
        }

        throw new ConfigException(customErrorMessage);
    }

    /**
     * 获取元素指定子元素的元素值，如果元素值不存在，抛出异常，该方法会对返回的值做trim处理
     */
    public static String getElementText(Element element, String elementName, String customErrorMessage) throws ConfigException {
        Element temp = element.element(elementName);
        if (temp == null) {
            throw new ConfigException(customErrorMessage);
        }
        // Text is trimmed before the emptiness test, so a child holding only whitespace also
        // raises the exception.
        String text = temp.getTextTrim();
        if (text != null && !text.isEmpty())
            return text;
        throw new ConfigException(customErrorMessage);
    }
}
