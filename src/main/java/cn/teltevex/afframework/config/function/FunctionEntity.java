/*
 * A plain holder for one function switch, with setters for name, description, class name and
 * availability, and getters only for name and availability.
 */
package cn.teltevex.afframework.config.function;

/**
 * config_function.xml中的一个功能开关
 */
public class FunctionEntity {
    private String name;
    private String desc;
    private String className;
    /**
     * False until setAvailable is called.
     */
    private boolean available;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean getAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
