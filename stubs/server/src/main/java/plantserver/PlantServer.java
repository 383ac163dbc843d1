// Stand-in for the plant server (the real one relays commands between the phones and the devices):
// serves the device, water-box and plant tables of a JSON data file over HTTP and answers the
// app's WebSocket commands (/cws) from the same data. Every frame it gets is printed; each line
// typed on standard input is sent to every connected client.
package plantserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class PlantServer extends WebSocketServer {
    private final JSONObject data;
    private final CountDownLatch started = new CountDownLatch(1);

    private PlantServer(int wsPort, JSONObject data) {
        super(new InetSocketAddress("127.0.0.1", wsPort));
        this.data = data;
        setReuseAddr(true);
    }

    /** Usage: PlantServer [httpPort [wsPort [dataFile]]], defaults 9001, 9002, stubs/server/plants.json. */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 9001;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 9002;
        PlantServer server = start(httpPort, wsPort, args.length > 2 ? args[2] : "stubs/server/plants.json");
        System.out.println("plant server: http://127.0.0.1:" + httpPort + " ws://127.0.0.1:" + wsPort + "/cws");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().isEmpty()) continue;
            System.out.println("WS => all: " + line);
            server.broadcast(line.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static PlantServer start(int httpPort, int wsPort, String dataFile) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        PlantServer server = new PlantServer(wsPort, data);
        server.start();
        server.started.await();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/test/", server::handleHttp);
        http.start();
        return server;
    }

    private void handleHttp(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        System.out.println("HTTP " + exchange.getRequestMethod() + " " + path + " " + form);
        String user = form.getOrDefault("user", "");
        int since = Integer.parseInt(form.getOrDefault("update_time", "0"));
        String answer;
        int status = 200;
        synchronized (this) {
            switch (path) {
                case "/test/query":
                    JSONArray users = new JSONArray();
                    JSONArray rows = data.getJSONArray("users");
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        users.put(new JSONObject().put("username", row.getString("username")).put("password", row.getString("password")));
                    }
                    answer = new JSONObject().put("data", users).toString();
                    break;
                case "/test/querydevice":
                    answer = table("device_table", "devices", user, -1, since);
                    break;
                case "/test/querywaterbox":
                    answer = table("waterbox_table", "waterboxes", user, -1, since);
                    break;
                case "/test/queryplant":
                    answer = table("plant_table", "plants", user, Integer.parseInt(form.getOrDefault("device_id", "-1")), since);
                    break;
                default:
                    status = 404;
                    answer = "not found";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The user's rows of a list newer than since (of one device when deviceId >= 0), or "new". */
    private String table(String name, String list, String user, int deviceId, int since) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray all = data.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            JSONObject device = device(row.getInt("device_id"));
            if (device == null || !device.getString("user").equals(user) || row.getInt("update_time") <= since
                    || (deviceId >= 0 && row.getInt("device_id") != deviceId)) {
                continue;
            }
            JSONObject copy = new JSONObject(row.toString());
            copy.remove("user");
            copy.remove("settings");
            rows.put(copy);
        }
        return rows.length() == 0 ? "new" : new JSONObject().put(name, rows).toString();
    }

    private JSONObject device(int deviceId) throws Exception {
        JSONArray devices = data.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            if (devices.getJSONObject(i).getInt("device_id") == deviceId) return devices.getJSONObject(i);
        }
        return null;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("WS connected: " + handshake.getResourceDescriptor());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("WS closed: " + code);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("WS error: " + ex);
        started.countDown();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        handle(conn, message);
    }

    private synchronized void handle(WebSocket conn, String frame) {
        System.out.println("WS <- " + frame);
        try {
            answer(conn, new JSONObject(frame));
        } catch (Exception e) {
            System.out.println("WS bad frame: " + e);
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        handle(conn, StandardCharsets.UTF_8.decode(message).toString());
    }

    private void answer(WebSocket conn, JSONObject message) throws Exception {
        int deviceId = message.getInt("pi_serial_id");
        int cmd = message.getInt("cmd");
        JSONObject device = device(deviceId);
        JSONObject settings = device == null ? new JSONObject() : device.getJSONObject("settings");
        switch (cmd) {
            case 102:
                reply(conn, deviceId, cmd, message.opt("data"));
                break;
            case 41:
                JSONObject values = new JSONObject();
                JSONArray keys = message.getJSONArray("data");
                for (int i = 0; i < keys.length(); i++) {
                    if (settings.has(keys.getString(i))) values.put(keys.getString(i), settings.get(keys.getString(i)));
                }
                reply(conn, deviceId, cmd, values);
                break;
            case 40:
                JSONObject changes = message.getJSONObject("data");
                for (Iterator<String> it = changes.keys(); it.hasNext(); ) {
                    String key = it.next();
                    settings.put(key, changes.get(key));
                }
                break;
            case 1:
            case 2:
                JSONObject at = message.getJSONObject("data");
                JSONArray plants = data.getJSONArray("plants");
                for (int i = 0; i < plants.length(); i++) {
                    JSONObject plant = plants.getJSONObject(i);
                    if (plant.getInt("device_id") == deviceId && plant.getInt("x_position") == at.getInt("x")
                            && plant.getInt("y_position") == at.getInt("y")) {
                        reply(conn, deviceId, cmd, new JSONObject().put("value", plant.getDouble(cmd == 1 ? "moist_value" : "ec_value"))
                                .put("x", at.getInt("x")).put("y", at.getInt("y")));
                    }
                }
                break;
            case 301:
                if (device != null) {
                    JSONObject rename = message.getJSONObject("data");
                    device.put("device_name", rename.getString("device_name")).put("update_time", rename.getInt("update_time"));
                }
                break;
            default:
                break;
        }
    }

    private void reply(WebSocket conn, int deviceId, int cmd, Object data) throws Exception {
        String frame = new JSONObject().put("pi_serial_id", deviceId).put("cmd", cmd).put("data", data).toString();
        System.out.println("WS -> " + frame);
        conn.send(frame.getBytes(StandardCharsets.UTF_8));
    }
}
