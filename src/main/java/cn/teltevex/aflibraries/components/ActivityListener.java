/*
 * Tracks activity lifecycles to report foreground and background switches, page changes and
 * touches. appCreated, which AFApplication calls on listener classes named in its XML assets,
 * registers the lifecycle callbacks. These count started activities and notify every
 * ForeOrBackRegister when the count leaves zero or returns to it. They also send Activity_In on
 * resume and Activity_Out on pause to every AFWidgetRegister. Registers and the foreground flag
 * are static, so every instance shares them.
 */
package cn.teltevex.aflibraries.components;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.teltevex.aflibraries.utils.ActivityInfoUtil;
import cn.teltevex.aflibraries.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * activity 状态改变监听器
 */
public class ActivityListener implements ApplicationRegister{

    public static String Action_Down = "action_down";
    public static String Activity_In = "activity_in";
    public static String Activity_Out = "activity_out";

    /**
     * Keyed by class name, so adding a second register of the same class replaces the first.
     */
    private static Map<String, ForeOrBackRegister> registers = new HashMap<String, ForeOrBackRegister>();
    /**
     * A list, so adding the same register twice sends it every event twice.
     */
    private static ArrayList<AFWidgetRegister> widgetRegisters = new ArrayList<AFWidgetRegister>();

    private static boolean frontOrBack = false;

    private String lastPageName;

    private Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        private int activityCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            //检查后台应用数量，如果后台没有应用是被唤醒到前台的
            if (activityCount == 0) {
                // The first start from a count of zero means the app came to the foreground. Home
                // becomes the previous page reported by the first resumed activity.
                changeFrontOrBackground(true);
                lastPageName = "Home";
            }
            activityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ActivityInfoUtil.getInstance().setCurrentActivity(activity);
            for (AFWidgetRegister widgetRegister: widgetRegisters) {
                widgetRegister.activityBehavior(activity.getClass().getName(), lastPageName, Activity_In, System.currentTimeMillis());
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (AFWidgetRegister widgetRegister: widgetRegisters) {
                widgetRegister.activityBehavior(activity.getClass().getName(), lastPageName, Activity_Out, System.currentTimeMillis());
            }
            // Recorded after Activity_Out is sent, so the next resumed activity reports this one
            // as its previous page. For example, A pauses and then B resumes, and B's Activity_In
            // carries A.
            lastPageName = activity.getClass().getName();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // When moving from A to B, B starts (count 2) before A stops (count 1), so the count
            // reaches zero only when no activity remains started.
            activityCount--;
            if (activityCount == 0) {
                changeFrontOrBackground(false);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    public ActivityListener() {
        Logger.getLogger().d("初始化activity监听器");
    }

    @Override
    public void appCreated() {
        AFApplication.application.registerActivityLifecycleCallbacks(callbacks);
    }

    public static void addRegister(ForeOrBackRegister register) {
        String className = register.getClass().getName();
        registers.put(className, register);
    }

    public static void addRegister(AFWidgetRegister register) {
        widgetRegisters.add(register);
    }

    /**
     * Lets other code send page events to the same widget registers without a lifecycle callback.
     */
    public static void activityBehavior(String pageName, String lastPageName, String behavior, long timestamp){
        for (AFWidgetRegister widgetRegister: widgetRegisters) {
            widgetRegister.activityBehavior(pageName, lastPageName, behavior, timestamp);
        }
    }

    /**
     * 触摸按下事件
     */
    public static void widgetTouchDown(String pageName, String widgetName){
        for (int i=0;i< widgetRegisters.size();i++) {
            widgetRegisters.get(i).widgetBehavior(pageName, widgetName, Action_Down, System.currentTimeMillis());
        }
    }

    private void changeFrontOrBackground(Boolean foreground) {
        // The flag is set before notifying, so a register that calls frontOrBack() during the
        // callback sees the new state.
        frontOrBack = foreground;
        if (foreground) {
            Logger.getLogger().d("切换程序到前台");
            for (ForeOrBackRegister register : registers.values()) {
                register.changeToForeground();
            }
        } else {
            Logger.getLogger().d("切换程序到后台");
            for (ForeOrBackRegister register : registers.values()) {
                register.changeToBackground();
            }
        }
    }

    /**
     * Returns false until the first activity starts.
     */
    public static boolean frontOrBack() {
        return frontOrBack;
    }
}
