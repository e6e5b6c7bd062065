/*
 * Helpers shared by screens for fragment transactions, theme-dependent colors, opening the app's
 * store page and reading the UI language. The three fragment methods check isStateSaved() before
 * committing, which lets them run after the host has saved its state, while addFragmentToActivity
 * always uses plain commit(). getCurrentAppTheme folds the stored theme preference from
 * AppPreferences, or else the system night mode, into one of the three theme codes below, and
 * initBackgroundColor turns that code into a root background color. AppPreferences.init must have
 * run before any theme method is called.
 */
package com.sellalin.elegant.coinalarm.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sellalin.elegant.coinalarm.R;

import java.util.List;

public class ActivityUtils {

    /**
     * Theme codes returned by getCurrentAppTheme; it returns -1 when no code applies.
     */
    public static final int DAY_THEME = 1;
    public static final int MIDNIGHT_THEME = 2;
    public static final int NIGHT_THEME = 3;

    private static final String TAG = ActivityUtils.class.toString();

    public ActivityUtils() {

    }

    /**
     * Commits with plain commit(), so unlike the methods below this throws if the host has already
     * saved its state.
     */
    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             int frameId,
                                             @NonNull Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commit();
    }

    /**
     * Same as the four-argument overload with no tag, so the fragment cannot later be found by
     * tag.
     */
    public static void replaceFragment(@NonNull FragmentManager fragmentManager,
                                       int frameId,
                                       @NonNull Fragment fragment) {
        replaceFragment(fragmentManager, frameId, fragment, null);
    }

    public static void replaceFragment(@NonNull FragmentManager fragmentManager,
                                       int frameId,
                                       @NonNull Fragment fragment,
                                       @Nullable String tag) {

        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(frameId, fragment, tag);

        // After the host saved its state commit() would throw, so the transaction goes to
        // commitAllowingStateLoss(). That accepts that the change may be dropped on restore.
        if (fragmentManager.isStateSaved()) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * Adds the fragment over whatever the container already holds instead of replacing it; the
     * direction flag only picks which enter and exit animations play.
     */
    public static void replaceFragmentLeftToRight(@NonNull FragmentManager parentFragmentManager,
                                       int containerViewId,
                                       @NonNull Fragment fragment, boolean isMovingLeft) {

        int enterAnim = isMovingLeft ? R.anim.move_left : R.anim.slide_right;
        int exitAnim = isMovingLeft ? R.anim.move_right : R.anim.slide_left;

        FragmentTransaction transaction = parentFragmentManager.beginTransaction()
                .setCustomAnimations(enterAnim, exitAnim)
                .add(containerViewId, fragment, null);

        if (parentFragmentManager.isStateSaved()) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * Returns without doing anything when either argument is null.
     */
    public static void removeFragment(@NonNull FragmentManager fragmentManager,
                                      @NonNull Fragment fragment) {
        if (fragmentManager == null || fragment == null) {
            return;
        }

        final int enterAnim = R.anim.slide_right;
        final int exitAnim = R.anim.slide_left;

        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(enterAnim, exitAnim)
                .remove(fragment);

        if (fragmentManager.isStateSaved()) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * A stored theme mode takes priority; -1 means none was stored, and only then is the system
     * night mode read. For example, stored MODE_NIGHT_YES with midnight set gives MIDNIGHT_THEME,
     * while any other stored mode is only logged and yields -1.
     */
    public static int getCurrentAppTheme(Context context) {
        int currentTheme = -1;

        if (AppPreferences.getInstance().getAppThemeMode() != -1) {
            int appThemeMode = AppPreferences.getInstance().getAppThemeMode();

            if (appThemeMode == AppCompatDelegate.MODE_NIGHT_NO) {
                currentTheme = DAY_THEME;
            } else if (appThemeMode == AppCompatDelegate.MODE_NIGHT_YES) {
                currentTheme = AppPreferences.getInstance().getAppThemeMidnight() ? MIDNIGHT_THEME : NIGHT_THEME;
            } else {
                Log.d(TAG,"----> getNightMode from settings");
            }
        } else {
            // Masking uiMode keeps just the night bits; a value other than NO or YES falls through
            // the switch and leaves -1.
            int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            switch (currentNightMode) {
                case Configuration.UI_MODE_NIGHT_NO:
                    currentTheme = DAY_THEME;
                    break;

                case Configuration.UI_MODE_NIGHT_YES:
                    currentTheme = AppPreferences.getInstance().getAppThemeMidnight() ? MIDNIGHT_THEME : NIGHT_THEME;
                    break;
            }
        }

        return currentTheme;
    }

    /**
     * A theme code of -1 matches no case, so the background is left as it was; day and night both
     * use the surface color.
     */
    public static void initBackgroundColor(View rootView) {
        if (rootView != null) {
            int currentAppTheme = getCurrentAppTheme(rootView.getContext());

            switch (currentAppTheme) {
                case DAY_THEME:
                    rootView.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.surface));
                    break;

                case MIDNIGHT_THEME:
                    rootView.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.surface_midnight));
                    break;

                case NIGHT_THEME:
                    rootView.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.surface));
                    break;
            }
        }
    }

    /**
     * Sets the status bar to black whatever the current theme is; a null activity is ignored.
     */
    public static void setAppStatusColor(Activity activity) {
        if (activity != null) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.black, activity.getTheme()));
        }
    }

    public static void openGooglePlayAppLink(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "com.eldev.turnbased.warsteps"));

            // When com.android.vending is among the resolvers the intent is pinned to it, so no
            // chooser is shown.
            List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo otherApp : otherApps) {
                String packageName = otherApp.activityInfo.packageName;
                Log.d(TAG, "------------> packageName = " + packageName);
                if (packageName.equals("com.android.vending")) {
                    Log.d(TAG, "---------> setPackage: " + packageName);
                    intent.setPackage(packageName);
                }
            }

            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // This second startActivity is not inside a try, so a device with no browser lets the
            // exception escape.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + "com.eldev.turnbased.warsteps")));
        }
    }

    /**
     * Returns the language code of the configuration locale, e.g. "en", not the value stored in
     * AppPreferences.
     */
    public static String getCurrentLangSymbol(Context context) {
        String langSymbol = context.getResources().getConfiguration().locale.getLanguage();
        return langSymbol;
    }
}
