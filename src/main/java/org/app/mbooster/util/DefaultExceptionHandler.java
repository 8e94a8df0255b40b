package org.app.mbooster.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * On an uncaught exception, logs it, schedules the app's launch screen to open again shortly and
 * closes the activity, then hands the exception to the handler that was installed before (on a
 * device that ends the process).
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Activity activity;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public DefaultExceptionHandler(Activity activity) {
        this.activity = activity;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // screens install a new one each time they are created: keep the original, not a chain
        previousHandler = (current instanceof DefaultExceptionHandler) ? ((DefaultExceptionHandler) current).previousHandler : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(Constant.TAG, "Uncaught exception, restarting", ex);
        try {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, pendingIntent);
            }
            activity.finish();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
