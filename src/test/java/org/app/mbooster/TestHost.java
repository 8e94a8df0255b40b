package org.app.mbooster;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/** What the tests share: the replacement server, and running the main looper while the network answers. */
public final class TestHost {

    private TestHost() {
    }

    /** Starts the replacement server (once a JVM) and brings its data back to the seed. */
    public static void startServer() {
        ReplacementServer.start();
        ReplacementServer.reset();
    }

    /** Runs the main looper until done says so, for ten seconds at most; returns done's last answer. */
    public static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return done.getAsBoolean();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
