/*
 * Typed getters and setters over the default SharedPreferences, reached through one static
 * instance that init creates. Each key has a fixed default returned while nothing has been stored:
 * -1 for the theme mode, null for the tokens, device id and language, true for the migration,
 * coin-name update and BTC pair flags, and false for the midnight and welcome flags. Setters write
 * with apply(), so the value is visible to later reads right away and saved to disk in the
 * background.
 */
package com.sellalin.elegant.coinalarm.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class AppPreferences {

    /**
     * Null until init runs, so getInstance callers rely on init having been called first,
     * typically at startup.
     */
    private static AppPreferences instance;
    private static Context ctx;

    public static AppPreferences getInstance() {
        return instance;
    }

    /**
     * Calling init again replaces the instance; both instances read the same default preferences
     * file.
     */
    public static void init(final Context context) {
        ctx = context;
        instance = new AppPreferences(ctx);
    }

    private static final String APP_THEME_MODE = "app_theme_mode";
    private static final String APP_THEME_MIDNIGHT = "app_theme_midnight";
    private static final String AUTH_TOKEN = "auth_token";
    private static final String DEVICE_ID = "device_id";
    private static final String IS_ALERTS_MIGRATED = "alerts_migrated";
    private static final String PUSH_TOKEN = "push_token";
    private static final String LANG_SYMBOL = "LANG_SYMBOL";

    private static final String SHOULD_UPDATE_COIN_NAMES_KUCOIN = "SHOULD_UPDATE_COIN_NAMES_KUCOIN";
    private static final String SHOULD_UPDATE_COIN_NAMES_BINANCE = "SHOULD_UPDATE_COIN_NAMES_BINANCE";
    private static final String SHOULD_UPDATE_COIN_NAMES_BITFINEX = "SHOULD_UPDATE_COIN_NAMES_BITFINEX";
    private static final String SHOULD_UPDATE_COIN_NAMES_POLONIEX = "SHOULD_UPDATE_COIN_NAMES_POLONIEX";

    private static final String IS_BTC_PAIR_SELECTED = "IS_BTC_PAIR_SELECTED";

    private static final String IS_WELCOME_SCREENS_SHOWED = "IS_WELCOME_SCREENS_SHOWED";

    private SharedPreferences sharedPrefs;

    /**
     * The application context is used so the preferences do not hold on to an activity.
     */
    private AppPreferences(Context context) {
        Context appContext = context.getApplicationContext();
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public void setAppThemeMode(int appThemeMode) {
        Log.d("AppPreferences", "------------> setAppThemeMode() appThemeMode = " + appThemeMode);
        sharedPrefs.edit().putInt(APP_THEME_MODE, appThemeMode).apply();
    }

    /**
     * -1 marks "never set", which getCurrentAppTheme uses to fall back to the system night mode.
     */
    public int getAppThemeMode() {
        return sharedPrefs.getInt(APP_THEME_MODE, -1);
    }

    public void setAppThemeMidnight(boolean themeMidnight) {
        sharedPrefs.edit().putBoolean(APP_THEME_MIDNIGHT, themeMidnight).apply();
    }

    public boolean getAppThemeMidnight() {
        return sharedPrefs.getBoolean(APP_THEME_MIDNIGHT, false);
    }

    public void setAuthToken(String authToken) {
        sharedPrefs.edit().putString(AUTH_TOKEN, authToken).apply();
    }

    public String getAuthToken() {
        return sharedPrefs.getString(AUTH_TOKEN, null);
    }

    public void setDeviceId(String deviceId) {
        sharedPrefs.edit().putString(DEVICE_ID, deviceId).apply();
    }

    public String getDeviceId() {
        return sharedPrefs.getString(DEVICE_ID, null);
    }

    public void setPushToken(String pushToken) {
        sharedPrefs.edit().putString(PUSH_TOKEN, pushToken).apply();
    }

    public String getPushToken() {
        return sharedPrefs.getString(PUSH_TOKEN, null);
    }

    public void setIsAlertsMigrated(boolean isMigrated) {
        sharedPrefs.edit().putBoolean(IS_ALERTS_MIGRATED, isMigrated).apply();
    }

    public boolean getIsAlertsMigrated() {
        // Defaults to true, so an install that never stored this flag is treated as already
        // migrated.
        return sharedPrefs.getBoolean(IS_ALERTS_MIGRATED, true);
    }

    public String getLangSymbol() {
        return sharedPrefs.getString(LANG_SYMBOL, null);
    }

    public void setLangSymbol(String langSymbol) {
        sharedPrefs.edit().putString(LANG_SYMBOL, langSymbol).apply();
    }

    public void setShouldUpdateCoinNamesKucoin(boolean shouldUpdateCoinNames) {
        sharedPrefs.edit().putBoolean(SHOULD_UPDATE_COIN_NAMES_KUCOIN, shouldUpdateCoinNames).apply();
    }

    public boolean shouldUpdateCoinNamesKucoin() {
        // Defaults to true, so coin names are fetched until the flag is stored as false; the other
        // exchange flags below follow the same rule.
        return sharedPrefs.getBoolean(SHOULD_UPDATE_COIN_NAMES_KUCOIN, true);
    }

    public void setShouldUpdateCoinNamesBinance(boolean shouldUpdateCoinNames) {
        sharedPrefs.edit().putBoolean(SHOULD_UPDATE_COIN_NAMES_BINANCE, shouldUpdateCoinNames).apply();
    }

    public boolean shouldUpdateCoinNamesBinance() {
        return sharedPrefs.getBoolean(SHOULD_UPDATE_COIN_NAMES_BINANCE, true);
    }

    public void setShouldUpdateCoinNamesBitfinex(boolean shouldUpdateCoinNames) {
        sharedPrefs.edit().putBoolean(SHOULD_UPDATE_COIN_NAMES_BITFINEX, shouldUpdateCoinNames).apply();
    }

    public boolean shouldUpdateCoinNamesBitfinex() {
        return sharedPrefs.getBoolean(SHOULD_UPDATE_COIN_NAMES_BITFINEX, true);
    }

    public void setShouldUpdateCoinNamesPoloniex(boolean shouldUpdateCoinNames) {
        sharedPrefs.edit().putBoolean(SHOULD_UPDATE_COIN_NAMES_POLONIEX, shouldUpdateCoinNames).apply();
    }

    public boolean shouldUpdateCoinNamesPoloniex() {
        return sharedPrefs.getBoolean(SHOULD_UPDATE_COIN_NAMES_POLONIEX, true);
    }

    public void setIsBtcPairSelected(boolean isBtcPairSelected) {
        sharedPrefs.edit().putBoolean(IS_BTC_PAIR_SELECTED, isBtcPairSelected).apply();
    }

    public boolean getIsBtcPairSelected() {
        // With nothing stored the BTC pair counts as selected.
        return sharedPrefs.getBoolean(IS_BTC_PAIR_SELECTED, true);
    }

    public void setIsWelcomeScreensShowed(boolean isWelcomeScreensShowed) {
        sharedPrefs.edit().putBoolean(IS_WELCOME_SCREENS_SHOWED, isWelcomeScreensShowed).apply();
    }

    public boolean getIsWelcomeScreensShowed() {
        // Defaults to false, so the welcome screens count as not yet shown until the flag is
        // stored.
        return sharedPrefs.getBoolean(IS_WELCOME_SCREENS_SHOWED, false);
    }
}
