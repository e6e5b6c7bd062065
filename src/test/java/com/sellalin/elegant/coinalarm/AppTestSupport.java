package com.sellalin.elegant.coinalarm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.WebService;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standins.StandIns;

/**
 * Test helpers: a fresh app state per test (the app keeps its database and WebService in static
 * fields, which outlive Robolectric's per-test application), the stand-in servers, and waiting for
 * the app's background threads while the main looper runs.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Forgets the previous test's database and points the REST client at the stand-ins. */
    public static void freshApp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        clearStatic(DatabaseController.class, "db");
        clearStatic(DatabaseController.class, "dbHelper");
        clearStatic(WebService.class, "instance");
        StandIns.start();
        Application.initRetrofitClient(ApplicationProvider.getApplicationContext());
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after timeoutMillis. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for work that has no end to wait for. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
