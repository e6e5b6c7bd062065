package com.sellalin.elegant.coinalarm.Utils;

import java.util.HashMap;
import java.util.UUID;

/**
 * App-wide constants: the percent-change period codes stored in AlarmTable, the device id and the
 * currencies prices can be shown in.
 */
public class AppConstants {
    public static final int HOURS_1 = 0;
    public static final int HOURS_24 = 1;
    public static final int DAYS_7 = 2;

    /**
     * A random id made on first use and kept in AppPreferences, so it stays the same across starts.
     */
    public static String getDeviceId() {
        AppPreferences preferences = AppPreferences.getInstance();
        String deviceId = preferences.getDeviceId();
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.setDeviceId(deviceId);
        }
        return deviceId;
    }

    /**
     * A fresh map of the currencies the stored rates convert to, none selected.
     */
    public static HashMap<String, Boolean> getAvailableCurrencyMap() {
        HashMap<String, Boolean> currencies = new HashMap<>();
        currencies.put("USD", false);
        currencies.put("EUR", false);
        return currencies;
    }
}
