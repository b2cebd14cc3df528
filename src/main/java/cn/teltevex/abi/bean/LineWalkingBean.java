/*
 * Holds one line-walking record: a row id, the chapter it belongs to, a time value and five string
 * readings, IR1 to IR5. toString provides the text that the helper logs on insert.
 */
package cn.teltevex.abi.bean;

public class LineWalkingBean {
    private String IR1;
    private String IR2;
    private String IR3;
    private String IR4;
    private String IR5;

    /**
     * Null until the DAO inserts the bean, which then stores the generated row id here.
     */
    private Long id;
    private String chapter;
    private float time;

    /**
     * The arguments come in the same order as the table columns (id, chapter, time, IR1 to IR5),
     * which is the order readEntity passes them.
     */
    public LineWalkingBean(Long l, String str, float f, String str2, String str3, String str4, String str5, String str6) {
        this.id = l;
        this.chapter = str;
        this.time = f;
        this.IR1 = str2;
        this.IR2 = str3;
        this.IR3 = str4;
        this.IR4 = str5;
        this.IR5 = str6;
    }

    /**
     * Leaves every field empty, with time at 0.
     */
    public LineWalkingBean() {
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

    public String getIR1() {
        return this.IR1;
    }

    public void setIR1(String str) {
        this.IR1 = str;
    }

    public String getIR2() {
        return this.IR2;
    }

    public void setIR2(String str) {
        this.IR2 = str;
    }

    public String getIR3() {
        return this.IR3;
    }

    public void setIR3(String str) {
        this.IR3 = str;
    }

    public String getIR4() {
        return this.IR4;
    }

    public void setIR4(String str) {
        this.IR4 = str;
    }

    public String getIR5() {
        return this.IR5;
    }

    public void setIR5(String str) {
        this.IR5 = str;
    }

    public String toString() {
        return "LineWalkingBean{id=" + this.id + ", chapter=" + this.chapter + ", time=" + this.time + ", IR1=" + this.IR1 + ", IR2=" + this.IR2 + ", IR3=" + this.IR3 + ", IR4=" + this.IR4 + ", IR5=" + this.IR5 + "}";
    }
}
