package com.sellalin.elegant.coinalarm.UI;

import android.app.NotificationChannel;
import android.view.WindowManager;

public final /* synthetic */ class MainCoinsActivity$$ExternalSyntheticApiModelOutline0 {
    /**
     * Builds a notification channel from its id, visible name and importance level.
     */
    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static /* synthetic */ void m() {
    }

    /**
     * Sets how the window lays out around a display cutout.
     */
    public static /* synthetic */ void m(WindowManager.LayoutParams layoutParams, int i) {
        layoutParams.layoutInDisplayCutoutMode = i;
    }
}
