/*
 * Checks the launcher start-up screen. On a first start it shows the loading text. Once the
 * backend answers, it leaves the database with four exchange markets that have coins, currency
 * rates, the config entry and a stored token matching the preferences, and it starts the welcome
 * screen. When the backend does not answer, the screen must stay open on the error toast, with no
 * token and no next screen. The second test redirects the backend URL through a system property,
 * rebuilds the Retrofit client, and restores the property in finally.
 */
package com.sellalin.elegant.coinalarm.UI;

import static com.sellalin.elegant.coinalarm.AppTestSupport.idleFor;
import static com.sellalin.elegant.coinalarm.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.sellalin.elegant.coinalarm.AppTestSupport;
import com.sellalin.elegant.coinalarm.Application;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.ExchangeMarketTable;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.UI.IntialScreens.WelcomeAppActivity;
import com.sellalin.elegant.coinalarm.Utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadingScreenTest {
    @Before
    public void setUp() {
        AppTestSupport.freshApp();
    }

    /**
     * The MAIN/LAUNCHER intent the system sends when the app is opened from its icon.
     */
    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(ApplicationProvider.getApplicationContext(), LoadingScreen.class);
    }

    @Test
    public void firstStartCreatesAccountSeedsExchangesAndOpensWelcome() {
        LoadingScreen screen = AppTestSupport.start(LoadingScreen.class, launcherIntent());
        assertEquals(screen.getString(R.string.app_loading), ((TextView) screen.findViewById(R.id.loadingTextView)).getText().toString());

        // Waits up to 30 s for the screen either to start its next activity or to finish, since
        // start-up depends on network calls.
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null || screen.isFinishing(), 30000);
        DatabaseController db = new DatabaseController(screen);
        // The next activity can start before the last tables are written, so the rates and config
        // rows are polled separately.
        idleUntil(() -> db.getRatesTable("EUR") != null && db.getAppConfigTable("CONFIG_ICON_VERSION") != null, 10000);

        List<ExchangeMarketTable> markets = db.getExchangeMarkets();
        // Expects four markets, each with at least one coin; an empty market fails with its name
        // in the message.
        assertEquals(4, markets.size());
        for (ExchangeMarketTable market : markets) {
            assertTrue(market.getName() + " has coins", db.countMarketCoins(market.getName()) > 0);
        }
        assertEquals(1.0842, db.getRatesTable("USD").getPrice(), 1e-9);
        // Binance lists BTCUSDT after the other USDT pairs: their BTC prices still come from it
        assertEquals(3120.5 / 64250.0, db.getCoinDetails("Binance", "ETH", "USDT").getLastPriceBtc(), 1e-9);
        assertNotNull(AppPreferences.getInstance().getAuthToken());
        // The token in the preferences must be the same one stored in the database's JWT table.
        assertEquals(AppPreferences.getInstance().getAuthToken(), db.selectJwtToken().getAccessToken());
        assertEquals(WelcomeAppActivity.class.getName(), shadowOf(screen).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noServerAnswerLeavesTheLoadingScreenWithTheError() {
        // Points the backend at a local address the test expects no answer from;
        // initRetrofitClient then rebuilds the client with that URL.
        System.setProperty(Application.BACKEND_URL_PROPERTY, "http://127.0.0.1:9");
        try {
            Application.initRetrofitClient(ApplicationProvider.getApplicationContext());
            LoadingScreen screen = AppTestSupport.start(LoadingScreen.class, launcherIntent());
            // A fixed 1.5 s idle rather than a poll, because the test checks that nothing happens.
            idleFor(1500);
            assertNull(shadowOf(screen).peekNextStartedActivity());
            assertNull(AppPreferences.getInstance().getAuthToken());
            assertTrue(!screen.isFinishing());
            assertEquals(screen.getString(R.string.err_missing_internet_connection), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores the backend URL for later tests.
            System.setProperty(Application.BACKEND_URL_PROPERTY, standins.StandIns.backend().url());
        }
    }
}
