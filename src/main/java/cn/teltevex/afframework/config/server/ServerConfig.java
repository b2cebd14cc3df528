package cn.teltevex.afframework.config.server;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.teltevex.afframework.config.Config;

/**
 * The server settings ServerConfigParser reads from config_server.xml for the environment the
 * ServerName meta-data names. The environment's name, version, location and description are
 * handed over too, and nothing reads them.
 */
public class ServerConfig extends Config {
    private static final ServerConfig instance = new ServerConfig();
    private final Map<String, ServerEntity> servers = new LinkedHashMap<>();
    private String appID;

    public static ServerConfig getInstance() {
        return instance;
    }

    public void setServerName(String serverName) {
    }

    public void setVersion(String version) {
    }

    public void setLocation(String location) {
    }

    public void setDesc(String desc) {
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppID() {
        return appID;
    }

    /**
     * A server of the same name replaces the earlier one.
     */
    public void setServerEntity(ServerEntity entity) {
        servers.put(entity.getName(), entity);
    }

    /**
     * The URL of the named server, or null when the environment has none of that name.
     */
    public String getServerUrl(String name) {
        ServerEntity entity = servers.get(name);
        return entity == null ? null : entity.getUrl();
    }
}
