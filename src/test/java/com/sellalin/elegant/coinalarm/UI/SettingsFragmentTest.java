/*
 * Tests the settings screen reached from the main screen's drawer: choosing exchanges, base
 * currency, night theme and an alarm sound, then saving, and refusing an empty update interval.
 * setUp launches MainCoinsActivity and opens settings through the navigation menu, and tearDown
 * closes the scenario. The night-mode click recreates the activity, so views are fetched through
 * activity(), which returns the current instance from the scenario. Settings is reopened if the
 * recreated screen shows the coins list. Saved values are read back from the database, the
 * preferences and the settings.json file in the app's files directory.
 */
package com.sellalin.elegant.coinalarm.UI;

import static com.sellalin.elegant.coinalarm.AppTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.test.core.app.ActivityScenario;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.sellalin.elegant.coinalarm.AppTestSupport;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Settings.SoundsExpandAdapter;
import com.sellalin.elegant.coinalarm.Utils.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** Job 8: settings, opened from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private DatabaseController db;
    private ActivityScenario<MainCoinsActivity> scenario;

    @Before
    public void setUp() {
        AppTestSupport.freshApp();
        db = AppTestSupport.seedMarkets();
        scenario = ActivityScenario.launch(MainCoinsActivity.class);
        openSettings();
    }

    @After
    public void tearDown() {
        scenario.close();
    }

    private void openSettings() {
        // Idles before and after the menu action, so the screen is ready first and the fragment is
        // shown after.
        idleFor(500);
        scenario.onActivity(a -> ((NavigationView) a.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.action_settings, 0));
        idleFor(500);
    }

    private Activity activity() {
        AtomicReference<Activity> current = new AtomicReference<>();
        // onActivity hands over the live activity, and the reference carries it out of the
        // callback.
        scenario.onActivity(current::set);
        return current.get();
    }

    /** Opens the list and clicks the row whose option has this text. */
    private void choose(int listId, String option) {
        // Only group 0 is searched, so an option under any other group counts as not offered.
        ExpandableListView list = activity().findViewById(listId);
        list.expandGroup(0);
        idleFor(200);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            if (option.equals(adapter.getChild(0, i))) {
                // Builds a row view from the adapter, then calls the adapter's own child-click
                // listener; the adapter must implement OnChildClickListener for the cast to
                // succeed.
                View row = adapter.getChildView(0, i, false, null, list);
                ((ExpandableListView.OnChildClickListener) adapter).onChildClick(list, row, 0, i, i);
                return;
            }
        }
        throw new AssertionError(option + " not offered");
    }

    @Test
    public void savesExchangesCurrencyThemeAndSound() throws Exception {
        // Night mode is toggled first, so the choices below are made on the recreated screen.
        activity().findViewById(R.id.night_layout).performClick();
        // the night mode recreates the main screen, which opens on the coins list
        idleFor(500);
        // A missing save button means the recreated screen shows the coins list, so settings is
        // opened again.
        if (activity().findViewById(R.id.saveButton) == null) {
            openSettings();
        }
        // Choosing Poloniex once must leave it unticked after saving.
        choose(R.id.exchangesCheckExpandList, "Poloniex");
        choose(R.id.baseCurrencyExpandList, "EUR");
        ExpandableListView sounds = activity().findViewById(R.id.soundsExpandListView);
        sounds.expandGroup(0);
        idleFor(300);
        // Only the child rows currently laid out in the expanded list are searched for the sound's
        // radio button.
        for (int i = 0; i < sounds.getChildCount(); i++) {
            View radio = sounds.getChildAt(i).findViewById(R.id.soundRadioButton);
            if (radio != null && "Appregio".contentEquals(((android.widget.TextView) radio).getText())) {
                radio.performClick();
                // the preview plays the sound
                sounds.getChildAt(i).findViewById(R.id.playSoundImageView).performClick();
                // The adapter's private mp field is read by reflection to check that the preview
                // player started.
                java.lang.reflect.Field player = SoundsExpandAdapter.class.getDeclaredField("mp");
                player.setAccessible(true);
                assertTrue(((android.media.MediaPlayer) player.get(sounds.getExpandableListAdapter())).isPlaying());
            }
        }
        activity().findViewById(R.id.saveButton).performClick();
        idleFor(800);

        assertEquals(activity().getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
        assertFalse(db.getExchangesCheckedList().get("Poloniex"));
        // Checks the theme mode stored after the night toggle, and then, from settings.json, the
        // currency and sound index written on save.
        assertEquals(2, AppPreferences.getInstance().getAppThemeMode());
        JSONObject settings = new JSONObject(new String(Files.readAllBytes(
                new File(activity().getFilesDir(), "settings.json").toPath())));
        assertEquals("EUR", settings.getString("base_currency_symbol"));
        assertEquals(2, settings.getInt("alarm_sound_index"));
        // the tabs are rebuilt from the database at the next pair change, search or sort
        activity().findViewById(R.id.usdt_button).performClick();
        idleFor(300);
        // Still three tabs after the rebuild, with Poloniex now unticked.
        TabLayout tabs = activity().findViewById(R.id.tab_layout);
        assertNotNull(tabs);
        assertEquals(3, tabs.getTabCount());
    }

    @Test
    public void anEmptyIntervalIsRefused() {
        ((EditText) activity().findViewById(R.id.updateIntervalText)).setText("");
        // The empty interval must be refused with a toast, and the settings screen with its save
        // button stays shown.
        activity().findViewById(R.id.saveButton).performClick();
        idleFor(300);
        assertEquals(activity().getString(R.string.empty_update_interval_field), ShadowToast.getTextOfLatestToast());
        assertTrue(activity().findViewById(R.id.saveButton).isShown());
    }
}
