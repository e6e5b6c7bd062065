/*
 * Robolectric tests of DatabaseController's per-coin chart tables and of TimeUtils' zone offset.
 * Each database test calls freshApp so the static database is rebuilt, creates a named chart
 * table, inserts points at chosen UTC times, and checks what the read and interval queries return.
 */
package com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import com.sellalin.elegant.coinalarm.AppTestSupport;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinChartTable;
import com.sellalin.elegant.coinalarm.Utils.TimeUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DatabaseControllerTest {
    @Test
    public void chartPointsOfThePeriodsFirstDayAreRead() {
        AppTestSupport.freshApp();
        DatabaseController db = new DatabaseController(ApplicationProvider.getApplicationContext());
        db.createCoinChartTable("ETH_BTC_Binance");
        // Points go in at 00:30, 06:30 and 30:30 hours past this midnight, the last one being
        // 06:30 on the next day.
        DateTime day = new DateTime(2026, 12, 10, 0, 0, DateTimeZone.UTC);
        for (int hours : new int[]{0, 6, 30}) {
            CoinChartTable point = new CoinChartTable();
            point.setPriceUsd(3000 + hours);
            point.setPriceBtc(0.05);
            point.setUpdateDateUTC(day.plusHours(hours).plusMinutes(30));
            db.insertCoinChartData("ETH_BTC_Binance", point);
        }
        List<CoinChartTable> points = db.getCoinChartData("ETH_BTC_Binance", day, "30min");
        // All three are expected back, including the point past the first day, so the read does
        // not stop at the day given.
        assertEquals(3, points.size());
        // The first result is the 00:30 point (3000 + 0), so rows are expected oldest first.
        assertEquals(3000, points.get(0).getPriceUsd(), 1e-9);
    }

    @Test
    public void theIntervalsToFetchReachTheStartOfToday() {
        AppTestSupport.freshApp();
        DatabaseController db = new DatabaseController(ApplicationProvider.getApplicationContext());
        db.createCoinChartTable("LTC_BTC_Binance");
        // Two days before today's UTC midnight; the two stored points cover only the first 20
        // minutes of the span up to now.
        DateTime start = TimeUtils.getCurrentDateTimeUTC().withTimeAtStartOfDay().minusDays(2);
        for (int minutes : new int[]{0, 20}) {
            CoinChartTable point = new CoinChartTable();
            point.setPriceUsd(80);
            point.setPriceBtc(0.0013);
            point.setUpdateDateUTC(start.plusMinutes(minutes));
            db.insertCoinChartData("LTC_BTC_Binance", point);
        }
        List<List<DateTime>> intervals = db.getDateIntervalsForUpdate("LTC_BTC_Binance", start);
        assertEquals(1, intervals.size());
        // The single interval is expected to begin at the newest stored point, start plus 20
        // minutes, not at start itself.
        assertEquals(start.plusMinutes(20).getMillis(), intervals.get(0).get(0).getMillis());
    }

    @Test
    public void theZoneOffsetIsTheDevicesDistanceFromUtc() {
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        try {
            // Moscow keeps a fixed +3 h offset with no daylight saving, so the expected value does
            // not depend on the date; both the java.util and the Joda defaults are set.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
            DateTimeZone.setDefault(DateTimeZone.forID("Europe/Moscow"));
            assertEquals(3 * 3600_000L, TimeUtils.getTimeZoneOffset(), 2000);
        } finally {
            // Restoring both defaults keeps later tests in the same JVM on the original zone.
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }
}
