/*
 * Turns each incoming Firebase message into a system notification. The message's data fields
 * parameter, target and type are copied into static ConstantData fields, defaulting to empty
 * strings, so code that runs after the notification is tapped can read them. The saved user role
 * picks one of two builders. They differ only in whether the sound URI is held in a local
 * variable. Both open MainActivity with place_from set to 1.
 */
package org.app.mbooster.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tlslaj.nativeweb.R;

import java.util.Map;

import org.app.mbooster.MainActivity;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.util.ConstantFunction;

public class MyAndroidFirebaseMsgService extends FirebaseMessagingService
{

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        ConstantFunction.shlg("From: " + remoteMessage.getFrom());

        // A data-only message has no notification part; it is still shown, without a body.
        String body = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;
        ConstantFunction.shlg("Notification Message Body: " + body);
        Map<String, String> data = remoteMessage.getData();
        // These static fields are overwritten by every message, so only the most recent message's
        // values are kept, even if older notifications are still showing.
        ConstantData.NotificationParameter = (data.get("parameter") != null) ? data.get("parameter") : "";
        ConstantData.NotificationTarget = (data.get("target") != null) ? data.get("target") : "";
        ConstantData.NotificationType = (data.get("type") != null) ? data.get("type") : "";
        // The stored role is lowercased before the comparison, so "Money Changer" in any case
        // takes the money-changer path and every other stored role takes the buyer path.
        if (LocalData.getInstance().loadStringData("key_user_role").toLowerCase().equals("money changer")) {
            createNotificationForMc(body);
        }else{
            createNotificationForBuyer(body);
        }
    }

    private void createNotificationForMc(String bodyStr){
        // The ID is the current time in whole seconds. Two messages in the same second therefore
        // share an ID, and the later notification replaces the earlier one. For example,
        // 1700000000123 ms gives 1700000000, which still fits in an int.
        int NOTIFY_ID = (int) (System.currentTimeMillis() / 1000L);
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("place_from", "1");
        // CLEAR_TOP removes any activities above an existing MainActivity in the task instead of
        // stacking a new copy on top of them.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the notification ID as the request code gives each notification its own
        // PendingIntent, so FLAG_UPDATE_CURRENT only refreshes the extras of a notification with
        // the same ID.
        PendingIntent piResultIntent = PendingIntent.getActivity(this, NOTIFY_ID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_app_icon_transparent)
                .setContentTitle("Moneybay")
                .setContentText(bodyStr)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(piResultIntent)
                .setColor(getResources().getColor(R.color.colorPrimary));

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotifyMgr.notify(NOTIFY_ID, mBuilder.build());
    }

    private void createNotificationForBuyer(String bodyStr){
        // Uses the same second-based ID and request-code scheme as createNotificationForMc.
        int NOTIFY_ID = (int) (System.currentTimeMillis() / 1000L);
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("place_from", "1");
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent piResultIntent = PendingIntent.getActivity(this, NOTIFY_ID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_app_icon_transparent)
                .setContentTitle("Moneybay")
                .setContentText(bodyStr)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(piResultIntent)
                .setColor(getResources().getColor(R.color.colorPrimary));

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotifyMgr.notify(NOTIFY_ID, mBuilder.build());
    }
}
