package imserver;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the IM server that the framework's socket client (cn.teltevex.aflibraries.network.socket)
 * talks to, which cannot be had here. It listens on 127.0.0.1 at the port it is given (0: a free one) and
 * reads packets framed as the client frames them: a 16-byte big-endian header (int length of the whole
 * packet, header included; shorts version, flag, serviceId, commandId, seqnum, reserved), then the body.
 * It answers each packet with the same packet (same header, so the same service, command and sequence
 * number, and the same body); that echo is also its answer to the heartbeat (service 7, command 0x701).
 * It keeps {serviceId, commandId, seqnum} of each packet read, can stop answering, and can drop its clients.
 */
public class PacketServer {
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final BlockingQueue<short[]> received = new LinkedBlockingQueue<>();
    private volatile boolean answering = true;

    public PacketServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accepting = new Thread(this::accept, "PacketServer");
        accepting.setDaemon(true);
        accepting.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                clients.add(client);
                Thread serving = new Thread(() -> serve(client), "PacketServer client");
                serving.setDaemon(true);
                serving.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
            OutputStream out = client.getOutputStream();
            while (true) {
                int length = in.readInt();
                byte[] packet = new byte[length];
                ByteBuffer header = ByteBuffer.wrap(packet).putInt(length);
                in.readFully(packet, 4, length - 4);
                received.add(new short[]{header.getShort(8), header.getShort(10), header.getShort(12)});
                if (answering) {
                    out.write(packet);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the client closed, or drop() did
        } finally {
            clients.remove(client);
            close(client);
        }
    }

    /** The next packet read, as {serviceId, commandId, seqnum}, or null after the wait. */
    public short[] nextPacket(long timeoutMillis) throws InterruptedException {
        return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public int clients() {
        return clients.size();
    }

    /** Closes every client connection, as a server going away does. */
    public void drop() {
        for (Socket client : clients) {
            close(client);
        }
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        drop();
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
