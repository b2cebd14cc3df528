package cn.teltevex.afframework.config.server;

/**
 * One server of the chosen environment in config_server.xml: its element name, description and
 * URL (Host + Path).
 */
public class ServerEntity {
    private String name;
    private String desc;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
