/*
 * Stand-in for com.google.firebase.messaging (Firebase Cloud Messaging): the push service cannot be
 * reached from here, so the real SDK never yields a token. Only the members the app calls are
 * here. getToken() answers a token made once on this device and kept in its preferences.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String PREFERENCES = "firebase_messaging_stand_in";
    private static final String TOKEN = "token";
    private static FirebaseMessaging instance;

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public Task<String> getToken() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN, null);
        if (token == null) {
            token = "device-" + UUID.randomUUID();
            preferences.edit().putString(TOKEN, token).apply();
        }
        return Tasks.forResult(token);
    }
}
