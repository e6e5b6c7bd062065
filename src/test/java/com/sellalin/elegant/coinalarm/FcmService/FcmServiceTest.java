/*
 * Robolectric tests of FcmService's handling of a fired-alarm push. setUp builds the seeded app
 * state, push assembles the data payload, and deliver hands it to a newly created service and runs
 * the main looper. The tests then read the posted notification's content intent and any activity
 * started from the app. The wake test follows the chain of intents by hand: loading screen, main
 * screen, wake screen with its sound, then back to the loading screen.
 */
package com.sellalin.elegant.coinalarm.FcmService;

import static com.sellalin.elegant.coinalarm.AppTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.sellalin.elegant.coinalarm.AppTestSupport;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.UI.AlarmWakeActivity;
import com.sellalin.elegant.coinalarm.UI.LoadingScreen;
import com.sellalin.elegant.coinalarm.UI.MainCoinsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** Job 10: a fired alarm arriving as a push. */
@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {
    /**
     * Application context, used to reach the notification manager and the activities started from
     * it.
     */
    private Application app;

    @Before
    public void setUp() {
        // freshApp must run first: it clears the static database and client that seedMarkets then
        // fills with exchanges, rates and an account.
        AppTestSupport.freshApp();
        AppTestSupport.seedMarkets();
        app = ApplicationProvider.getApplicationContext();
    }

    /** What the push service delivers for a fired alarm. */
    private static RemoteMessage push(boolean wake) {
        return push(wake, "m1", "ETH");
    }

    private static RemoteMessage push(boolean wake, String messageId, String coin) {
        Bundle data = new Bundle();
        // RemoteMessage takes its message id from this key; the second test sends m2 for its
        // second push.
        data.putString("google.message_id", messageId);
        data.putString("title", coin + " alarm");
        data.putString("body", coin + " rose above 0.05 BTC");
        // The tag is the coin, and the second test finds the ETH notification by this tag together
        // with NOTIFICATION_ID.
        data.putString("tag", coin);
        data.putString("coin_symbol", coin);
        data.putString("pair_symbol", "BTC");
        data.putString("screen_name", "Binance");
        data.putString("alert_title", "ETH/BTC");
        data.putString("is_price_increase", "true");
        // Every value is a string, as in an FCM data payload, so the flag travels as "true" or
        // "false".
        data.putString("is_wake_alarm", String.valueOf(wake));
        data.putString("current_price", "0.0512");
        data.putString("price_symbol", "BTC");
        data.putString("update_date", "2026-12-17T10:15:00");
        return new RemoteMessage(data);
    }

    private void deliver(RemoteMessage message) {
        // A new service per delivery, created before onMessageReceived as Android would;
        // idleFor(300) then runs what the service posted to the main looper.
        Robolectric.buildService(FcmService.class).create().get().onMessageReceived(message);
        idleFor(300);
    }

    private Intent postedNotificationIntent() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification is expected; the shadow unwraps the Intent saved in its
        // PendingIntent.
        assertEquals(1, posted.size());
        return shadowOf(posted.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void aWakeAlarmPostsTheNotificationAndOpensTheWakeScreenWithItsSound() throws Exception {
        deliver(push(true));
        Intent tap = postedNotificationIntent();
        // The tap goes to LoadingScreen rather than straight to the coin, carrying the coin in its
        // extras.
        assertEquals(LoadingScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("ETH", tap.getStringExtra("coin_symbol"));
        // the tap leads through the loading screen to the coin, flagged as a wake alarm
        LoadingScreen loading = AppTestSupport.start(LoadingScreen.class, tap);
        // The next activity is not started at once, so the looper runs until one is queued, for up
        // to 10 s.
        AppTestSupport.idleUntil(() -> shadowOf(loading).peekNextStartedActivity() != null, 10000);
        Intent main = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainCoinsActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Binance", main.getStringExtra("screen_name"));
        assertTrue(main.getBooleanExtra("is_wake_alarm", false));

        // The wake screen is expected on the application's queue of started activities, not the
        // loading screen's.
        Intent wake = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmWakeActivity.class.getName(), wake.getComponent().getClassName());
        AlarmWakeActivity screen = AppTestSupport.start(AlarmWakeActivity.class, wake);
        assertEquals("ETH", ((TextView) screen.findViewById(R.id.coinTitleTextView)).getText().toString());
        assertEquals("0.0512 BTC", ((TextView) screen.findViewById(R.id.coinPriceTextView)).getText().toString());
        assertEquals(screen.getString(R.string.price_is_up), ((TextView) screen.findViewById(R.id.messageTextView)).getText().toString());
        // mediaPlayer is private, so reflection reads it to confirm the sound plays; freshApp
        // makes each sound file report one second of audio.
        Field player = AlarmWakeActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(screen)).isPlaying());

        // The click handler is called directly, with no View.
        screen.returnToAppClicked(null);
        Intent toApp = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoadingScreen.class.getName(), toApp.getComponent().getClassName());
        assertEquals("ETH", toApp.getStringExtra("coin_symbol"));
        assertEquals("Binance", toApp.getStringExtra("screen_name"));
        // Leaving the wake screen reopens the loading screen with the coin and exchange, and
        // finishes the wake screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPlainPushOnlyPostsTheNotificationAndEachOpensItsOwnCoin() {
        deliver(push(false));
        postedNotificationIntent();
        // A push that is not a wake alarm starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        deliver(push(false, "m2", "LTC"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Finding the ETH notification after the LTC push shows the second did not replace the
        // first: Android keys notifications by tag and id, and the tags differ.
        Notification first = shadowOf(manager).getNotification("ETH", FcmService.NOTIFICATION_ID);
        assertEquals("ETH", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("coin_symbol"));
    }
}
