/*
 * Receives page-transition and widget-touch events, each with a page name, a behavior tag and a
 * millisecond timestamp.
 */
package cn.teltevex.aflibraries.components;

public interface AFWidgetRegister {
    void activityBehavior(String pageName, String lastPageName, String behavior, long timestamp);

    void widgetBehavior(String pageName, String widgetKey, String behavior, long timestamp);
}
