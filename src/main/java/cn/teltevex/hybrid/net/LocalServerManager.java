/*
 * Holds at most one LocalServer for the app and starts or stops it on demand. start() does nothing
 * while a server is held, and stop() closes it and clears the field so the next start() binds a
 * fresh one.
 */
package cn.teltevex.hybrid.net;

import cn.teltevex.aflibraries.utils.Logger;

/**
 * @Project: 本地服务管理器
 */
public class LocalServerManager {

    private static LocalServerManager instance;

    private LocalServer miniServer = null;

    private LocalServerManager() {

    }

    public static LocalServerManager getInstance() {

        if (instance == null) {
            synchronized (LocalServerManager.class) {
                instance = new LocalServerManager();
            }
        }

        return instance;
    }

    public void start() {
        if (miniServer == null) {
            Logger.getLogger().d("--->启动混合框架本地服务");
            try {
                // Construction binds the port, so a failure throws here before any thread starts
                // and miniServer stays null.
                miniServer = new LocalServer();
                miniServer.start();
            } catch (IllegalStateException e) {
                // The port is taken; the next start tries again.
                Logger.getLogger().e("--->启动混合框架本地服务失败：" + e.getMessage());
            }
        }
    }

    public void stop() {
        if (miniServer != null) {
            Logger.getLogger().d("--->停止混合框架本地服务");
            miniServer.stop();
            miniServer = null;
        }
    }
}
