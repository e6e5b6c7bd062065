/*
 * Exercises the main coins screen with the seeded markets minus Poloniex: the pair tabs, the coin
 * list's sort and search, and a coin's detail with its chart, favourite toggle and alarm button.
 * setUp unticks Poloniex before starting the activity, so the list is built from the ticked
 * exchanges only. The helpers read the list through its adapter, whose items are CoinTable rows.
 * The last test also opens coins with screen_name, coin and pair extras, and changes the base
 * currency inside try, restoring USD in finally.
 */
package com.sellalin.elegant.coinalarm.UI;

import static com.sellalin.elegant.coinalarm.AppTestSupport.idleFor;
import static com.sellalin.elegant.coinalarm.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jjoe64.graphview.GraphView;
import com.sellalin.elegant.coinalarm.AppTestSupport;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinTable;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose.CreateAlarmComposeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Jobs 3 and 4: browsing the coins of the ticked exchanges, and a coin's detail. */
@RunWith(RobolectricTestRunner.class)
public class MainCoinsActivityTest {
    private DatabaseController db;
    private MainCoinsActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.freshApp();
        db = AppTestSupport.seedMarkets();
        // Only Poloniex is put in the map; the tests rely on the other exchanges staying ticked.
        HashMap<String, Boolean> ticks = new HashMap<>();
        ticks.put("Poloniex", false);
        db.saveExchangesCheckList(ticks);
        activity = AppTestSupport.start(MainCoinsActivity.class);
        // Gives the activity time to load the list before each test reads it.
        idleFor(1000);
    }

    private ListView list() {
        return activity.findViewById(R.id.coinsListView);
    }

    /**
     * Each item is read from the current adapter, so the result matches the list after the last
     * sort or filter.
     */
    private List<String> symbols() {
        List<String> symbols = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            symbols.add(((CoinTable) list().getAdapter().getItem(i)).getSymbol());
        }
        return symbols;
    }

    @Test
    public void tabsListSortAndSearchTheCoins() {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        // BTC pair first: every coin but BTC itself
        assertEquals(7, list().getAdapter().getCount());

        // The sort header is tapped twice. The test does not assume which direction comes first,
        // so the asserts below accept ascending then descending or the reverse, and they require
        // the two orders to differ.
        activity.findViewById(R.id.symbolLinearLayout).performClick();
        idleFor(300);
        List<String> first = symbols();
        activity.findViewById(R.id.symbolLinearLayout).performClick();
        idleFor(300);
        List<String> second = symbols();
        List<String> sorted = new ArrayList<>(first);
        // sort(null) uses natural String order.
        sorted.sort(null);
        assertTrue(first.equals(sorted) || second.equals(sorted));
        java.util.Collections.reverse(sorted);
        assertTrue(first.equals(sorted) || second.equals(sorted));
        assertFalse(first.equals(second));

        ((EditText) activity.findViewById(R.id.searchEditText)).setText("DOG");
        idleFor(300);
        // Typing DOG must leave DOGE as the only coin in the list.
        assertEquals(List.of("DOGE"), symbols());
    }

    @Test
    public void coinDetailShowsTheChartTogglesTheFavouriteAndCreatesAnAlarm() {
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("ETH");
        idleFor(300);
        // Clicks the first row after the ETH search; the title check below only needs it to
        // contain ETH.
        list().performItemClick(list().getChildAt(0), 0, 0);
        idleFor(1500);
        TextView title = activity.findViewById(R.id.coinTitleTextView);
        assertTrue(title.getText().toString().contains("ETH"));

        // the 24h chart opens with the backend's points of today, without a tap on a period
        GraphView graph = activity.findViewById(R.id.graph);
        // Waits for a series with more than one point and for the loading wheel to be hidden, so
        // the price labels below are filled.
        idleUntil(() -> !graph.getSeries().isEmpty() && graph.getSeries().get(0).getPoints().size() > 1
                && activity.findViewById(R.id.loadingWheel).getVisibility() == android.view.View.GONE, 10000);
        assertFalse(((TextView) activity.findViewById(R.id.highPriceTextView)).getText().toString().isEmpty());
        assertFalse(((TextView) activity.findViewById(R.id.lowPriceTextView)).getText().toString().isEmpty());

        activity.findViewById(R.id.days_period_7).performClick();
        // The 7-day period must give more than 24 points.
        idleUntil(() -> !graph.getSeries().isEmpty() && graph.getSeries().get(0).getPoints().size() > 24, 10000);

        // The exchange is read from the screen because the detail can come from any ticked
        // exchange.
        String exchange = ((TextView) activity.findViewById(R.id.exchangeNameTextView)).getText().toString();
        int before = db.getCoinDetails(exchange, "ETH", "BTC").getIsFavorite();
        activity.findViewById(R.id.favoriteImageView).performClick();
        idleFor(300);
        // Whatever the starting value, one click must turn 0 into 1 or 1 into 0.
        assertEquals(before == 0 ? 1 : 0, db.getCoinDetails(exchange, "ETH", "BTC").getIsFavorite());

        activity.findViewById(R.id.createNotifButton).performClick();
        // getNextStartedActivity consumes the intent, so a second call would not return it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateAlarmComposeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(162, intent.getIntExtra("alarm_screen_type", 0));
        assertEquals("ETH", intent.getStringExtra("coin_symbol"));
    }

    /**
     * Starts a second MainCoinsActivity on top of the one from setUp, with screen_name,
     * coin_symbol and pair_symbol extras, and idles 1 s so the detail can load.
     */
    private MainCoinsActivity openCoinAsFromAPush(String coin, String pair) {
        Intent extras = new Intent(activity, MainCoinsActivity.class)
                .putExtra("screen_name", "Binance").putExtra("coin_symbol", coin).putExtra("pair_symbol", pair);
        MainCoinsActivity opened = AppTestSupport.start(MainCoinsActivity.class, extras);
        idleFor(1000);
        return opened;
    }

    @Test
    public void anUnknownCoinOpensNoDetailAndTheBtcChartInEurosIsLabelledInEuros() {
        // An unknown coin must neither finish the screen nor put its symbol in the title.
        MainCoinsActivity unknown = openCoinAsFromAPush("NOPE", "BTC");
        assertFalse(unknown.isFinishing());
        assertFalse(((TextView) unknown.findViewById(R.id.coinTitleTextView)).getText().toString().contains("NOPE"));

        // Sets EUR before opening, so the BTC/USDT detail is priced in the base currency; USD is
        // restored in finally even if an assert fails.
        com.sellalin.elegant.coinalarm.Settings.SettingsModel.setBaseCurrencySymbol("EUR");
        try {
            MainCoinsActivity opened = openCoinAsFromAPush("BTC", "USDT");
            TextView high = opened.findViewById(R.id.highPriceTextView);
            // Polls until the label holds a digit, then checks that it ends with a space and the
            // euro sign.
            idleUntil(() -> high.getText().toString().matches(".*[0-9].*"), 10000);
            assertTrue(high.getText().toString(), high.getText().toString().endsWith(" €"));
        } finally {
            com.sellalin.elegant.coinalarm.Settings.SettingsModel.setBaseCurrencySymbol("USD");
        }
    }
}
