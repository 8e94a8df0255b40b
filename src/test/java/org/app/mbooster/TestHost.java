package org.app.mbooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/** What the tests share: the replacement server, and running the main looper while the network answers. */
public final class TestHost {

    private TestHost() {
    }

    /**
     * Starts the replacement server (once a JVM) and brings its data back to the seed. The app's singletons outlive
     * Robolectric's application between tests of one JVM, so they are dropped too, as a new process would have them.
     */
    public static void startServer() {
        ReplacementServer.start();
        ReplacementServer.reset();
        for (String[] single : new String[][]{{"org.app.mbooster.data.LocalData", "mLocalData"},
                {"org.app.mbooster.data.RequestData", "requestData"}, {"org.app.mbooster.data.MyVolley", "mRequestQueue"},
                {"org.app.mbooster.data.MyVolley", "mContext"}, {"org.app.mbooster.data.Data", "mData"}}) {
            try {
                Field field = Class.forName(single[0]).getDeclaredField(single[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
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

    /**
     * The system stops the app while shown is on screen, then brings its screen back from the saved state, passed
     * through a Parcel as a process restore does; returns the new screen.
     */
    public static <T extends Activity> T restored(ActivityController<T> shown) {
        Bundle saved = new Bundle();
        shown.pause().stop().saveInstanceState(saved).destroy();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) shown.get().getClass();
        return Robolectric.buildActivity(type).setup(parcel.readBundle(TestHost.class.getClassLoader())).get();
    }
}
