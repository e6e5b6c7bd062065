/*
 * Drives the Compose alarm editor against a freshly reset app with seeded markets, checking both
 * the local alarm table and the backend's alert list after each action. Each test launches the
 * activity, either through editor or from a hand-built intent, and acts on Compose nodes. It then
 * polls with waitFor, because saving, loading and deleting finish asynchronously. The language
 * preference is switched to Russian inside try blocks and set back to English, with the language
 * re-initialised, in finally, so later tests run in English even when an assert fails.
 */
package com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sellalin.elegant.coinalarm.AlarmsData.AlarmsDataProviderSQLite
import com.sellalin.elegant.coinalarm.AppTestSupport
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.AlarmTable
import com.sellalin.elegant.coinalarm.Settings.SettingsModel
import com.sellalin.elegant.coinalarm.Utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standins.StandIns

/** Jobs 5 and 6: creating, editing and deleting an alarm in the Compose editor. */
@RunWith(RobolectricTestRunner::class)
class CreateAlarmComposeActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Reads the same database the activity writes to; it is created in setUp after the reset, so
     * it sees only this test's alarms.
     */
    private lateinit var alarms: AlarmsDataProviderSQLite

    @Before
    fun setUp() {
        // The reset runs first so that seeding and the provider below both use the reset database.
        AppTestSupport.freshApp()
        AppTestSupport.seedMarkets()
        alarms = AlarmsDataProviderSQLite(DatabaseController.getDatabase())
    }

    /**
     * With no type the editor starts empty, as for a new alarm; with a type, the alarmId extra is
     * sent too and defaults to 0.
     */
    private fun editor(type: Int? = null, alarmId: Int = 0): ActivityScenario<CreateAlarmComposeActivity> {
        val intent = Intent(ApplicationProvider.getApplicationContext(), CreateAlarmComposeActivity::class.java)
        if (type != null) intent.putExtra("alarm_screen_type", type).putExtra("alarmID", alarmId)
        return ActivityScenario.launch(intent)
    }

    /**
     * Polls for up to 10 s, letting the main looper run 50 ms between checks so background work
     * and its UI posts can progress; a timeout fails the test.
     */
    private fun waitFor(condition: () -> Boolean) {
        compose.waitUntil(10000) {
            AppTestSupport.idleFor(50)
            condition()
        }
    }

    /**
     * Assumes the high price field is the second text-input node on screen (index 1), so adding or
     * reordering inputs above it changes which field is typed into.
     */
    private fun highPrice(text: String) {
        compose.onAllNodes(hasSetTextAction())[1].performScrollTo().performTextReplacement(text)
    }

    /**
     * Scrolls first because the save button can lie below the visible part of the editor.
     */
    private fun save() = compose.onNodeWithText("Сохранить").performScrollTo().performClick()

    @Test
    fun createEditAndDeleteReachBothTheServerAndTheLocalTable() {
        // Picks Binance, then the first node containing ETH/BTC; onFirst is needed because the
        // pair text can appear in more than one node.
        val create = editor()
        compose.onNodeWithText("Exchanges", substring = true).performClick()
        compose.onNodeWithText("Binance").performClick()
        compose.onNodeWithText("Available coins", substring = true).performClick()
        compose.onAllNodesWithText("ETH/BTC", substring = true).onFirst().performClick()
        highPrice("0.06")
        save()
        // Waiting on the local count keeps the asserts below from running before the save has
        // finished.
        waitFor { alarms.countAlarms == 1 }
        val created = alarms.allAlarms[0]
        // The backend keys alerts by the same id as the local row, so one created alarm must give
        // exactly that one key, with coin ETH.
        val server = StandIns.backend().alertsOfNewestAccount()
        assertEquals(setOf(created.id), server.keys)
        assertEquals("ETH", server[created.id]!!.get("coinSymbol").asString)
        assertEquals(0.06, created.highPriceLimit, 1e-9)
        assertTrue(created.isTrackHighPrice)
        create.close()

        // in Russian, a language with a decimal comma, the stored price is shown as the number it is
        AppPreferences.getInstance().setLangSymbol("ru")
        // The editor is launched inside try so that English is restored even if the Russian check
        // fails; the scenario is kept as edit for the change below.
        val edit = try {
            editor(161, created.id).also {
                waitFor { compose.onAllNodesWithText("ETH/BTC", substring = true).fetchSemanticsNodes().isNotEmpty() }
                // Fails if the stored 0.06 is shown in any other form, for example 0,06.
                compose.onNodeWithText("0.06").assertExists()
            }
        } finally {
            // initLanguage applies the restored preference, so the rest of this test and later
            // tests see English.
            AppPreferences.getInstance().setLangSymbol("en")
            SettingsModel.initLanguage(ApplicationProvider.getApplicationContext())
        }
        highPrice("0.07")
        save()
        waitFor { alarms.getAlarm(created.id).highPriceLimit == 0.07 }
        // Reads the same server map obtained before the edit and expects the new high limit there.
        assertEquals(0.07, server[created.id]!!.get("limitHighPrice").asDouble, 1e-9)
        edit.close()

        // Reopens the saved alarm; the delete control is found by its content description, and
        // deleting must remove both the local row and the backend alert.
        editor(161, created.id)
        waitFor { compose.onAllNodesWithText("ETH/BTC", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Delete").performClick()
        waitFor { alarms.countAlarms == 0 }
        assertTrue(server.isEmpty())
    }

    @Test
    fun saveWithoutACoinShowsTheMessage() {
        // Saving with no coin chosen must stop at a toast and leave the table empty; the asserts
        // run without waiting, so the message is expected straight after the click.
        editor()
        save()
        assertEquals("Choose a coin first", ShadowToast.getTextOfLatestToast())
        assertEquals(0, alarms.countAlarms)
    }

    @Test
    fun aPercentAlarmMadeInRussianIsStoredAsUp() {
        // Russian is set before the launch so the editor is built in Russian.
        AppPreferences.getInstance().setLangSymbol("ru")
        try {
            // The coin, pair and exchange extras preselect ETH/BTC on Binance, so no picking is
            // needed.
            val intent = Intent(ApplicationProvider.getApplicationContext(), CreateAlarmComposeActivity::class.java)
                .putExtra("alarm_screen_type", 162).putExtra("coin_symbol", "ETH")
                .putExtra("pair_symbol", "BTC").putExtra("exchange_name", "Binance")
            ActivityScenario.launch<CreateAlarmComposeActivity>(intent)
            waitFor { compose.onAllNodesWithText("ETH/BTC", substring = true).fetchSemanticsNodes().isNotEmpty() }
            // Checks that the default direction label is shown in Russian before typing.
            compose.onNodeWithText("Вверх").assertExists()
            // Assumes the percent field is the fourth text-input node (index 3).
            compose.onAllNodes(hasSetTextAction())[3].performScrollTo().performTextReplacement("5")
            save()
            waitFor { alarms.countAlarms == 1 }
            // The stored sign is ">" whichever language the label was shown in.
            assertEquals(">", alarms.allAlarms[0].percentLimitSign)
            assertTrue(alarms.allAlarms[0].isTrackPercent)
        } finally {
            AppPreferences.getInstance().setLangSymbol("en")
            SettingsModel.initLanguage(ApplicationProvider.getApplicationContext())
        }
    }
}
