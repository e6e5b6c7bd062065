/*
 * Hosts one content container and swaps the coin list, coin detail, alarms list and settings
 * fragments into it, driven by an end-side navigation drawer, toolbar icons and back presses.
 * onCreate wires the views, opens either a coin detail screen built from notification extras or
 * the coin list, starts a foreground update task, then checks currency rates, push notification
 * setup and alarm migration. Update results come back through one ExchangeUpdateListener, which is
 * shared with the fragments and the update task and moves each callback onto the main-thread
 * executor to refresh the list and any open detail screen. Navigation state and toolbar views live
 * in static fields, so the static helpers can be called without an instance; these always point at
 * the most recently created activity. Status and navigation bar icon styles come from the saved
 * theme mode and are applied just before the first draw.
 */
package com.sellalin.elegant.coinalarm.UI;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.sellalin.elegant.coinalarm.AlarmsData.AlarmsDataProviderSQLite;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Settings.SettingsModel;
import com.sellalin.elegant.coinalarm.UpdateTasks.ForegroundUpdateTask;
import com.sellalin.elegant.coinalarm.Utils.ActivityUtils;
import com.sellalin.elegant.coinalarm.Utils.AnalyticsUtils;
import com.sellalin.elegant.coinalarm.Utils.AndroidUtils;
import com.sellalin.elegant.coinalarm.Utils.AppExecutors;
import com.sellalin.elegant.coinalarm.Utils.AppPreferences;
import com.sellalin.elegant.coinalarm.Utils.EdgeToEdgeHelper;
import com.sellalin.elegant.coinalarm.Utils.Firebase.CustomEvent;
import com.sellalin.elegant.coinalarm.Utils.Firebase.Param;
import com.sellalin.elegant.coinalarm.Utils.NotificationUtils;
import com.sellalin.elegant.coinalarm.Utils.PermissionUtils;
import com.sellalin.elegant.coinalarm.controllers.InfoController;
import com.sellalin.elegant.coinalarm.widgets.QuestionDialog;
import com.google.android.material.navigation.NavigationView;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;


import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTimeZone;

/**
 * Holds the main fragments, navigates between them and sets up push notifications and system bars
 */

