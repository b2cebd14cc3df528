/*
 * Tests the socket manager against a local PacketServer on a free port. Each test creates a socket
 * under the id im with a listener that turns every callback into a short string on a blocking
 * queue; the per-request PacketListeners do the same. next polls that queue while advancing the
 * main looper clock, so timers posted there can fire while the test waits. Tests cover connection
 * retries, text and framed protobuf requests, a large reply, request timeouts, the alarm-driven
 * heartbeat and its failure, reconnection after a drop, and stopping. tearDown stops the socket
 * and the server after every test because the manager is a singleton.
 */
package cn.teltevex.aflibraries.network.socket.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.teltevex.aflibraries.network.socket.callback.PacketListener;
import cn.teltevex.aflibraries.network.socket.callback.SocketListener;
import cn.teltevex.aflibraries.network.socket.protobuf.IMOther;
import imserver.PacketServer;

@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {
    /**
     * Socket id used by every createSocket, sendRequest and stopSocket call.
     */
    private static final String UUID = "im";
    /**
     * A singleton shared across tests, which is why tearDown always stops the socket.
     */
    private final SocketManager manager = SocketManager.getInstance();
    /**
     * A blocking queue, so next can wait for an event with a timeout.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private PacketServer server;

    private final SocketListener listener = new SocketListener() {
        @Override
        public void onConnected() {
            events.add("connected");
        }

        @Override
        public void onDisconnected() {
            events.add("disconnected");
        }

        @Override
        public void onError(String msg) {
            events.add("error");
        }

        @Override
        public void onMessageReceive(String msg) {
            events.add("text " + msg);
        }

        @Override
        public void onMessageReceive(int serviceid, int commandid, CodedInputStream input) {
            // Receives packets that no request is waiting for. commandid prints in decimal, so
            // 0x702 shows as 1794.
            events.add("packet " + serviceid + "/" + commandid);
        }
    };

    /**
     * Reports the response as the given name followed by the IMPing's attach data, or as
     * "unreadable" when parsing fails.
     */
    private PacketListener packetListener(String name) {
        return new PacketListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    events.add(name + " " + IMOther.IMPing.parseFrom((CodedInputStream) response).getAttachData().toStringUtf8());
                } catch (IOException e) {
                    events.add(name + " unreadable");
                }
            }

            @Override
            public void onFailed() {
                events.add(name + " failed");
            }

            @Override
            public void onTimeout() {
                events.add(name + " timeout");
            }
        };
    }

    private static IMOther.IMPing ping(String data) {
        // Builds a ping whose attach data is the given text as UTF-8; the tests expect the answer
        // to carry the same text back.
        return IMOther.IMPing.newBuilder().setAttachData(ByteString.copyFromUtf8(data)).build();
    }

    /** The next event, letting the main looper's clock run meanwhile (100 ms a step). */
    private String next() throws InterruptedException {
        // Up to 200 rounds of a 25 ms wait plus 100 ms of looper time. That gives about 5 s of
        // wall time and 20 s of main-looper time before returning null.
        for (int i = 0; i < 200; i++) {
            String event = events.poll(25, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    /** Fires the heartbeat alarm once it is set; gives how far ahead it was set. */
    private long fireHeartbeat() throws InterruptedException {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Waits up to about 2 s (100 × 20 ms) for the alarm to be scheduled.
        for (int i = 0; i < 100 && alarms.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(20);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Measured before firing, so it gives how far ahead of now the heartbeat was set.
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        alarms.fireAlarm(alarm);
        // Runs any work the fired alarm posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return ahead;
    }

    private void connect(long heartbeatInterval) throws InterruptedException {
        // Tests that never fire a heartbeat pass 0 as the interval.
        manager.createSocket(UUID, "127.0.0.1", server.port(), heartbeatInterval, listener);
        assertEquals("connected", next());
        // the server lists the client only once its accept returns, which can come later
        for (int i = 0; i < 50 && server.clients() == 0; i++) {
            Thread.sleep(20);
        }
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the server pick a free port, which server.port() reads back.
        server = new PacketServer(0);
    }

    @After
    public void tearDown() {
        manager.stopSocket(UUID);
        server.stop();
    }

    @Test
    public void aServerNotUpYetIsRetried() throws Exception {
        int port;
        // Opens and closes a socket on port 0 to get a port number that nothing is listening on.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The server from setUp is not used here.
        server.stop();
        manager.createSocket(UUID, "127.0.0.1", port, listener);
        // The first attempt against the closed port must report an error.
        assertEquals("error", next());

        // Starting a server on that port lets the manager's retry connect without another
        // createSocket call.
        server = new PacketServer(port);
        assertEquals("connected", next());
    }

    @Test
    public void aTextRequestIsAnsweredAsText() throws Exception {
        connect(0);
        // sendRequest returns true while the socket is open. The server's text answer comes back
        // through onMessageReceive.
        assertTrue(manager.sendRequest("你好", UUID));
        assertEquals("text 你好", next());
    }

    @Test
    public void aMessageIsFramedByItsHeaderAndTheAnswerGoesToItsListener() throws Exception {
        connect(0);
        manager.sendRequest(ping("ab"), 7, 0x702, UUID, packetListener("first"));
        manager.sendRequest(ping("cd"), 7, 0x702, UUID, packetListener("second"));

        // nextPacket waits up to 5000 ms and returns header fields: service id, command id, then a
        // third field that rises by one per request.
        short[] first = server.nextPacket(5000);
        assertEquals(7, first[0]);
        assertEquals(0x702, first[1]);
        assertEquals(first[2] + 1, server.nextPacket(5000)[2]);
        // Each answer reaches the listener of the request it answers, first then second.
        assertEquals("first ab", next());
        assertEquals("second cd", next());
        // an answer no request waits for goes to the socket's listener
        manager.sendRequest(ping("ef"), 7, 0x702, UUID);
        assertEquals("packet 7/1794", next());
    }

    @Test
    public void aPacketLongerThanOneReadArrivesWhole() throws Exception {
        connect(0);
        StringBuilder data = new StringBuilder();
        // Appending 0 through 29999 gives 138890 characters, a body far larger than a single read
        // is expected to return.
        for (int i = 0; i < 30000; i++) {
            data.append(i);
        }
        manager.sendRequest(ping(data.toString()), 7, 0x702, UUID, packetListener("big"));
        // Compares with equals inside assertTrue, so a failure does not print the huge string.
        assertTrue("the body comes back whole", ("big " + data).equals(next()));
    }

    @Test
    public void aRequestNobodyAnswersTimesOutAtTheNextSweep() throws Exception {
        connect(0);
        // The server still receives packets but sends no answers.
        server.setAnswering(false);
        manager.sendRequest(ping("ab"), 7, 0x702, UUID, new PacketListener() {
            @Override
            public long getTimeOut() {
                // A timeout of 0 makes the request expire at the first sweep that sees it, so the
                // sweep period alone decides when onTimeout fires.
                return 0;
            }

            @Override
            public void onSuccess(Object response) {
                events.add("answered");
            }

            @Override
            public void onFailed() {
                events.add("failed");
            }

            @Override
            public void onTimeout() {
                events.add("timeout");
            }
        });
        assertEquals(0x702, server.nextPacket(5000)[1]);
        // No callback fires within 29 s of looper time. The next second reaches 30 s, when the
        // timeout is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(events.poll());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("timeout", events.poll());
    }

    @Test
    public void theHeartbeatGoesOutOnItsIntervalAndItsAnswerIsNotPassedOn() throws Exception {
        connect(60 * 1000);
        // connect set a 60000 ms interval, so the alarm must lie more than 50 s and at most 60 s
        // ahead.
        long ahead = fireHeartbeat();
        assertTrue(ahead > 50 * 1000 && ahead <= 60 * 1000);
        // The heartbeat packet's first two header fields must be 7 and 1793.
        assertArrayEquals(new short[]{7, 1793}, Arrays.copyOf(server.nextPacket(5000), 2));
        // Gives the manager time to send the heartbeat before checking that the latest wake lock
        // is no longer held.
        Thread.sleep(200);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // the answer marks the heartbeat received: no error when it is checked 5 s later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(events.poll());
    }

    @Test
    public void aHeartbeatWithoutAnswerReconnects() throws Exception {
        connect(60 * 1000);
        // Without an answer, the heartbeat must end in an error. Once answering resumes, the
        // manager must connect again on its own.
        server.setAnswering(false);
        fireHeartbeat();
        assertEquals(1793, server.nextPacket(5000)[1]);

        assertEquals("error", next());
        server.setAnswering(true);
        assertEquals("connected", next());
    }

    @Test
    public void aDroppedConnectionIsReconnectedWithItsHeartbeat() throws Exception {
        connect(60 * 1000);
        // Closes the client's connection from the server side.
        server.drop();
        assertEquals("disconnected", next());
        assertEquals("connected", next());

        // The reconnected socket keeps its heartbeat: the alarm is set again and sends a 1793
        // packet.
        fireHeartbeat();
        assertEquals(1793, server.nextPacket(5000)[1]);
    }

    @Test
    public void stopClosesTheConnectionForGood() throws Exception {
        connect(0);
        manager.stopSocket(UUID);
        // After stop, sendRequest fails and the server sees its client leave. next must then time
        // out with null, showing no reconnect happens.
        assertFalse(manager.sendRequest("x", UUID));
        for (int i = 0; i < 50 && server.clients() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, server.clients());
        assertNull(next());
    }
}
