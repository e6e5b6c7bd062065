/*
 * Tests the repeating exchange update that the main screen runs. The first test drives
 * ForegroundUpdateTask directly with a counting listener. With the exchanges URL pointing where no
 * answer is expected, the four due exchanges must give four errors; after the URL is restored, a
 * second run must report an update. The second test checks that once the main screen is destroyed,
 * 61 s of looper time bring no new exchange requests. makeAllDue backdates every exchange so that
 * each run finds all of them due.
 */
package com.sellalin.elegant.coinalarm.UpdateTasks;

import static com.sellalin.elegant.coinalarm.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.sellalin.elegant.coinalarm.AppTestSupport;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeWebClient;
import com.sellalin.elegant.coinalarm.UI.MainCoinsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import standins.StandIns;

/** The 60 s update of the due exchanges that the main screen runs. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundUpdateTaskTest {
    private DatabaseController db;

    @Before
    public void setUp() {
        AppTestSupport.freshApp();
        db = AppTestSupport.seedMarkets();
    }

    /**
     * Dating every exchange to 2019 makes each one due for the next run.
     */
    private void makeAllDue() {
        for (String name : db.getExchangeMarketsNames()) {
            db.updateExchangeDate(name, "2019-01-01 00:00:00");
        }
    }

    @Test
    public void failedExchangesDoNotStopTheNextReport() {
        AtomicInteger updates = new AtomicInteger();
        AtomicInteger errors = new AtomicInteger();
        MainCoinsActivity.ExchangeUpdateListener listener = new MainCoinsActivity.ExchangeUpdateListener() {
            @Override public void onExchangeUpdate(String name) { updates.incrementAndGet(); }
            @Override public void onExchangeUpdateError(String name, String error) { errors.incrementAndGet(); }
            // Left empty, since only the other two callbacks are counted.
            @Override public void updateExchangeAdapter() { }
        };
        ForegroundUpdateTask task = new ForegroundUpdateTask(ApplicationProvider.getApplicationContext(), listener);
        makeAllDue();
        // The URL is saved so that finally can restore it for the second run and for later tests.
        String exchanges = System.getProperty(ExchangeWebClient.EXCHANGES_URL_PROPERTY);
        System.setProperty(ExchangeWebClient.EXCHANGES_URL_PROPERTY, "http://127.0.0.1:9");
        try {
            task.run();
            idleUntil(() -> errors.get() == 4, 10000);
        } finally {
            System.setProperty(ExchangeWebClient.EXCHANGES_URL_PROPERTY, exchanges);
        }
        // The task is stopped and the exchanges are made due again, so the next run starts afresh
        // with all of them due.
        task.stop();
        makeAllDue();
        task.run();
        // Waits for the first successful update only.
        idleUntil(() -> updates.get() == 1, 10000);
        task.stop();
    }

    @Test
    public void theLoopEndsWithTheMainScreen() {
        ActivityController<MainCoinsActivity> controller =
                org.robolectric.Robolectric.buildActivity(MainCoinsActivity.class).setup();
        AppTestSupport.idleFor(500);
        // The screen is fully torn down before the exchanges are made due, so any request after
        // this point would come from a loop that outlived the screen.
        controller.pause().stop().destroy();
        makeAllDue();
        // The count is taken after the screen is gone; 61 s of looper time covers one 60 s period,
        // so an unchanged count shows that no update fired.
        int requests = StandIns.exchanges().requests.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppTestSupport.idleFor(500);
        assertEquals(requests, StandIns.exchanges().requests.get());
    }
}
