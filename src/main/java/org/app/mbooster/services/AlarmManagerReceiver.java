/*
 * When its broadcast arrives, opens AlertDialogActivity with a session-timeout message so the user
 * is asked to log in again. The dialog is shown when the app is in the foreground, or when it is
 * in the background but ConstantFunction.isAppRunning still reports it running. In any other case
 * the broadcast is dropped without effect. Both branches build the same intent.
 */
package org.app.mbooster.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.app.mbooster.activities.AlertDialogActivity;
import org.app.mbooster.util.ConstantFunction;

public class AlarmManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConstantFunction.isAppInBackground(context)) {
            ConstantFunction.shlg("THISISALARMMANAGERRECEIVER");
            Intent alertIntent = new Intent(context, AlertDialogActivity.class);
            // The receiver's context is not an activity, so the dialog activity has to be started
            // in a new task.
            alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alertIntent.putExtra("reminder_msg", "The session is timed out, please login again.");
            context.startActivity(alertIntent);
        } else {
            if (ConstantFunction.isAppRunning(context)) {
                ConstantFunction.shlg("THISISALARMMANAGERRECEIVER");
                Intent alertIntent = new Intent(context, AlertDialogActivity.class);
                alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                alertIntent.putExtra("reminder_msg", "The session is timed out, please login again.");
                context.startActivity(alertIntent);
            }
        }
    }
}
