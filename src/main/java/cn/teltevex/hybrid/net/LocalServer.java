package cn.teltevex.hybrid.net;

import cn.teltevex.aflibraries.utils.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * @Project: 本地加载服务器
 */
public class LocalServer implements Runnable {
    private int port = 13131;
    private String HOST = "127.0.0.1";
    // ServerSocket对象
    private ServerSocket serverSocket = null;
    // 状态变量
    private boolean running = false;
    // 构造函数
    public LocalServer() {
        try {
            serverSocket = new ServerSocket(port, 1, InetAddress.getByName(HOST));
        } catch (IOException e) {
            e.printStackTrace();
            // A bind failure, such as the port already being in use, surfaces as an
            // IllegalStateException that LocalServerManager.start catches.
            throw new IllegalStateException("miniserver: bind failed port=" + port, e);
        }
    }

    /**
     * 开启服务器
     */
    public void start() {
        // 开启线程
        new Thread(this).start();
    }

    /**
     * 关闭服务器，并清理现场。
     */
    public void stop() {
        if (serverSocket != null) {
            Logger.getLogger().d("miniserver: 关闭serversocket port=" + port);
            try {
                serverSocket.close();
                serverSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        running = false;
    }

    /**
     * 内部线程，用于接收socket连接，并在单独的线程进行响应的处理。
     */
    @Override
    public void run() {
        // 获取socket，用于监听本地端口。
        running = true;
        while (running) {
            Socket socket = null;
            try {
                socket = serverSocket.accept();// 监听
                Logger.getLogger().d("miniserver: 接收到socket =" + socket);
                new Response(socket);
            } catch (Exception e) {
                e.printStackTrace();
                // 停止服务
                running = false;
                Logger.getLogger().d("miniserver: " + "Exception stop mPort=" + port + ";socket=" + socket + ";" + e);
            }
        }
    }
}
