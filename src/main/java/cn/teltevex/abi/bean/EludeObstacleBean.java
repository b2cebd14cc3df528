package cn.teltevex.abi.bean;

/**
 * Entity for one row of ELUDE_OBSTACLE_BEAN: the left and right infrared obstacle readings. A null
 * id means the row is not stored yet; the DAO fills it in after insert.
 */
public class EludeObstacleBean {
    private Long id;
    private String chapter;
    private float time;
    private String leftVal;
    private String rightVal;

    /**
     * Argument order follows the column order used by EludeObstacleBeanDao.readEntity: id,
     * chapter, time, leftVal, rightVal.
     */
    public EludeObstacleBean(Long l, String str, float f, String str2, String str3) {
        this.id = l;
        this.chapter = str;
        this.time = f;
        this.leftVal = str2;
        this.rightVal = str3;
    }

    public EludeObstacleBean() {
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

    public float getTime() {
        return this.time;
    }

    public void setTime(float f) {
        this.time = f;
    }

    public String getLeftVal() {
        return this.leftVal;
    }

    public void setLeftVal(String str) {
        this.leftVal = str;
    }

    public String getRightVal() {
        return this.rightVal;
    }

    public void setRightVal(String str) {
        this.rightVal = str;
    }

    public String toString() {
        return "EludeObstacleBean{id=" + this.id + ", chapter=" + this.chapter + ", time=" + this.time + ", leftVal=" + this.leftVal + ", rightVal=" + this.rightVal + "}";
    }
}
