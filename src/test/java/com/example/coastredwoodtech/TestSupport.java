package com.example.coastredwoodtech;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import plantserver.PlantServer;

/** Starts the stand-in plant server once per test run on the loopback ports the run sets. */
final class TestSupport {

    static void startServer() throws Exception {
        synchronized (System.class) {
            if (System.getProperty("plantserver.started") == null) {
                PlantServer.start(URI.create(System.getProperty("coastredwoodtech.http")).getPort(),
                        URI.create(System.getProperty("coastredwoodtech.ws")).getPort(), System.getProperty("server.data"));
                System.setProperty("plantserver.started", "true");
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
