/*
 * Turns incoming FCM messages into posted Android notifications. The service callback
 * onMessageReceived and the static onBroadcastMessageReceived, which a broadcast receiver calls,
 * both funnel into sendNotification. sendNotification reads fields from the data map, falling back
 * to the notification part only when the map is empty, and builds a notification that opens
 * LoadingScreen. It may start an alarm wake check, then posts through buildNotification. With an
 * image URL, the notification is posted at once and posted again from a network thread after the
 * image is loaded and cropped square. New tokens go to NotificationUtils.initPushToken.
 */
package com.sellalin.elegant.coinalarm.FcmService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.UI.LoadingScreen;
import com.sellalin.elegant.coinalarm.UpdateTasks.AlarmsCheck;
import com.sellalin.elegant.coinalarm.Utils.AppExecutors;
import com.sellalin.elegant.coinalarm.Utils.NotificationUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public class FcmService extends FirebaseMessagingService {

    /**
     * Every notification uses this one id, so buildNotification's notify(tag, id) tells them apart
     * by tag alone: a later post with the same tag replaces the earlier one.
     */
    public static final int NOTIFICATION_ID = 1;

    private static final String TAG = FcmService.class.toString();

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "---------> New token: " + token);
        // Token handling is left entirely to NotificationUtils; this service only forwards the new
        // token.
        NotificationUtils.initPushToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "---------> onMessageReceived()");

        // The service instance itself serves as the Context here, while the broadcast path
        // supplies the receiver's context.
        sendNotification(remoteMessage, this);

    }

    public static void onBroadcastMessageReceived(RemoteMessage remoteMessage, Context context) {
        Log.d(TAG, "----------------> onBroadcastMessageReceived() FcmService");

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Adds a breadcrumb to Crashlytics' log, which is attached to later crash reports.
        crashlytics.log("4 ) " + TAG + ": onMessageReceived");

        sendNotification(remoteMessage, context);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private static void sendNotification(RemoteMessage payload, Context context) {

        Log.d(TAG, "--------------> sendNotification() FcmService");

        // The same channel id is used by the builder and by buildNotification when it creates the
        // channel on Android O and later.
        String channel = context.getString(R.string.default_notification_channel_id);
        Log.d(TAG, "--------------> ... sending notification ...");

        Map<String, String> notificationDataMap = payload.getData();

        // CLEAR_TOP with SINGLE_TOP reuses an existing LoadingScreen at the top of its task,
        // delivering the intent to it instead of stacking a new copy.
        Intent mainIntent = new Intent(context, LoadingScreen.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // ACTION_MAIN with CATEGORY_LAUNCHER makes the intent look like a launcher start of the
        // app.
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        if (notificationDataMap != null && !notificationDataMap.isEmpty()) {

            Log.d(TAG, "----------> foreach data:");
            for (Map.Entry<String, String> me : notificationDataMap.entrySet()) {
                Log.d(TAG, "----------> key = " + me.getKey() + " | value = " + me.getValue());
                // Every data pair is copied as a string extra, so LoadingScreen receives the whole
                // payload.
                mainIntent.putExtra(me.getKey(), me.getValue());
            }

            if (notificationDataMap.containsKey("uri")) {
                // A "uri" entry is also set as the intent's data, in addition to being an extra.
                mainIntent.setData(Uri.parse(notificationDataMap.get("uri")));
            }
        } else {
            Log.e(TAG, "----------> data is empty !");
        }

        // The message id gives each message its own request code, so FLAG_UPDATE_CURRENT never swaps
        // a newer message's extras into an older notification's PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, String.valueOf(payload.getMessageId()).hashCode(), mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // These defaults survive only when the data map is empty; in the data branch a missing key
        // turns the field into null.
        String title = "";
        String text = "";
        String coinName = "";
        String exchangeName = "";

        String pairId = "";
        String alertTitle = "";
        String isPriceIncrease = "";
        boolean isWakeToActivate = false;
        String price = "";
        String priceSymbol = "";
        String updateDate = "";

        // Both are assigned in every branch below, so they have no default.
        String imageUrl;
        String notificationGroup;

        RemoteMessage.Notification notification = payload.getNotification();
        // -1 marks "no count given"; it is raised to 1 before use.
        int notificationCount = -1;

        // A non-empty data map always wins: the notification part's title, body and image are then
        // ignored even if present.
        if (!notificationDataMap.isEmpty()) {
            Log.e(TAG, "---------> payload.notification is null !");

            Log.d(TAG, "----------> notificationDataMap.size = " + notificationDataMap.size());

            title = notificationDataMap.get("title");
            text = notificationDataMap.get("body");
            notificationGroup = notificationDataMap.get("tag");
            imageUrl = notificationDataMap.get("image");
            coinName = notificationDataMap.get("coin_symbol");

            pairId = notificationDataMap.get("pair_symbol");
            exchangeName = notificationDataMap.get("screen_name");
            alertTitle = notificationDataMap.get("alert_title");
            isPriceIncrease = notificationDataMap.get("is_price_increase");

            String wakeToActivateStr = notificationDataMap.get("is_wake_alarm");
            if (wakeToActivateStr != null) {
                // Boolean.parseBoolean gives true only for "true" in any letter case; any other
                // value, such as "1" or "yes", leaves the wake alarm off.
                isWakeToActivate = Boolean.parseBoolean(wakeToActivateStr);
            }

            price = notificationDataMap.get("current_price");
            priceSymbol = notificationDataMap.get("price_symbol");
            updateDate = notificationDataMap.get("update_date");

            String notifCount = notificationDataMap.get("badge");

            if (notifCount != null && !TextUtils.isEmpty(notifCount)) {
                // A non-numeric badge value throws NumberFormatException, which propagates out of
                // sendNotification before anything is posted.
                notificationCount = Integer.parseInt(notifCount);
            }

            String notificationCountWindows = notificationDataMap.get("notification_count");

            if (notificationCountWindows != null && !TextUtils.isEmpty(notificationCountWindows)) {
                // Checked after "badge", so it overrides it: badge "3" with notification_count "5"
                // gives 5.
                notificationCount = Integer.parseInt(notificationCountWindows);
            }

            Log.d(TAG, "--------> notificationDataMap.get(imageUrl) = " + notificationDataMap.get("imageUrl") );

        } else {
            // Reached only when the data map is empty; the notification part supplies title, body,
            // tag, image and count.
            if (notification != null) {
                Log.d(TAG, "----------> payload.notification is not null !");

                title = notification.getTitle();
                text = notification.getBody();
                notificationGroup = notification.getTag();
                Log.d(TAG, "--------> notification.getImageUrl() = " + notification.getImageUrl());

                if (notification.getImageUrl() != null) {
                    imageUrl = notification.getImageUrl().toString();
                } else {
                    imageUrl = "";
                }

                if (notification.getNotificationCount() != null) {
                    notificationCount = notification.getNotificationCount();
                }
            } else {
                // With neither data nor a notification part, title and text stay empty and the
                // group becomes "default".
                imageUrl = "";
                notificationGroup = "default";
            }
        }

        Log.d(TAG, "-----------> alertTitle = " + alertTitle);
        Log.d(TAG, "-----------> coinSymbol = " + coinName + " | exchangeName = " + exchangeName);
        Log.d(TAG, "-----------> currentPrice = " + price + " | priceSymbol = " + priceSymbol + " | updateDate = " + updateDate);
        Log.d(TAG, "-----------> isPriceIncrease = " + isPriceIncrease + " | isWakeAlarm = " + isWakeToActivate);
        Log.d(TAG, "-----------> title = " + title + " | body = " + text);
        Log.d(TAG, "------------> notifCount = " + notificationCount);

        // The default notification sound is set on the builder and is also reused for the channel
        // in buildNotification.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channel)
                        .setSmallIcon(R.drawable.ic_push)
                        .setColor(context.getResources().getColor(R.color.push_bg))
                        .setColorized(true)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(contentIntent);

        // Sequent push in group notification
        if (!TextUtils.isEmpty(notificationGroup)) {
            // The group string is also passed as the notify tag in buildNotification. Messages
            // with the same group therefore replace one another, while a null group posts
            // untagged.
            notificationBuilder.setGroup(notificationGroup);
        }

        // Counts below 1, including the -1 "not given" marker and 0, become 1. A message without a
        // badge therefore shows number 1.
        if (notificationCount < 1) {
            notificationCount = 1;
        }
        notificationBuilder.setNumber(notificationCount);
        Log.d(TAG, "------------> notifCount (after reinitilize) = " + notificationCount);

        if (isWakeToActivate) {

            // The wake check starts before anything is posted and receives the raw strings, which
            // may be null when their keys were absent.
            AlarmsCheck.startAlarmWakeTest(context,
                    alertTitle,
                    coinName,
                    pairId,
                    exchangeName,
                    isPriceIncrease,
                    price,
                    priceSymbol,
                    updateDate);
        }

        if (!TextUtils.isEmpty(imageUrl)) {

            // The first post has no image, so the notification appears immediately while the image
            // loads in the background.
            buildNotification(
                    notificationBuilder,
                    context,
                    channel,
                    notificationDataMap,
                    defaultSoundUri,
                    payload,
                    notificationGroup,
                    true);
            // the repost below only updates the notification: no second sound or vibration
            notificationBuilder.setOnlyAlertOnce(true);

            try {
                // Only the URI syntax is checked here; a malformed string jumps to the
                // URISyntaxException handler, which reposts the notification as it stands.
                URI iconPathUrl = new URI(imageUrl);

                Log.d(TAG, "------------> largeIconPath =" + iconPathUrl);
                Log.d(TAG, "--------------> iconPathUrl =" + iconPathUrl);

                // Picasso's get() loads synchronously and may not run on the main thread, so
                // loading happens on the network executor. sendNotification returns before this
                // finishes, and the builder is then used only by this task.
                AppExecutors.getInstanse().getNetworkIO().execute(() -> {
                    try {
                        Bitmap bitmap = Picasso.get()
                                .load(Uri.parse(iconPathUrl.toString()))
                                .get();

                        if (bitmap != null) {
                            // Center-crops to a square using the shorter side. For a 400x200
                            // image, x = round(200 - 100) = 100, giving a 200x200 square from x
                            // 100 to 300.
                            if (bitmap.getWidth() > bitmap.getHeight()) {
                                Bitmap source = Bitmap.createBitmap(
                                        bitmap,
                                        Math.round(bitmap.getWidth() * 0.5f - bitmap.getHeight() * 0.5f),
                                        0,
                                        bitmap.getHeight(),
                                        bitmap.getHeight());

                                notificationBuilder.setLargeIcon(source);
                            } else {
                                // For portrait or square images the crop moves down instead. For
                                // 200x300, y = round(150 - 100) = 50, giving 200x200; for a square
                                // image, y is 0.
                                Bitmap source = Bitmap.createBitmap(
                                        bitmap,
                                        0,
                                        Math.round(bitmap.getHeight() * 0.5f - bitmap.getWidth() * 0.5f),
                                        bitmap.getWidth(),
                                        bitmap.getWidth());

                                notificationBuilder.setLargeIcon(source);
                            }

                            Log.d(TAG, "-----------> bitmap (source) width = " + bitmap.getWidth() + " | height = " + bitmap.getHeight());
                        }

                        // построить уведомление со стилем
                        Log.d(TAG, "------------> notificationBuilder.setStyle()");
                        // Any earlier style is replaced with a BigTextStyle whose expanded text is
                        // empty before the second post.
                        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(""));

                        // Reposts with the same tag and id, so the first post is updated in place
                        // to show the large icon.
                        buildNotification(
                                notificationBuilder,
                                context,
                                channel,
                                notificationDataMap,
                                defaultSoundUri,
                                payload,
                                notificationGroup,
                                true);

                    } catch (Exception exception) {
                        // Any failure during loading or cropping still reposts, with the builder
                        // as it stands: it has no large icon unless setLargeIcon already ran.
                        Log.e(TAG, "--------------> sendNotification().exception #1 = " + exception.getMessage());
                        exception.printStackTrace();

                        // построить уведомление с дефолтным стилем
                        buildNotification(
                                notificationBuilder,
                                context,
                                channel,
                                notificationDataMap,
                                defaultSoundUri,
                                payload,
                                notificationGroup,
                                true);
                    }
                });

            } catch (URISyntaxException exception) {
                exception.printStackTrace();
                Log.e(TAG, "--------------> sendNotification().exception #2 = " + exception.getMessage());

                // построить уведомление с дефолтным стилем
                buildNotification(
                        notificationBuilder,
                        context,
                        channel,
                        notificationDataMap,
                        defaultSoundUri,
                        payload,
                        notificationGroup,
                        true);
            }
        } else {
            Log.e(TAG, "----------------> notification.getIcon() is null !");

            // Without an image, this is the only post.
            buildNotification(
                    notificationBuilder,
                    context,
                    channel,
                    notificationDataMap,
                    defaultSoundUri,
                    payload,
                    notificationGroup,
                    true);
        }
    }

    /**
     * Builds the Notification from the builder, makes sure the channel exists on Android O and
     * later, and posts it under notificationTag with NOTIFICATION_ID. Calling it again with the
     * same tag updates the shown notification, which the image path relies on.
     */
    private static void buildNotification(
            NotificationCompat.Builder notificationBuilder,
            Context context,
            String channel,
            Map<String, String> data,
            Uri soundUri,
            RemoteMessage remoteMessage,
            String notificationTag,
            boolean isMessageTag) {

        String messageId = remoteMessage.getMessageId();
        Log.d(TAG, "------------> notifTag = " + notificationTag);
        Log.d(TAG, "------------------> buildNotification() messageId = " + messageId);

        // The Notification is a snapshot: builder changes made after this call affect only later
        // posts.
        Notification androidNotification = notificationBuilder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Without a NotificationManager, nothing is posted and no error is logged.
        if (notificationManager != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // USAGE_ALARM routes the channel's sound through the alarm audio stream rather
                    // than the notification stream.
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build();

                    NotificationChannel notificationChannel = new NotificationChannel(
                            channel,
                            "Notifications",
                            NotificationManager.IMPORTANCE_HIGH);

                    notificationChannel.setShowBadge(true);
                    notificationChannel.setSound(soundUri, audioAttributes);

                    // Android keeps a channel's sound and importance from its first creation.
                    // Repeating this call with the same id does not change those settings, even if
                    // the values here are edited later.
                    notificationManager.createNotificationChannel(notificationChannel);

                }
                // A repost with the same tag replaces the notification already shown under
                // NOTIFICATION_ID instead of adding another.
                notificationManager.notify(notificationTag, NOTIFICATION_ID, androidNotification);
            } catch (Exception exception) {
                // Failures are only logged, so neither sendNotification nor the network executor
                // task sees an exception from posting.
                Log.e(TAG, "---------> buildNotification exception = " + exception.getMessage());
            }
        }
    }

}
