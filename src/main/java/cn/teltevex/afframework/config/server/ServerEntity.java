package cn.teltevex.afframework.config.server;

/**
 * One server of the chosen environment in config_server.xml: its element name and URL (Host +
 * Path). Its description is handed over too, and nothing reads it.
 */
public class ServerEntity {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
