/*
 * Keeps a single process-wide FirebaseAnalytics and forwards events to it as key/value bundles.
 * Both the constructor and createInstance set that shared instance only the first time.
 */
package com.sellalin.elegant.coinalarm.Utils;

import android.content.Context;
import android.os.Bundle;

import com.sellalin.elegant.coinalarm.Utils.Firebase.Param;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsUtils {

    private static FirebaseAnalytics firebaseAnalytics;

    public AnalyticsUtils(Context context) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    public static void createInstance(Context context) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    /**
     * Until an instance exists events are silently dropped; each Param becomes one serializable
     * bundle entry, and a repeated key keeps the last value.
     */
    public static void logEvent(String event, Param... params) {
        if (firebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        for (Param param : params) {
            bundle.putSerializable(param.key, param.value);
        }

        firebaseAnalytics.logEvent(event, bundle);
    }
}
