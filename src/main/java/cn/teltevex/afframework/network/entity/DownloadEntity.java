/*
 * A plain data object for one download task, mirrored column for column by DownloadDao. Every
 * field is a String or a boxed number, so an unset value stays null in memory and is stored as SQL
 * NULL.
 */
package cn.teltevex.afframework.network.entity;

/**
 * 下载任务（DownloadManager的任务队列），以url为主键；state见DownloadManager的DOWNLOAD_常量
 */
public class DownloadEntity {

    private String url;
    private String name;
    /**
     * Boxed, so null means not set; DownloadDao stores it in an INTEGER column and reads it back
     * with getLong.
     */
    private Long fileTotalSize;
    private String localFile;
    private Long downloadSize;
    private Long startTime;
    private Long operTime;
    /**
     * Stored in an INTEGER column and read back with getInt; null is kept as SQL NULL.
     */
    private Integer state;

    public DownloadEntity() {
    }

    /**
     * The arguments follow the table's column order, from url to state.
     */
    public DownloadEntity(String url, String name, Long fileTotalSize, String localFile, Long downloadSize,
                          Long startTime, Long operTime, Integer state) {
        this.url = url;
        this.name = name;
        this.fileTotalSize = fileTotalSize;
        this.localFile = localFile;
        this.downloadSize = downloadSize;
        this.startTime = startTime;
        this.operTime = operTime;
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getFileTotalSize() {
        return fileTotalSize;
    }

    public void setFileTotalSize(Long fileTotalSize) {
        this.fileTotalSize = fileTotalSize;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public Long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(Long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getOperTime() {
        return operTime;
    }

    public void setOperTime(Long operTime) {
        this.operTime = operTime;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