public class MainCoinsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = MainCoinsActivity.class.toString();
    /**
     * Set to true in onCreate and back to false in onDestroy, so other code can tell whether an
     * instance currently exists.
     */
    public static boolean is_active = false;
    //NavigationDrawer
    static int selectedItemId;//holds selected item id
    /**
     * Static view references let static methods such as openSearch, setToolbarTitle and
     * hideSearchIcon act without an activity instance. Each onCreate overwrites them with the
     * views of the newest instance.
     */
    static AppCompatImageView searchOptionIcon;
    static DatabaseController databaseController;
    Activity activity;
    Context cntx;
    DrawerLayout drawer;
    InfoController infoController;
    LinearLayout alarmsToolbarLayout, mainToolbarLayout;
    AppCompatImageView addAlarmIcon, deleteAlarmIcon;
    /**
     * Holds the current search text; onTextChanged pushes it into DatabaseController's static
     * filter before the list refreshes.
     */
    String search_filter = "";
    private Handler updateHandler = new Handler();
    CoinsPagesListFragment coinsPagesListFragment = null;
    AlarmsDataProviderSQLite alarmsDataProviderSQLite;
    boolean isStatusBarInit = false;
    /**
     * Starts true for every new instance and is cleared at the end of onCreate, so the
     * launchAppCall checks inside onCreate and openAppFragment fire only during creation.
     */
    boolean isFirstLaunch = true;
    /**
     * Is true between onResume and onPause, so update toasts appear only while the activity is in
     * the foreground.
     */
    boolean show_update_status = true;
    /**
     * Stay null unless the saved theme mode matches one of the two cases in
     * initSystemBarAppearance, and a null value leaves that bar's icon style unchanged.
     */
    String topBarColor = null,
            bottomBarColor = null;
    /**
     * This single listener is given to the update task and to every fragment that this activity
     * creates. Its callbacks may arrive on any thread, so each one hands its work to AppExecutors'
     * main-thread executor before touching Toasts or adapters.
     */
    ExchangeUpdateListener exchangeUpdateListener = new ExchangeUpdateListener() {
        @Override
        public void onExchangeUpdate(String updatedExchangeName) {
            Log.d(TAG, "----------> onExchangeUpdate() updatedExchangeName = " + updatedExchangeName);
            AppExecutors.getInstanse().getMainThread().execute(() -> {
                // The toast is skipped while the activity is paused and also while the toolbar
                // shows a back arrow (isHomeEnabled), which setToolbarTitle turns on for
                // detail-style screens.
                if (show_update_status && !isHomeEnabled) {
                    Toast.makeText(cntx, cntx.getResources().getString(R.string.coins_data_updated), Toast.LENGTH_LONG).show();
                }
                updateAdapter();
                // With an exchange name, an open detail screen refreshes only if it shows that
                // same exchange; for example, an update for exchange A leaves a detail screen for
                // exchange B untouched. A null name refreshes any active detail screen.
                if (updatedExchangeName != null) {
                    if (CoinDetailFragment.getIsActive() && CoinDetailFragment.getExchangeName().equals(updatedExchangeName)) {
                        Log.d(TAG, "-----------> try update coinDetail by CallBack: #1");
                        CoinDetailFragment.getCallback().updateCoinDetails();
                    } else {
                        Log.e(TAG, "--------> CoinDetailFragment.getIsActive() = " + CoinDetailFragment.getIsActive() + " | CoinDetailFragment.getExchangeName() = " + CoinDetailFragment.getExchangeName());
                    }
                } else if (CoinDetailFragment.getIsActive()) {
                    Log.d(TAG, "-----------> try update coinDetail by CallBack: #2");
                    CoinDetailFragment.getCallback().updateCoinDetails();
                } else {
                    Log.e(TAG, "---------> CoinDetailFragment.getIsActive() = false");
                }
            });
        }

        @Override
        public void onExchangeUpdateError(String updatedExchangeName, String error) {
            // On failure the list still refreshes, so it shows whatever data is currently stored.
            // Unlike the success path, the toast here is not suppressed by the back-arrow state.
            AppExecutors.getInstanse().getMainThread().execute(() -> {
                if (show_update_status) {
                    Toast.makeText(cntx, R.string.exchange_update_error, Toast.LENGTH_SHORT).show();
                }
                updateAdapter();
            });
        }

        @Override
        public void updateExchangeAdapter() {
            Log.d(TAG, "-----------> updateExchangeAdapter()");
            // Refreshes only the coin list, with no toast and no detail-screen refresh.
            AppExecutors.getInstanse().getMainThread().execute(() -> updateAdapter());
        }
    };
    /**
     * Request codes that tie the permission request and the notification-settings screen back to
     * onRequestPermissionsResult and onActivityResult.
     */
    private static final int PERMISSIONS_PUSH_NOTIFICATION = 460;
    private static final int REQUEST_PUSH_SETTINGS = 470;
    boolean isSwipedToExit = false;
    boolean isAlarmsListOpenedFromCoinDetails = false;
    ForegroundUpdateTask foregroundUpdateTask;
    static NavigationView navigationView;//navigation_drawer
    static ViewGroup searchContainer;
    static Slide slide;
    static EditText searchEditText;
    /**
     * Written only by setToolbarTitle. It decides whether back on the coin list prompts to exit
     * and whether update toasts are shown.
     */
    private static boolean isHomeEnabled;
    /**
     * Toggled by openSearch and kept static, so isSearchVisible can report it to other classes.
     */
    static boolean searchVisible = false;
    static boolean isBackgroundTaskActivated = false;
    /**
     * A pending flag set by changeLanguage and consumed in setSelectedMenuItem(0), which retitles
     * the drawer items.
     */
    static boolean isChangeLanguage = false;
    /**
     * Set by openSettings and cleared by setSelectedMenuItem and onDestroy. While it is set,
     * openAppFragment does not replace the current screen with the coin list.
     */
    static boolean isSettingsOpened = false;
    static AppCompatImageView menuOptionIcon, backOptionIcon;
    static TextView toolbarTitleTextView;
    ConstraintLayout rootLayout;
    EdgeToEdgeHelper edgeToEdgeHelper;
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit. When openSearch clears the field, this same path resets the
            // filter and reloads the list.
            search_filter = s.toString();
            DatabaseController.setSearchFilter(search_filter);
            updateAdapter();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    Transition.TransitionListener transitionListener = new Transition.TransitionListener() {
        @Override
        public void onTransitionStart(Transition transition) {

        }

        @Override
        public void onTransitionEnd(Transition transition) {
            // This listener runs at the end of both the opening and the closing slide. After
            // closing, the field is GONE, so requestFocus returns false and the keyboard is shown
            // only after opening.
            if (searchEditText.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    };
    View.OnKeyListener searchInputKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Enter only dismisses the keyboard, because the list already filters as the user
            // types.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                hideSoftKeyboard();
            }
            // Returning false leaves the key event unconsumed, so the EditText still handles it
            // normally.
            return false;
        }
    };
    DialogInterface.OnClickListener closeAppDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any locale it applies is already in effect when the
        // layout inflates.
        SettingsModel.initLanguage(this);
        setContentView(R.layout.activity_test_drawer);
        Log.d(TAG, "----------> onCreate() MainCoinsActivity");
        is_active = true;
        activity = this;
        cntx = this;

        edgeToEdgeHelper = new EdgeToEdgeHelper();

        JodaTimeAndroid.init(this); // required to use Joda Library

        DateTimeZone.setDefault(DateTimeZone.UTC); // use UTC as the default time zone

        databaseController = new DatabaseController(this); // create connection with database

        // Starts updates right after the database controller exists, before any fragment is shown.
        // Results reach the UI later through exchangeUpdateListener.
        initUpdateThread(-1);

        infoController = new InfoController(this);

        toolbarTitleTextView = findViewById(R.id.toolbar_title);
        searchOptionIcon = findViewById(R.id.search_option_icon);
        menuOptionIcon = findViewById(R.id.menu_option_icon);
        backOptionIcon = findViewById(R.id.back_option_icon);

        searchOptionIcon.setOnClickListener(v -> openSearch());
        menuOptionIcon.setOnClickListener(v -> openMenu());
        backOptionIcon.setOnClickListener(v -> onBack());

        drawer = findViewById(R.id.drawer_layout);
        rootLayout = findViewById(R.id.root_layout);
        // Edge-to-edge is enabled first, and initSystemBarAppearance then schedules the icon
        // styling for the first draw.
        edgeToEdgeHelper.enableEdgeToEdge(this);
        initSystemBarAppearance();

        searchEditText = findViewById(R.id.searchEditText);
        searchEditText.setOnKeyListener(searchInputKeyListener);
        searchEditText.addTextChangedListener(searchTextWatcher);
        searchContainer = findViewById(R.id.searchLinearLayout);
        // One Slide-from-top transition is reused for every toggle of the search field; its
        // listener handles focus and the keyboard.
        slide = new Slide(Gravity.TOP);
        slide.addListener(transitionListener);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The coin list is the starting selection, and selectedItemId mirrors it so that tapping
        // that item again is ignored.
        navigationView.setCheckedItem(R.id.action_exchanges);
        selectedItemId = R.id.action_exchanges;// it is representing current opened fragment
        mainToolbarLayout = findViewById(R.id.main_toolbar_layout);
        alarmsToolbarLayout = findViewById(R.id.alarms_toolbar_layout);
        deleteAlarmIcon = findViewById(R.id.delete_alarm_icon);
        addAlarmIcon = findViewById(R.id.add_alarm_icon);
        // The main toolbar is shown by default; only openAlarms swaps in the alarms toolbar.
        mainToolbarLayout.setVisibility(View.VISIBLE);
        alarmsToolbarLayout.setVisibility(View.GONE);

        // An intent with extras can open a coin detail screen directly; otherwise, and whenever
        // the required keys are missing, the coin list opens.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // Both screen_name and coin_symbol must be present, while pair_symbol may be null. The
            // whole extras Bundle becomes the fragment's arguments.
            if (extras.getString("screen_name") != null && extras.getString("coin_symbol") != null) {
                String
                        screen_name = extras.getString("screen_name"),
                        pair_symbol = extras.getString("pair_symbol"),
                        coin_symbol = extras.getString("coin_symbol");
                // Bundle.getInt returns 0 when alarm_id is absent; the value is used only for
                // logging here.
                int alarm_id = extras.getInt("alarm_id");
                Log.d(TAG, "---------------> getIntent() MainCoinsActivity has extras: alarm_id = " + alarm_id + " | pair_symbol = " + pair_symbol + " | coin_symbol = " + coin_symbol + " | screen_name = " + screen_name);
                CoinDetailFragment fragment = new CoinDetailFragment(exchangeUpdateListener);
                fragment.setArguments(extras);
                // Added without the left-to-right animation, and the search icon is hidden because
                // the detail screen has no search.
                ActivityUtils.replaceFragmentLeftToRight(getSupportFragmentManager(), R.id.content, fragment, false);
                hideSearchIcon();
                boolean isWakeAlarm = false;
                // Extras without is_wake_alarm are treated as a notification tap and logged to
                // analytics. Extras that carry the key pass their value on to launchAppCall
                // instead.
                if (extras.containsKey("is_wake_alarm")) {
                    isWakeAlarm = extras.getBoolean("is_wake_alarm");
                } else {
                    AnalyticsUtils.logEvent(CustomEvent.NOTIFICATION_OPENED_APP, new Param("content", coin_symbol));
                }
                // Always true at this point in onCreate, because the flag is cleared only at the
                // end of this method.
                if (isFirstLaunch) {
                    Log.d(TAG, "----------> launchAppCall() #1");
                    infoController.launchAppCall(true, isWakeAlarm, false);
                }
            } else {
                openAppFragment();
            }
        } else {
            Log.d(TAG, "--------------> getIntent() No extras !");
            openAppFragment();
        }

        // Must be created before checkAndRequestPushToken, which counts alarms through this
        // provider.
        alarmsDataProviderSQLite = new AlarmsDataProviderSQLite(DatabaseController.getDatabase());

        checkCurrencyRates();

        checkAndRequestPushToken();

        // Migration is requested only until the preference records that alerts were migrated.
        // checkAndRequestPushToken reads the same preference to decide whether to prompt.
        if (!AppPreferences.getInstance().getIsAlertsMigrated()) {
            infoController.requestMigrateAlarms();
        }

        // Cleared only after both launchAppCall paths have had their chance during creation.
        isFirstLaunch = false;

        setupOnBackPressed();
    }

    private void openAppFragment() {
        // Reuses the cached coin list fragment, so later updateAdapter calls reach the same
        // instance that is on screen.
        if (coinsPagesListFragment == null) {
            coinsPagesListFragment = new CoinsPagesListFragment(exchangeUpdateListener);
        }
        // When the settings flag is set, the current screen is left in place; the launch call
        // below still runs.
        if (!isSettingsOpened) {
            ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content, coinsPagesListFragment);
        }
        if (isFirstLaunch) {
            Log.d(TAG, "----------> launchAppCall() #2");
            infoController.launchAppCall(false, false, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing silences update toasts; the adapters still refresh.
        show_update_status = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        show_update_status = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "----------> onStart()");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_PUSH_NOTIFICATION) {
            // Checks the permission again instead of reading grantResults, and shows the reminder
            // toast if it is still denied.
            if (PermissionUtils.checkPermission(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                NotificationUtils.requestPushToken(cntx);
            } else {
                Toast.makeText(cntx, getString(R.string.turnOnNotifications), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PUSH_SETTINGS) {
            Log.d(TAG, "------> onActivityResult requestCode = REQUEST_PUSH_SETTINGS, resultCode = " + resultCode);
            // resultCode is ignored; the return from settings is judged only by rechecking the
            // permission and the notification settings, and both must pass before a token is
            // requested.
            boolean isPushPermissionGranted = NotificationUtils.checkPushPermissionGranted(activity);
            Log.d(TAG, "---------> initFirebasePush() isPushPermissionGranted = " + isPushPermissionGranted);
            boolean isPushSettingsEnabled = NotificationUtils.checkPushSettingsEnabled(activity);
            Log.d(TAG, "--------> isPushSettingsEnabled = " + isPushSettingsEnabled);
            if (isPushPermissionGranted && isPushSettingsEnabled) {
                NotificationUtils.requestPushToken(cntx);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {//like a listener
        final int clickedItemId = menuItem.getItemId();
        // Tapping the item that is already selected does nothing except close the drawer.
        if (clickedItemId != selectedItemId) {
            if (clickedItemId == R.id.action_exchanges) {
                openExchanges(true);
                selectedItemId = clickedItemId;
            } else if (clickedItemId == R.id.action_myalarms) {
                openAlarms();
                selectedItemId = clickedItemId;
            } else if (clickedItemId == R.id.action_settings) {
                openSettings();
                selectedItemId = clickedItemId;
            } else if (clickedItemId == R.id.action_exitapp) {
                // Exit only shows the confirmation dialog and leaves selectedItemId unchanged.
                showCloseDialog();
            }
        }
        // The drawer is on the END side, so every open and close call uses GravityCompat.END.
        drawer.closeDrawer(GravityCompat.END);
        return true;
    }

    private void setupOnBackPressed() {
        // An always-enabled callback: back closes an open drawer first, and only a back press with
        // the drawer closed reaches onBack.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Log.d(TAG, "----------> handleOnBackPressed()");
                Log.d(TAG, "----------> onBackPressed()");
                DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                    drawerLayout.closeDrawer(GravityCompat.END);
                } else {
                    onBack();
                }
            }
        };
        // Registered with this activity as the lifecycle owner, so the callback is removed when
        // the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "----------> onDestroy()");
        SettingsModel.initLanguage(getApplicationContext());
        is_active = false;
        isSettingsOpened = false;
        // Drops the pending re-run of the latest update task. initUpdateThread overwrites the
        // field, so earlier task objects are not covered.
        foregroundUpdateTask.stop();
    }

    private void onBack() {
        // Decides by both selectedItemId and the fragment actually in the container. On the coin
        // list with no back arrow, back leaves the app; from settings, alarms or a coin detail
        // screen, it returns to the coin list without animation.
        Fragment visibleFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        Log.d(TAG, "----------> onBack() isHomeEnabled = " + isHomeEnabled);
        if (selectedItemId == R.id.action_exchanges && !isHomeEnabled && visibleFragment instanceof CoinsPagesListFragment) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Up to API 35 (VANILLA_ICE_CREAM) the user is asked to confirm. On newer
                    // versions the activity finishes and the process ends without a prompt.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                        showCloseDialog();
                    } else {
                        terminateApp();
                    }
                }
            });
        } else if (selectedItemId == R.id.action_settings || visibleFragment instanceof SettingsFragment) {
            // The settings fragment gets its own onBackPressed before the screen switches, so it
            // can act on leaving.
            SettingsFragment fragment = (SettingsFragment) visibleFragment;
            if (fragment != null) {
                fragment.onBackPressed();
            }
            openExchanges(false);
        } else {
            // Alarms, coin detail and any other screen all fall back to the coin list.
            openExchanges(false);
        }
    }

    private void terminateApp() {
        finish();
        System.exit(0);
    }

    public static void openSearch() {//implements hiding and showing search EditText(right click on search "magnifying glass" icon)
        // Starting the delayed transition before the visibility change animates the field sliding
        // in or out from the top.
        TransitionManager.beginDelayedTransition(searchContainer, slide);
        searchVisible = !searchVisible;
        searchEditText.setVisibility(searchVisible ? View.VISIBLE : View.GONE);
        // Closing clears the text, which through searchTextWatcher resets the filter, and also
        // dismisses the keyboard.
        if (!searchVisible) {
            searchEditText.setText("");
            hideSoftKeyboard();
        }
    }

    public static boolean isSearchVisible() {
        return searchVisible;
    }

    private void openMenu() {
        drawer.openDrawer(GravityCompat.END);
    }

    private void openExchanges(boolean doAnimate) {
        // Removes whatever fragment fills the container, then updates the title, menu check and
        // toolbars for the coin list.
        Fragment visibleFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        ActivityUtils.removeFragment(getSupportFragmentManager(), visibleFragment);
        selectedItemId = R.id.action_exchanges;
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        Log.d(TAG, "----------> call setToolbarTitle() #3 currentFragment2 = " + currentFragment);
        // If the alarms list was opened from coin details, the title goes back to the detail title
        // with a back arrow and the flag is reset; in every other case the plain app title is
        // shown without an arrow.
        if (!isAlarmsListOpenedFromCoinDetails) {
            setToolbarTitle(R.string.coin_alarm, false);//change Title of the Fragment(Toolbar)
        } else {
            setToolbarTitle(R.string.detail_coin_activity_title, true);
            isAlarmsListOpenedFromCoinDetails = false;
        }
        // Assumes that menu item 0 is the exchanges entry, the same index that setSelectedMenuItem
        // treats as the coin list.
        navigationView.getMenu().getItem(0).setChecked(true);
        searchOptionIcon.setVisibility(View.VISIBLE);
        mainToolbarLayout.setVisibility(View.VISIBLE);
        alarmsToolbarLayout.setVisibility(View.GONE);

        // A new coin list fragment is created and inserted only when none is cached, and its
        // adapter is refreshed immediately.
        if (coinsPagesListFragment == null) {
            coinsPagesListFragment = new CoinsPagesListFragment(exchangeUpdateListener);
            ActivityUtils.replaceFragmentLeftToRight(getSupportFragmentManager(), R.id.content, coinsPagesListFragment, doAnimate);
            searchOptionIcon.setVisibility(View.VISIBLE);
            navigationView.getMenu().getItem(0).setChecked(true);
            selectedItemId = R.id.action_exchanges;
            mainToolbarLayout.setVisibility(View.VISIBLE);
            alarmsToolbarLayout.setVisibility(View.GONE);
            coinsPagesListFragment.updateAdapter();
        }
    }

    private void openAlarms() {
        // A new alarms list is built on every call and receives the alarms toolbar's delete and
        // add icons to drive.
        AlarmsListFragment alarmsListFragment = new AlarmsListFragment();
        alarmsListFragment.setToolbarIcons(deleteAlarmIcon, addAlarmIcon);
        ActivityUtils.replaceFragmentLeftToRight(getSupportFragmentManager(), R.id.content, alarmsListFragment, true);
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        Log.d(TAG, "----------> openAlarms() currentFragment = " + currentFragment);
        // The container is read right after the replace call, so it sees CoinDetailFragment only
        // if that transaction has not run yet.
        if (currentFragment instanceof CoinDetailFragment) {
            isAlarmsListOpenedFromCoinDetails = true;
        }
        searchOptionIcon.setVisibility(View.VISIBLE);
        mainToolbarLayout.setVisibility(View.GONE);
        alarmsToolbarLayout.setVisibility(View.VISIBLE);
    }

    private void openSettings() {
        // Settings receives the shared update listener like the other fragments. Search is hidden,
        // and isSettingsOpened stops openAppFragment from covering this screen.
        ActivityUtils.replaceFragmentLeftToRight(getSupportFragmentManager(), R.id.content, new SettingsFragment(exchangeUpdateListener), true);
        searchOptionIcon.setVisibility(View.GONE);
        mainToolbarLayout.setVisibility(View.VISIBLE);
        alarmsToolbarLayout.setVisibility(View.GONE);
        isSettingsOpened = true;
    }

    public static void setToolbarTitle(int titleResource, boolean isHomeButtonEnabled) {//change Toolbar Title(go back item)
        Log.d(TAG, "--------------> setToolbarTitle() isHomeButtonEnabled = " + isHomeButtonEnabled);
        // Also records isHomeEnabled, which later steers onBack and the update toasts, and shows
        // the back arrow only when the flag is true.
        toolbarTitleTextView.setText(titleResource);
        isHomeEnabled = isHomeButtonEnabled;
        if (isHomeButtonEnabled) {
            backOptionIcon.setVisibility(View.VISIBLE);
        } else {
            backOptionIcon.setVisibility(View.GONE);
        }
    }

    public static void setSelectedMenuItem(int itemIndex) {
        // Every call clears the settings flag, even one with an index out of range.
        isSettingsOpened = false;
        // An index outside the menu's bounds is ignored, apart from the flag reset above.
        if (itemIndex >= 0 && itemIndex < navigationView.getMenu().size()) {
            navigationView.getMenu().getItem(itemIndex).setChecked(true);//change "Exchange list" and "Settings" checked item
            selectedItemId = navigationView.getMenu().getItem(itemIndex).getItemId();
            // Index 0 restores the coin list toolbar: plain title, no back arrow, search icon
            // visible.
            if (itemIndex == 0) {
                Log.d(TAG, "----------> call setToolbarTitle() #2");
                setToolbarTitle(R.string.coin_alarm, false);
                searchOptionIcon.setVisibility(View.VISIBLE);
                // A language change recorded by changeLanguage is applied here, once, and the flag
                // is then cleared.
                if (isChangeLanguage) {
                    isChangeLanguage = false;
                    changeNavigationLanguage();
                }
            }
        }
    }

    public void updateAdapter() {//to update Coins Lists
        Log.d(TAG, "----------> updateAdapter()");
        // The cached fragment can still be null when onCreate opened a coin detail screen straight
        // from notification extras.
        if (coinsPagesListFragment != null) {
            coinsPagesListFragment.updateAdapter();
        } else {
            Log.e(TAG, "-----------> coinsPagesListFragment is null !");
        }
    }

    public static void hideSearchIcon() {
        searchOptionIcon.setVisibility(View.GONE);
    }

    private static void hideSoftKeyboard() {
        // Any view attached to the window provides a valid token for hiding the keyboard, so the
        // search icon is used because it is always available here.
        if (searchOptionIcon.getContext() != null) {
            InputMethodManager imm = (InputMethodManager) searchOptionIcon.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchOptionIcon.getWindowToken(), 0);
        }
    }

    private void showCloseDialog() {
        Log.d(TAG, "---------> showCloseDialog()");
        // Skipped while the activity is finishing or destroyed, since showing a dialog then would
        // fail.
        if (!isFinishing() && !isDestroyed()) {
            try {
                // The dialog is not cancelable, so it must be answered. "Yes" finishes the
                // activity, and "No" just dismisses the dialog.
                new AlertDialog.Builder(this).setTitle(getString(R.string.exit)).setMessage(getString(R.string.exit_app_question)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(getString(R.string.no), null).setCancelable(false).create().show();
            } catch (Exception e) {
                // If the dialog cannot be shown, the activity finishes as though the user had
                // answered yes.
                Log.e(TAG, "Error showing alert dialog: " + e.getMessage());
                finish();
            }
        }
    }

    private void showAlertDialogFallback() {
        try {
            new AlertDialog.Builder(this).setTitle(getString(R.string.exit)).setMessage(getString(R.string.exit_app_question)).setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                finish();
            }).setNegativeButton(getString(R.string.no), null).setCancelable(false).show();
        } catch (Exception e) {
            Log.e(TAG, "Error showing fallback dialog: " + e.getMessage());
        }
    }

    public void initUpdateThread(int alarmId) {
        // Each call builds a new task and replaces the field, so onDestroy stops only the newest
        // task. The alarm id goes to setAlarmIdNotSend before run() is called.
        foregroundUpdateTask = new ForegroundUpdateTask(this, exchangeUpdateListener);
        foregroundUpdateTask.setAlarmIdNotSend(alarmId);
        foregroundUpdateTask.run();
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", "false");
        return false;
    }

    public static DatabaseController getDatabaseController() {
        // Null until the first onCreate, and replaced by each later onCreate.
        return databaseController;
    }

    public static void changeLanguage() {
        // Only records the request; the drawer titles change at the next setSelectedMenuItem(0).
        isChangeLanguage = true;
    }

    private static void changeNavigationLanguage() {
        // Reloads the four drawer titles from the resources of the current locale.
        navigationView.getMenu().findItem(R.id.action_exchanges).setTitle(R.string.exchanges);
        navigationView.getMenu().findItem(R.id.action_myalarms).setTitle(R.string.action_alarms);
        navigationView.getMenu().findItem(R.id.action_settings).setTitle(R.string.action_settings);
        navigationView.getMenu().findItem(R.id.action_exitapp).setTitle(R.string.exit_app);
        // invalidate makes the NavigationView redraw with the new titles.
        navigationView.invalidate();
    }

    private void checkAndRequestPushToken() {
        // A token is requested only when both the permission and the system notification settings
        // allow notifications. Otherwise the user is prompted, but only while alerts are not yet
        // migrated and at least one alarm exists.
        boolean isPushPermissionGranted = NotificationUtils.checkPushPermissionGranted(this);
        boolean isPushSettingsEnabled = NotificationUtils.checkPushSettingsEnabled(this);
        Log.d(TAG, "----------> checkAndRequestPushToken() isPushPermissionGranted = " + isPushPermissionGranted + " | isPushSettingsEnabled = " + isPushSettingsEnabled);
        if (isPushPermissionGranted) {
            if (isPushSettingsEnabled) {
                NotificationUtils.requestPushToken(this);
            } else {
                // With the permission granted but notifications turned off in system settings, the
                // prompt leads to the settings screen.
                if (!AppPreferences.getInstance().getIsAlertsMigrated() && alarmsDataProviderSQLite.getCountAlarms() > 0) {
                    showRequestPushSettingsDialog();
                }
            }
        } else {
            if (!AppPreferences.getInstance().getIsAlertsMigrated() && alarmsDataProviderSQLite.getCountAlarms() > 0) {
                // On API 33 (TIRAMISU) and later, POST_NOTIFICATIONS is a runtime permission and
                // can be requested directly. Earlier versions can only send the user to settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSIONS_PUSH_NOTIFICATION);
                } else {
                    showRequestPushSettingsDialog();
                }
            }
        }
    }

    private void showRequestPushSettingsDialog() {
        Log.d(TAG, "----------> show requestPushModal");
        // OK opens the system notification settings with REQUEST_PUSH_SETTINGS, and the outcome is
        // handled in onActivityResult. Cancel and dismiss do nothing. The dialog is shown through
        // the framework FragmentManager from getFragmentManager().
        QuestionDialog.create().setMessage(R.string.turnOnNotifications).setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.startNotificationSettings(activity, REQUEST_PUSH_SETTINGS);
            }
        }).setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).setDismissListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show(activity.getFragmentManager(), "permission-dialog");
    }

    private void checkCurrencyRates() {
        // When rates are not current, both currency rates and the icons version are requested from
        // InfoController.
        boolean isRatesUpdated = databaseController.checkRatesUpdated();
        Log.d(TAG, "-------> checkRatesUpdated ## = " + isRatesUpdated);
        if (!isRatesUpdated) {
            Log.d(TAG, "----------> loadCurrencyRates: #2");
            infoController.loadCurrencyRates();
            infoController.requestIconsVersion();
        }
    }

    private void initSystemBarAppearance() {
        // The saved AppCompatDelegate night mode decides the bar styles. For NIGHT_NO the status
        // bar gets "dark" and the navigation bar "light"; for NIGHT_YES both get "dark".
        int currentNightMode = AppPreferences.getInstance().getAppThemeMode();//app theme mode saved in preferences
        Log.d(TAG, "----------> currentNightMode = " + currentNightMode);
        // Any other mode, such as follow-system, matches neither case, so both colors stay null
        // and the existing bar styles remain.
        switch (currentNightMode) {
            case AppCompatDelegate.MODE_NIGHT_NO:
                topBarColor = "dark";
                bottomBarColor = "light";

                Log.d(TAG, "------> theme_mode_init: NIGHT_NO #1");

                break;
            case AppCompatDelegate.MODE_NIGHT_YES:
                topBarColor = "dark";
                bottomBarColor = "dark";

                break;
        }

        Log.d(TAG, "----------> initSystemBarAppearance() topBarColor = " + topBarColor + " | bottomBarColor = " + bottomBarColor);
        // Posting first and then waiting for the next pre-draw means the styles are applied once
        // the decor view is attached and about to draw.
        View decorView = getWindow().getDecorView();
        decorView.post(() ->
                decorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself on the first callback, so the styling runs
                        // only once, and returning true lets that frame draw.
                        decorView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Применяем цвета только когда View полностью готово
                        applySystemBarAppearance(decorView);
                        return true;
                    }
                }));
    }

    private void applySystemBarAppearance(View decor) {
        // API 30 (R) and later use WindowInsetsController; older versions fall back to the
        // deprecated system UI visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController insetsController = decor.getWindowInsetsController();
            if (insetsController != null) {
                // mask lists the flags to change and appearance lists which of them to turn on.
                // For NIGHT_NO: mask = LIGHT_STATUS_BARS | LIGHT_NAVIGATION_BARS and appearance =
                // LIGHT_NAVIGATION_BARS, so the light status-bar style is cleared and the light
                // navigation-bar style is set.
                int appearance = 0;
                int mask = 0;

                if (topBarColor != null) {
                    mask |= WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
                    if ("light".equals(topBarColor)) {
                        appearance |= WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
                    }
                }

                if (bottomBarColor != null) {
                    mask |= WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
                    if ("light".equals(bottomBarColor)) {
                        appearance |= WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
                    }
                }

                // Flags outside the mask are left alone, so a null color leaves that bar
                // unchanged.
                insetsController.setSystemBarsAppearance(appearance, mask);
            }
        } else {
            // Для старых версий Android (API < 30)
            int systemUiVisibility = decor.getSystemUiVisibility();

            // Mirrors the mask logic with bit operations: "light" sets the flag, any other
            // non-null value clears it, and null leaves it unchanged.
            if (topBarColor != null) {
                if ("light".equals(topBarColor)) {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            }

            // The light navigation bar flag exists only from API 26 (O), so below that the
            // navigation bar style is not touched.
            if (bottomBarColor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if ("light".equals(bottomBarColor)) {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                } else {
                    systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            }

            // Применяем только если флаги изменились
            if (systemUiVisibility != decor.getSystemUiVisibility()) {
                // The flags are written only if they differ from the current ones, which avoids a
                // needless system UI update.
                decor.setSystemUiVisibility(systemUiVisibility);
            }
        }
    }

    /**
     * The callback contract shared by the update task and the fragments: success with an exchange
     * name (null means none in particular), failure with a name and error text, and a plain list
     * refresh.
     */
    public interface ExchangeUpdateListener {
        void onExchangeUpdate(String updatedExchangeName);

        void onExchangeUpdateError(String updatedExchangeName, String error);

        void updateExchangeAdapter();
    }
}
