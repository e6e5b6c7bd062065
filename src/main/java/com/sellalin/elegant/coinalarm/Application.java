/*
 * Application subclass whose onCreate sets up Joda-Time, preferences and analytics, and then the
 * shared REST client.
 */
package com.sellalin.elegant.coinalarm;

import android.content.Context;

import com.sellalin.elegant.coinalarm.Utils.AnalyticsUtils;
import com.sellalin.elegant.coinalarm.Utils.AppPreferences;
import com.sellalin.elegant.coinalarm.api.RestService;
import com.sellalin.elegant.coinalarm.api.RetrofitClient;

import net.danlew.android.joda.JodaTimeAndroid;

public class Application extends android.app.Application {
    private static final String YANDEX_MOBILE_ADS_TAG = "YandexMobileAds";
    /** System property that points the REST client at another backend, e.g. a local stand-in. */
    public static final String BACKEND_URL_PROPERTY = "coinalarm.backend.url";

    /**
     * Null until initRetrofitClient runs, which onCreate does, so getRestService returns null
     * before that point.
     */
    private static RestService restService;

    @Override
    public void onCreate() {
        super.onCreate();
        JodaTimeAndroid.init(this);

        AppPreferences.init(getApplicationContext());
        AnalyticsUtils.createInstance(this);

        // init restClient
        Application.initRetrofitClient(getApplicationContext());
    }

    /**
     * Uses the address in the system property named by BACKEND_URL_PROPERTY when it is set, and a
     * built-in default otherwise; each call replaces the shared RestService.
     */
    public static void initRetrofitClient(Context context) {
        restService =
                RetrofitClient.from(System.getProperty(BACKEND_URL_PROPERTY, "https://alerts-api.example"), context).create(RestService.class);
    }

    public static RestService getRestService() {
        return restService;
    }
}
