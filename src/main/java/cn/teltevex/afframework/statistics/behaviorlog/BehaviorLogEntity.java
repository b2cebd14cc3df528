/*
 * A plain data object for one behavior log row, mirrored column for column by BehaviorLogDao.
 * Every field is nullable except operateTime. That field is a primitive long, 0 until set, and is
 * stored in the NOT NULL OPERATE_TIME column.
 */
package cn.teltevex.afframework.statistics.behaviorlog;

/**
 * 一条行为日志（页面进出、控件点击），id自增
 */
public class BehaviorLogEntity {

    /**
     * Boxed so it can stay null before insert; BehaviorLogDao fills it with the new row id after
     * insert.
     */
    private Long id;
    private String userID;
    private String lastPageName;
    private String pageName;
    private String widgetName;
    private String operType;
    /**
     * A primitive, so it cannot be null; an entity saved without setting it stores 0.
     */
    private long operateTime;
    private String appID;
    private String appVersion;
    private String endInfo;
    private String endOs;

    public Long getId() {
        return id;
    }

    /**
     * BehaviorLogDao calls this after insert with the new row id. Updates and deletes locate the
     * row by this value.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getLastPageName() {
        return lastPageName;
    }

    public void setLastPageName(String lastPageName) {
        this.lastPageName = lastPageName;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getWidgetName() {
        return widgetName;
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    public String getOperType() {
        return operType;
    }

    public void setOperType(String operType) {
        this.operType = operType;
    }

    public long getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(long operateTime) {
        this.operateTime = operateTime;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getEndInfo() {
        return endInfo;
    }

    public void setEndInfo(String endInfo) {
        this.endInfo = endInfo;
    }

    public String getEndOs() {
        return endOs;
    }

    public void setEndOs(String endOs) {
        this.endOs = endOs;
    }
}
