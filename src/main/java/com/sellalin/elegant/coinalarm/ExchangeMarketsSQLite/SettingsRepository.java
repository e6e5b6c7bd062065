/*
 * Holds one process-wide LiveData flag that screens observe through the lazily created singleton.
 * Settings sets it to true when the theme changes; it starts false and nothing here resets it.
 */
package com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Tells the open screens that the theme was changed in Settings.
 */
public class SettingsRepository {
    private static SettingsRepository instance;

    private final MutableLiveData<Boolean> themeChangedTrigger = new MutableLiveData<>(false);

    public static synchronized SettingsRepository getInstance() {
        if (instance == null) {
            instance = new SettingsRepository();
        }
        return instance;
    }

    public LiveData<Boolean> getThemeChangedTrigger() {
        return themeChangedTrigger;
    }

    public void triggerThemeChanged() {
        // postValue may be called from any thread; observers get the value on the main thread, and
        // several posts before delivery arrive as one.
        themeChangedTrigger.postValue(true);
    }
}
