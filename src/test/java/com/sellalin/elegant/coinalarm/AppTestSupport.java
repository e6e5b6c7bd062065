package com.sellalin.elegant.coinalarm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.WebService;
import com.sellalin.elegant.coinalarm.api.models.CreateAccountDto;
import com.sellalin.elegant.coinalarm.controllers.AuthController;
import com.sellalin.elegant.coinalarm.controllers.InfoController;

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

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();

    /** Creates, starts and resumes the activity as Android would; freshApp closes it for the next test. */
    public static <T extends android.app.Activity> T start(Class<T> type, android.content.Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller =
                org.robolectric.Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    public static <T extends android.app.Activity> T start(Class<T> type) {
        return start(type, null);
    }

    /** Forgets the previous test's activities and database and points the REST client at the stand-ins. */
    public static void freshApp() {
        for (org.robolectric.android.controller.ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the previous test
            }
        }
        started.clear();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        startProviders();
        // the device plays every sound file as one second of audio
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        clearStatic(DatabaseController.class, "db");
        clearStatic(DatabaseController.class, "dbHelper");
        clearStatic(WebService.class, "instance");
        clearStatic(com.sellalin.elegant.coinalarm.Settings.SettingsModel.class, "settingsModel");
        DatabaseController.setSearchFilter("");
        StandIns.start();
        Application.initRetrofitClient(ApplicationProvider.getApplicationContext());
    }

    /**
     * Android creates the manifest's content providers when the process starts; Robolectric leaves
     * that to the host. FirebaseApp outlives a test, so it is initialised once.
     */
    public static void startProviders() {
        android.content.Context context = ApplicationProvider.getApplicationContext();
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                context.getPackageName() + ".com.squareup.picasso");
        if (com.google.firebase.FirebaseApp.getApps(context).isEmpty()) {
            // the Crashlytics backend cannot be reached from here: the device's collection switch is off
            context.getSharedPreferences("com.google.firebase.crashlytics", android.content.Context.MODE_PRIVATE)
                    .edit().putBoolean("firebase_crashlytics_collection_enabled", false).commit();
            org.robolectric.Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
                    context.getPackageName() + ".firebaseinitprovider");
        }
    }

    /**
     * What the first start leaves behind: the four exchanges with their coins from the exchange
     * stand-in, the rates and the icons version from the backend, and the welcome flow done.
     */
    public static DatabaseController seedMarkets() {
        android.content.Context context = ApplicationProvider.getApplicationContext();
        com.sellalin.elegant.coinalarm.Settings.SettingsModel.getInstance(context);
        DatabaseController db = new DatabaseController(context);
        try {
            new AuthController(context).saveJwtToken(Application.getRestService()
                    .createAccount(new CreateAccountDto("test-device")).execute().body().getResult());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        db.initExchangeMarkets();
        for (String name : db.getExchangeMarketsNames()) {
            WebService.getInstance(db).updateMarketCoinsAPI(name);
        }
        InfoController info = new InfoController(context);
        info.loadCurrencyRates();
        info.requestIconsVersion();
        idleUntil(() -> db.getRatesTable("EUR") != null && db.getAppConfigTable("CONFIG_ICON_VERSION") != null, 10000);
        com.sellalin.elegant.coinalarm.Utils.AppPreferences.getInstance().setIsWelcomeScreensShowed(true);
        return db;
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
