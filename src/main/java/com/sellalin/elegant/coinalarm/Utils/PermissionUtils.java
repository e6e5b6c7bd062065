/*
 * Wraps Android runtime-permission checks and requests for fragments and activities. The
 * checkAndRequestPermissions overloads keep only the permissions that apply on the running SDK and
 * are still denied. They request just those and return false, so the caller continues in
 * onRequestPermissionsResult, where hasAllPermissionsGranted can evaluate the grant array. The
 * draw-over-other-apps permission cannot be requested this way, so the user is sent to its system
 * settings screen instead.
 */
package com.sellalin.elegant.coinalarm.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils {

    @SuppressWarnings("unused")
    private static final String TAG = PermissionUtils.class.toString();

    /**
     * Maps a permission to the lowest SDK on which it is checked. Any permission not listed here
     * is treated as applicable on every SDK.
     */
    private static final Map<String, Integer> MIN_SDK_PERMISSIONS;
    static {
        MIN_SDK_PERMISSIONS = new HashMap<>(1);
        MIN_SDK_PERMISSIONS.put(Manifest.permission.READ_EXTERNAL_STORAGE, Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean checkAndRequestPermissions(final Fragment fragment,
                                                     final int requestCode,
                                                     final String... permissions) {
        Context context = fragment.getContext();
        // A fragment that is not attached has no context. In that case this returns false without
        // requesting anything, which looks the same to the caller as a pending request.
        if (context == null) {
            return false;
        }

        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (permissionExists(permission)
                    && ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission);
            }
        }
        // With no permissions passed, or all of them granted, nothing is requested and the result
        // is true.
        if (deniedPermissions.size() > 0) {
            fragment.requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()])
                    , requestCode);
            return false;
        }

        return true;
    }

    /**
     * Returns true when no applicable permission is denied. If any is denied, it requests the
     * denied permissions and returns false, and the result comes back through
     * onRequestPermissionsResult with requestCode.
     */
    public static boolean checkAndRequestPermissions(final Activity activity,
                                                     final int requestCode,
                                                     final String... permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (permissionExists(permission)
                    && ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[0]), requestCode);
            return false;
        }

        return true;
    }

    public static boolean checkRequestPermissionWindowAlert(final Activity activity,
                                                            final int requestCode,
                                                            final String... permissions) {
        // The overlay grant comes back through onActivityResult with requestCode, not through the
        // permission callback. It has to be checked again there with canDrawOverlays.
        if (!Settings.canDrawOverlays(activity)) {

            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);

            return false;
        }

        return true;
    }

    private static boolean permissionExists(final String permission) {
        Integer minSdk = MIN_SDK_PERMISSIONS.get(permission);
        // For example, READ_EXTERNAL_STORAGE applies on SDK 16 and above, and an unlisted
        // permission always applies.
        return minSdk == null || Build.VERSION.SDK_INT >= minSdk;
    }

    public static boolean hasAllPermissionsGranted(final int[] grantResults) {
        // An empty array, which Android delivers when the request dialog is cancelled, yields
        // false. Otherwise every result is ANDed in, so a single denial makes the result false.
        boolean permissionsGranted = grantResults.length > 0;
        for (int result : grantResults) {
            permissionsGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        return permissionsGranted;
    }

    public static boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity,
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * This only checks the permission and never requests it. The Activity overload above behaves
     * the same way.
     */
    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context,
                permission) == PackageManager.PERMISSION_GRANTED;
    }
}
