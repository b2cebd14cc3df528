package cn.teltevex.afframework.network.entity;

/**
 * Entity for one row of DOWNLOAD: a download task of DownloadManager, keyed by its url.
 * state is one of DownloadManager's DOWNLOAD_ codes; fileTotalSize -1 means the size is not known
 * yet.
 */
public class DownloadEntity {
    private String url;
    private String name;
    private long fileTotalSize;
    private String localFile;
    private long downloadSize;
    private long startTime;
    private long operTime;
    private Integer state;

    public DownloadEntity() {
    }

    public DownloadEntity(String url, String name, long fileTotalSize, String localFile, long downloadSize, long startTime,
                          long operTime, Integer state) {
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

    public long getFileTotalSize() {
        return fileTotalSize;
    }

    public void setFileTotalSize(long fileTotalSize) {
        this.fileTotalSize = fileTotalSize;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getOperTime() {
        return operTime;
    }

    public void setOperTime(long operTime) {
        this.operTime = operTime;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
