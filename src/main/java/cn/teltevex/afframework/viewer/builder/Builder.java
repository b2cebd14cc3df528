/*
 * Abstract carrier of the parameters for opening a document: the view type, the file to show, its
 * display name and an optional Activity class. viewType is protected and has no setter, so only
 * subclasses can fix it. clazz has no setter in this class either.
 */
package cn.teltevex.afframework.viewer.builder;

import android.app.Activity;

/**
 * 文档查看参数：viewType决定Viewer用哪种方式打开（1、2视频，3 PDF，4 Office，5暂不支持）
 */
public abstract class Builder {

    protected int viewType;
    private String viewFile;
    private String fileName;
    private Class<? extends Activity> clazz;

    public int getViewType() {
        return viewType;
    }

    public String getViewFile() {
        return viewFile;
    }

    public void setViewFile(String viewFile) {
        this.viewFile = viewFile;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** 自定义打开的Activity，为null时使用默认的 */
    public Class<? extends Activity> getClazz() {
        return clazz;
    }
}
