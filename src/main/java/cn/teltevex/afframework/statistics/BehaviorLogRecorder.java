/*
 * Records page and widget events as behavior-log rows in the local database, when the behavior-log
 * feature is on at app start. Once registered with ActivityListener, it receives page changes
 * through activityBehavior and widget events through widgetBehavior. Both lead to one method that
 * fills a BehaviorLogEntity with user, app and device details and inserts it. After each insert
 * the table is trimmed, which keeps it close to 100 rows.
 */
package cn.teltevex.afframework.statistics;

import android.text.TextUtils;

import cn.teltevex.afframework.AFManager;
import cn.teltevex.afframework.config.function.FunctionConfig;
import cn.teltevex.afframework.config.server.ServerConfig;
import cn.teltevex.afframework.statistics.behaviorlog.BehaviorLogEntity;
import cn.teltevex.aflibraries.components.AFWidgetRegister;
import cn.teltevex.aflibraries.components.ActivityListener;
import cn.teltevex.aflibraries.components.ApplicationRegister;
import cn.teltevex.aflibraries.utils.AppInfoUtil;
import cn.teltevex.aflibraries.utils.DeviceInfoUtil;
import cn.teltevex.aflibraries.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 行为日志记录
 */

public class BehaviorLogRecorder extends AFManager implements AFWidgetRegister,ApplicationRegister {
    @Override
    public void appCreated() {
        if (FunctionConfig.isAvailable(FunctionConfig.BehaviorLog)){
            Logger.getLogger().d("初始化行为日志记录");
            // Without this registration the recorder gets no activity callbacks, so with the
            // feature off no page events are logged.
            ActivityListener.addRegister(this);
        }
    }

    @Override
    public void activityBehavior(String pageName,String lastPageName,String operType, long operateTime) {
        // Page events have no widget, so an empty widget name is stored.
        addBehaviorLog(pageName,"",lastPageName,operType,operateTime);
    }

    /*控件操作*/
    @Override
    public void widgetBehavior(String pageName,String widgetName, String operType, long operateTime) {
        addBehaviorLog(pageName,widgetName,operType,operateTime);
    }

    /**
     * 添加行为日志
     */
    private void addBehaviorLog(String pageName, String widgetName, String operType, long operateTime){
        // Widget events have no previous page, so an empty last page name is stored.
        addBehaviorLog(pageName,widgetName,"",operType,operateTime);
    }
    private void addBehaviorLog(String pageName, String widgetName, String lastPageName,String operType, long operateTime){
        BehaviorLogEntity behaviorLog = new BehaviorLogEntity();
        String userId = AppInfoUtil.getInstance().getLoinId();
        // A null or empty login id is stored as an empty string, so the user column never holds
        // null.
        if (!TextUtils.isEmpty(userId)) {
            behaviorLog.setUserID(userId);
        } else {
            behaviorLog.setUserID("");
        }

        behaviorLog.setLastPageName(lastPageName);
        behaviorLog.setPageName(pageName);
        behaviorLog.setWidgetName(widgetName);
        behaviorLog.setOperType(operType);
        behaviorLog.setOperateTime(operateTime);
        behaviorLog.setAppID(ServerConfig.getInstance().getAppID());
        behaviorLog.setAppVersion(AppInfoUtil.getInstance().getVersionName());
        behaviorLog.setEndInfo(DeviceInfoUtil.getDeviceInfo());
        behaviorLog.setEndOs(DeviceInfoUtil.getSystemVersion());
        Logger.getLogger().d("添加一条行为日志："+behaviorLog.getPageName());
        AFDBInterface.getInstance().insertOrUpdateBehaviorLog(behaviorLog);

        // 超过100条时删除最早的50条
        int size = AFDBInterface.getInstance().getBehaviorLogSize();
        // Worked example: after an insert the count is 101, so the first 50 rows from loadAll are
        // deleted, leaving 51; at 100 or fewer nothing is removed.
        if (size > 100) {
            Logger.getLogger().d("--->行为日志数据库数据超过100条，size："+size+"，删除最早的50条");
            try {
                List<BehaviorLogEntity> logList = AFDBInterface.getInstance().getAllBehaviorLog();
                if (logList.size() > 50) {
                    // Takes the first 50 in loadAll's order; the ids are copied out into a new
                    // list before deleting.
                    logList = logList.subList(0, 50);
                    List<Long> ids=new ArrayList<>();
                    for (BehaviorLogEntity entity:logList){
                        ids.add(entity.getId());
                    }
                    AFDBInterface.getInstance().deleteBehaviorLog(ids);
                }
            } catch (Exception e) {
                // A failure while trimming is only printed; the row inserted above stays, and the
                // next insert checks the count again.
                e.printStackTrace();
            }
        }
    }
}
