/*
 * Covers the main screen's shell. On start the screen sends a launch report and a push token to
 * the backend, migrates a locally stored alarm and refreshes an overdue exchange. The test then
 * drives the search icon, drawer navigation and back handling. The drawer and the search box
 * animate, so drawFrames advances the main looper and draws the window between checks. Other tests
 * cover a fragment replace after the state is saved, and the exit dialog shown on back from the
 * coins list.
 */
package com.sellalin.elegant.coinalarm.UI;

import static com.sellalin.elegant.coinalarm.AppTestSupport.idleFor;
import static com.sellalin.elegant.coinalarm.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;
import com.sellalin.elegant.coinalarm.AlarmsData.AlarmsDataProviderSQLite;
import com.sellalin.elegant.coinalarm.AppTestSupport;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.AlarmTable;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Utils.AppConstants;
import com.sellalin.elegant.coinalarm.Utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standins.BackendStandIn;
import standins.StandIns;

/** Job 9: the main shell's drawer, back and exit, background update, push token, migration, launch report. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    private DatabaseController db;
    /**
     * Held so that the recorded launches, push tokens and alerts can be read.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() {
        AppTestSupport.freshApp();
        db = AppTestSupport.seedMarkets();
        backend = StandIns.backend();
    }

    /** The drawer slides as frames are drawn. */
    private static void drawFrames(MainCoinsActivity activity) {
        // One 400x800 bitmap is reused as the canvas for every frame.
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(400, 800, android.graphics.Bitmap.Config.ARGB_8888);
        // 20 steps of 50 ms give the animations 1 s of looper time, with a draw after each step.
        for (int i = 0; i < 20; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new android.graphics.Canvas(frame));
        }
    }

    private static String title(MainCoinsActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private static int coinCount(MainCoinsActivity activity) {
        return ((android.widget.ListView) activity.findViewById(R.id.coinsListView)).getAdapter().getCount();
    }

    @Test
    public void startReportsUpdatesMigratesAndTheDrawerNavigates() {
        // Dating Binance to 2019 makes it due, so a refresh on start shows up as a changed year.
        db.updateExchangeDate("Binance", "2019-01-01 00:00:00");
        // An alarm stored only locally; with the migrated flag cleared, start-up must send it,
        // leaving one alert on the backend.
        AlarmTable old = new AlarmTable("ETH", "BTC", "Binance", "0.06", "", "", "UP", "24h", false);
        old.setTitle("ETH/BTC");
        new AlarmsDataProviderSQLite(DatabaseController.getDatabase()).insertAlarm(old);
        AppPreferences.getInstance().setIsAlertsMigrated(false);
        // Counts the launches before the start, so a new report is detected even when earlier ones
        // exist.
        int launchesBefore = backend.launches.size();

        MainCoinsActivity activity = AppTestSupport.start(MainCoinsActivity.class);
        String deviceId = AppConstants.getDeviceId();
        // All four start-up effects are polled together for up to 15 s, since they can finish in
        // any order.
        idleUntil(() -> backend.pushTokens.containsKey(deviceId) && backend.launches.size() > launchesBefore
                && AppPreferences.getInstance().getIsAlertsMigrated()
                && !db.getMarketDetails("Binance").getUpdateDateUTC().toString("yyyy").equals("2019"), 15000);
        // The newest launch report must carry this device's id.
        assertEquals(deviceId, backend.launches.get(backend.launches.size() - 1).get("deviceId"));
        assertEquals(1, backend.alertsOfNewestAccount().size());

        // the search icon shows the box, typing narrows the coins, a second tap hides it and clears the filter
        android.widget.EditText search = activity.findViewById(R.id.searchEditText);
        // The full count is kept so the test can check that closing the search restores it.
        int all = coinCount(activity);
        activity.findViewById(R.id.search_option_icon).performClick();
        drawFrames(activity);
        // A positive height checks that the box has expanded, not merely become visible.
        assertTrue(search.isShown() && search.getHeight() > 0);
        search.setText("DOG");
        idleFor(300);
        assertEquals(1, coinCount(activity));
        activity.findViewById(R.id.search_option_icon).performClick();
        drawFrames(activity);
        // Hiding the box must also clear the text, which the restored count below relies on.
        assertTrue(!search.isShown() && search.getText().length() == 0);
        assertEquals(all, coinCount(activity));

        activity.findViewById(R.id.menu_option_icon).performClick();
        drawFrames(activity);
        // The drawer opens from the end edge.
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Menu actions are invoked directly rather than by tapping drawer rows; each one's screen
        // is recognised by a view of its own being present.
        navigation.getMenu().performIdentifierAction(R.id.action_myalarms, 0);
        idleFor(500);
        assertNotNull(activity.findViewById(R.id.alarmsListView));
        assertEquals(activity.getString(R.string.notifications), title(activity));
        navigation.getMenu().performIdentifierAction(R.id.action_settings, 0);
        idleFor(500);
        assertNotNull(activity.findViewById(R.id.saveButton));

        // back from another screen returns to the coins list
        navigation.getMenu().performIdentifierAction(R.id.action_myalarms, 0);
        // Drawing frames lets the drawer finish closing after the menu choice.
        drawFrames(activity);
        assertTrue(!((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));
        // Back from the alarms screen must return to the full coins list rather than show the exit
        // dialog.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idleFor(500);
        assertEquals(activity.getString(R.string.coin_alarm), title(activity));
        assertTrue(activity.findViewById(R.id.coinsListView).isShown());
        assertEquals(all, coinCount(activity));
    }

    @Test
    public void aScreenChangeAfterTheStateIsSavedDoesNotCrash() {
        org.robolectric.android.controller.ActivityController<MainCoinsActivity> controller =
                Robolectric.buildActivity(MainCoinsActivity.class).setup();
        idleFor(500);
        // Pauses, saves state and stops, so the fragment replace below happens after the state is
        // saved; the test passes if nothing throws.
        controller.pause().saveInstanceState(new android.os.Bundle()).stop();
        com.sellalin.elegant.coinalarm.Utils.ActivityUtils.replaceFragment(controller.get().getSupportFragmentManager(),
                R.id.content, new SettingsFragment(), null);
        idleFor(300);
        controller.destroy();
    }

    @Test
    public void backOnTheListAsksBeforeExit() {
        MainCoinsActivity activity = AppTestSupport.start(MainCoinsActivity.class);
        idleFor(500);
        // Back on the coins list must open a dialog, and its positive button finishes the
        // activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idleFor(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(300);
        assertTrue(activity.isFinishing());
    }
}
