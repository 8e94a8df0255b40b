package org.app.mbooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): does the host's part. Starts the replacement server, launches the manifest's
 * MAIN/LAUNCHER activity under Robolectric, follows the screens it opens while the main looper and the network
 * settle, then prints the activity showing and the visible text of its views, and writes target/start-screen.png.
 * Not a test (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestHost.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Activity showing = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        long settled = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < settled) {
            TestHost.idleUntil(() -> true);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(showing).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                showing = open(next);
                settled = System.currentTimeMillis() + 3000;
            }
            Thread.sleep(50);
        }
        System.out.println("Showing: " + showing.getClass().getName());
        View root = showing.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Prints the text of the views a person sees: not hidden ones, nor those off the screen (a closed drawer or panel). */
    private static void print(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        if (!view.isShown() || at[0] + view.getWidth() <= 0 || at[0] >= root.getWidth() || at[1] >= root.getHeight()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
