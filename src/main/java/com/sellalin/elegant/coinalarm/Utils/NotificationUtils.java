/*
 * Gets the Firebase Cloud Messaging registration token, registers it with the app's REST backend,
 * and checks whether notifications can be shown. requestPushToken asks Firebase for the token
 * asynchronously and, on success, passes it to initPushToken. initPushToken compares the token
 * with the one kept in AppPreferences and sends it to the server only when it has changed. The
 * stored token is updated only after the server reports a result, so a failed send is tried again
 * on a later call. The permission checks use PermissionUtils for the runtime permission and
 * NotificationManagerCompat for the user's system switch.
 */
package com.sellalin.elegant.coinalarm.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.sellalin.elegant.coinalarm.Application;
import com.sellalin.elegant.coinalarm.Settings.SettingsModel;
import com.sellalin.elegant.coinalarm.api.models.ErrorApi;
import com.sellalin.elegant.coinalarm.api.models.MyResponse;
import com.sellalin.elegant.coinalarm.api.models.SuccessDto;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationUtils {

    private static final String TAG = NotificationUtils.class.toString();

    public static void initPushToken(final String pushToken) {
        String currentPushToken = AppPreferences.getInstance().getPushToken();
        Log.d(TAG, "----------> initPushToken() currentPushToken = " + currentPushToken
        + " | isAuth = " + (AppPreferences.getInstance().getAuthToken() != null));
        // A null stored token means none was ever accepted by the server. For example, with "A"
        // stored, a new "A" sends nothing, while a new "B" sends a request.
        if (currentPushToken == null || !currentPushToken.equals(pushToken)) {
            Log.d(TAG, "----------> sending push token to server");
            Application.getRestService().sendPushToken(
                    AppConstants.getDeviceId(),
                    pushToken,
                    "fcm",
                    SettingsModel.getLanguageSymbol()).enqueue(new Callback<MyResponse<SuccessDto, ErrorApi>>() {
                @Override
                public void onResponse(Call<MyResponse<SuccessDto, ErrorApi>> call,
                                       Response<MyResponse<SuccessDto, ErrorApi>> response) {
                    // For a non-2xx HTTP reply Retrofit leaves body() null, so that case logs
                    // nothing and stores nothing.
                    if (response.body() != null) {
                        if (response.body().getResult() != null) {
                            Log.d(TAG, "-----------> success send token");
                            // Saving only on a server result keeps the comparison above true after
                            // a failed send, so the next call resends the token.
                            AppPreferences.getInstance().setPushToken(pushToken);
                        } else if (response.body().getError() != null) {
                            Log.e(TAG, "-----------> error m = " + response.body().getError().getMessage());
                        } else {
                            Log.e(TAG, "-----------> error unknown !");
                        }
                    }
                }

                @Override
                public void onFailure(Call<MyResponse<SuccessDto, ErrorApi>> call, Throwable t) {
                    Log.e(TAG, "----------> onFailure() t = " + t.getMessage());
                }
            });
        }
    }

    public static void requestPushToken(final Context context) {
        Log.d(TAG, "-----------> requestPushToken()");
        // The listener runs after Firebase resolves the token. A failed fetch is only logged and
        // nothing is sent to the server.
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    String pushToken = task.getResult();
                    Log.d(TAG, "--------> pushToken (onComplete) = " + pushToken);
                    Log.d(TAG, "--------> initPushToken() call #2");
                    initPushToken(pushToken);
                }
            });
    }

    public static boolean checkPushPermissionGranted(final Activity activity) {
        // Before Android 13 there is no runtime POST_NOTIFICATIONS permission, so both overloads
        // return true on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return PermissionUtils.checkPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
        }
        return true;
    }
    public static boolean checkPushPermissionGranted(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return PermissionUtils.checkPermission(context, Manifest.permission.POST_NOTIFICATIONS);
        }
        return true;
    }
    public static boolean checkPushSettingsEnabled(final Activity activity) {
        // This reads the user's per-app notification switch, which is separate from the runtime
        // permission. It can be false even when checkPushPermissionGranted returns true.
        return NotificationManagerCompat.from(activity.getApplicationContext()).areNotificationsEnabled(); // checking if push enabled in settings
    }
}
