package cn.teltevex.abi.bean;

/**
 * Entity for one row of CAMERA_BEAN: a frame saved from the car's camera. A null id means the row
 * is not stored yet; the DAO fills it in after insert.
 */
public class CameraBean {
    private Long id;
    private String chapter;
    private String path;
    private long time;

    /**
     * Argument order follows the column order used by CameraBeanDao.readEntity: id, chapter, path,
     * time.
     */
    public CameraBean(Long l, String str, String str2, long j) {
        this.id = l;
        this.chapter = str;
        this.path = str2;
        this.time = j;
    }

    public CameraBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long l) {
        this.id = l;
    }

    public String getChapter() {
        return this.chapter;
    }

    public void setChapter(String str) {
        this.chapter = str;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String str) {
        this.path = str;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long j) {
        this.time = j;
    }

    public String toString() {
        return "CameraBean{id=" + this.id + ", chapter=" + this.chapter + ", path=" + this.path + ", time=" + this.time + "}";
    }
}
