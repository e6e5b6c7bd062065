/*
 * Receives an ordered broadcast carrying FCM extras, rebuilds a RemoteMessage from the intent's
 * extras, and logs whether it has a notification part. It then passes the message to
 * FcmService.onBroadcastMessageReceived to post a notification and stops the broadcast.
 */
package com.sellalin.elegant.coinalarm.FcmService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

public class FcmBroadcastReceiver extends BroadcastReceiver {

    private static String TAG = FcmBroadcastReceiver.class.toString();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "------------> onReceive() FcmBroadcastReceiver");

        RemoteMessage remoteMessage = new RemoteMessage(intent.getExtras());

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "-----------> remoteMessage: " + remoteMessage.getNotification().getTitle());
        } else {
            Log.e(TAG, "-----------> remoteMessage.getNotification() is null !");
        }

        if (context != null) {
            FcmService.onBroadcastMessageReceived(remoteMessage, context);
        }

        // Stops lower-priority receivers of this ordered broadcast from also getting the message,
        // so it is handled only here.
        abortBroadcast();
    }

}
