package robotcar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Not part of the app: a stand-in for the robot car on the LAN, because the car can't be had here.
 * It serves on 127.0.0.1, at the ports of the car's protocol, what the sensor services ask for:
 * POST :8890/device/trsensors gives {"code":"0","data":[ir1,...,ir5]} from its five infrared
 * line sensors ("1" where the black line is under that sensor), POST :8888/device/infraredobstacle
 * gives {"code":"0","data":[left,right]} ("1" where an obstacle is close on that side), and GET
 * :8890/device/cam_image a JPEG frame from its camera. The readings come from a car driving along
 * a line that wanders under it, past obstacles that come and go. A car that is off answers nothing.
 */
public class RobotCar {
    public static final int SENSOR_PORT = 8890;
    public static final int OBSTACLE_PORT = 8888;

    private final Random random = new Random();
    private HttpServer sensorServer;
    private HttpServer obstacleServer;
    /** Which of the five line sensors the line is under (0..4). */
    private int linePosition = 2;
    private int frame;

    /** Switches the car on: it answers from now on. */
    public synchronized void start() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        sensorServer = HttpServer.create(new InetSocketAddress(local, SENSOR_PORT), 0);
        sensorServer.createContext("/device/trsensors", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, "application/json", lineReading().getBytes("UTF-8"));
            }
        });
        sensorServer.createContext("/device/cam_image", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, "image/jpeg", cameraFrame());
            }
        });
        obstacleServer = HttpServer.create(new InetSocketAddress(local, OBSTACLE_PORT), 0);
        obstacleServer.createContext("/device/infraredobstacle", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, "application/json", obstacleReading().getBytes("UTF-8"));
            }
        });
        // the camera is ready once the car is on (the first JPEG takes the encoder long to load)
        cameraFrame();
        sensorServer.start();
        obstacleServer.start();
    }

    /** Switches the car off: requests are refused from now on. */
    public synchronized void stop() {
        if (sensorServer != null) {
            sensorServer.stop(0);
            obstacleServer.stop(0);
            sensorServer = null;
            obstacleServer = null;
        }
    }

    private synchronized String lineReading() {
        linePosition = Math.max(0, Math.min(4, linePosition + random.nextInt(3) - 1));
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            data.append(i == 0 ? "" : ",").append('"').append(i == linePosition ? 1 : 0).append('"');
        }
        return "{\"code\":\"0\",\"data\":[" + data + "]}";
    }

    private synchronized String obstacleReading() {
        return "{\"code\":\"0\",\"data\":[\"" + (random.nextInt(4) == 0 ? 1 : 0) + "\",\""
                + (random.nextInt(4) == 0 ? 1 : 0) + "\"]}";
    }

    /** The floor ahead with the line at its place under the car, and the frame number. */
    private synchronized byte[] cameraFrame() throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(200, 200, 190));
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.BLACK);
        g.fillRect(linePosition * 64 + 24, 0, 16, 240);
        g.drawString("frame " + (++frame), 8, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
