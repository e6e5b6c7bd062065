package com.sellalin.elegant.coinalarm.Utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public class AndroidUtils {
    /**
     * Opens this app's notification settings; the result comes back under requestCode.
     */
    public static void startNotificationSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivityForResult(intent, requestCode);
    }
}
