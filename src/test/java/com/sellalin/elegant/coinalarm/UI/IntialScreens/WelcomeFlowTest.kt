/*
 * Walks the three welcome screens in order and checks the end state. Next on the welcome screen
 * starts the push screen, Skip starts the market picker, and Start on the picker saves the ticked
 * markets, marks the welcome screens as shown and starts the main coins screen. Each screen is run
 * through tap, which reads the intent the screen started and closes its scenario. That intent is
 * then used to launch the following screen. setUp initialises the exchange markets, which the
 * picker lists and the assertions read back.
 */
package com.sellalin.elegant.coinalarm.UI.IntialScreens

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sellalin.elegant.coinalarm.AppTestSupport
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController
import com.sellalin.elegant.coinalarm.UI.MainCoinsActivity
import com.sellalin.elegant.coinalarm.Utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeFlowTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var db: DatabaseController

    @Before
    fun setUp() {
        AppTestSupport.freshApp()
        // Initialises the markets after the reset, so the picker has them to list.
        db = DatabaseController(ApplicationProvider.getApplicationContext())
        db.initExchangeMarkets()
    }

    /** Ticks or unticks a market in the scrolling list. */
    private fun toggle(name: String) {
        // Scrolls the scrollable container to the item first, so the row is on screen before the
        // click.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(name))
        compose.onNodeWithText(name).performClick()
    }

    /** Runs the screen, taps the text, and returns what the screen started. */
    private fun <A : Activity> tap(scenario: ActivityScenario<A>, text: String): Intent? {
        compose.onNodeWithText(text).performClick()
        // Lets the click's effects run before the started activity is read.
        compose.waitForIdle()
        var started: Intent? = null
        // The intent is read inside onActivity from the live activity's shadow, and the scenario
        // is closed before the next screen is launched.
        scenario.onActivity { started = shadowOf(it).nextStartedActivity }
        scenario.close()
        return started
    }

    @Test
    fun nextSkipUntickAndStartSaveTheMarketsAndOpenTheMainScreen() {
        // Each step launches the next screen from the intent the previous one started, so any
        // extras it carries are kept.
        val push = tap(ActivityScenario.launch(WelcomeAppActivity::class.java), "Next")!!
        assertEquals(WelcomePushActivity::class.java.name, push.component!!.className)
        val select = tap(ActivityScenario.launch<WelcomePushActivity>(push), "Skip")!!
        assertEquals(WelcomeSelectMarketsActivity::class.java.name, select.component!!.className)

        val scenario = ActivityScenario.launch<WelcomeSelectMarketsActivity>(select)
        // One toggle unticks Poloniex; the other three stay ticked, as asserted below.
        toggle("Poloniex")
        val main = tap(scenario, "Start")!!

        assertEquals(MainCoinsActivity::class.java.name, main.component!!.className)
        val checked = db.exchangesCheckedList
        assertFalse(checked["Poloniex"]!!)
        assertTrue(checked["Binance"]!! && checked["Kucoin"]!! && checked["Bitfinex"]!!)
        assertTrue(AppPreferences.getInstance().isWelcomeScreensShowed)
    }

    @Test
    fun startIsDisabledWithNothingTicked() {
        ActivityScenario.launch(WelcomeSelectMarketsActivity::class.java)
        // Toggling all four from their default ticked state leaves none ticked.
        for (name in listOf("Binance", "Bitfinex", "Kucoin", "Poloniex")) {
            toggle(name)
        }
        compose.onNodeWithText("Start").assertIsNotEnabled()
    }
}
