package com.example.coastredwoodtech;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import plantserver.PlantServer;

/** Starts the stand-in plant server once per test run on the loopback ports the run sets. */
final class TestSupport {

    static PlantServer server;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static void startServer() throws Exception {
        synchronized (System.class) {
            if (System.getProperty("plantserver.started") == null) {
                // keep what the server prints, to read the frames it got
                PrintStream out = System.out;
                System.setOut(new PrintStream(new OutputStream() {
                    @Override
                    public void write(int b) {
                        out.write(b);
                        synchronized (printed) {
                            printed.write(b);
                        }
                    }
                }, true));
                server = PlantServer.start(URI.create(System.getProperty("coastredwoodtech.http")).getPort(),
                        URI.create(System.getProperty("coastredwoodtech.ws")).getPort(), System.getProperty("server.data"));
                System.setProperty("plantserver.started", "true");
            }
        }
    }

    /** What the server printed since the test began. */
    static String printed() {
        synchronized (printed) {
            return new String(printed.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static void clearPrinted() {
        synchronized (printed) {
            printed.reset();
        }
    }

    interface Body {
        void run() throws Exception;
    }

    /** Runs body while one of the server's lists (plants.json) holds one more row, e.g. a malformed one. */
    static void withRow(String list, String row, Body body) throws Exception {
        JSONArray rows = ((JSONObject) ReflectionHelpers.getField(server, "data")).getJSONArray(list);
        synchronized (server) {
            rows.put(new JSONObject(row));
        }
        try {
            body.run();
        } finally {
            synchronized (server) {
                rows.remove(rows.length() - 1);
            }
        }
    }

    static void signIn(String user, boolean root) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_name", user).putBoolean("root_user", root).commit();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Runs the main looper for a while, for things that should not happen. */
    static void idle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private TestSupport() {
    }
}
