/*
 * Provides the settings screen, which shows the stored values from SettingsModel, the database
 * controller and AppPreferences and writes edits back. onCreateView binds the views and hooks up
 * the save button and keyboard hiding. onViewCreated builds the list adapters, fills values
 * through initSettings, and takes a snapshot of the exchange check states as the baseline for
 * change detection. Theme clicks apply night mode at once and set the static isSwitchChanged flag.
 * onBackPressed compares every edited value with the stored one and then either returns to menu
 * item 0 or calls saveSettings(true), which validates through the SettingsModel setters in order,
 * persists the values, logs analytics and removes the fragment.
 */
package com.sellalin.elegant.coinalarm.UI;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.RatesTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.SettingsRepository;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Settings.ExchangesCheckListAdapter;
import com.sellalin.elegant.coinalarm.Settings.LanguageExpandAdapter;
import com.sellalin.elegant.coinalarm.Settings.SettingsModel;
import com.sellalin.elegant.coinalarm.Settings.SoundsExpandAdapter;
import com.sellalin.elegant.coinalarm.Utils.ActivityUtils;
import com.sellalin.elegant.coinalarm.Utils.AnalyticsUtils;
import com.sellalin.elegant.coinalarm.Utils.AppConstants;
import com.sellalin.elegant.coinalarm.Utils.AppPreferences;
import com.sellalin.elegant.coinalarm.Utils.Firebase.CustomEvent;
import com.sellalin.elegant.coinalarm.Utils.Firebase.Param;
import com.sellalin.elegant.coinalarm.Utils.MathUtils;
import com.sellalin.elegant.coinalarm.Utils.URLSpanNoUnderline;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SettingsFragment extends Fragment {
    private final static String TAG = "SettingsFragment";

    /**
     * With this constructor exchangeUpdateListener stays null, and saveSettings checks for null
     * before using it, so closing still works without a listener.
     */
    public SettingsFragment() {
    }

    /**
     * saveSettings calls this listener only after a valid save that also closes the fragment, so
     * the host can refresh its exchange adapter.
     */
    public SettingsFragment(MainCoinsActivity.ExchangeUpdateListener exchangeUpdateListener) {
        this.exchangeUpdateListener = exchangeUpdateListener;
    }

    EditText update_interval_edit_text;
    Button save_button;
    ExchangesCheckListAdapter check_list_adapter;
    ExchangesCheckListAdapter base_currency_list_adapter;
    ExchangesCheckListAdapter second_currency_list_adapter;
    LanguageExpandAdapter language_expand_adapter;
    /**
     * This baseline is filled at the end of onViewCreated and read by getCheckedListChanged, so
     * change detection depends on onViewCreated having run first.
     */
    HashMap<String, Boolean> old_checked_exchanges;
    ExpandableListView exchanges_expand_list;
    ExpandableListView base_currency_expand_list;
    ExpandableListView second_currency_expand_list;

    TextView interval_title_text_view;
    TextView language_title_text_view;
    TextView app_theme_text_view;
    ConstraintLayout day_layout;
    ConstraintLayout midnight_layout;
    ConstraintLayout night_layout;
    RadioButton day_radio_button;
    RadioButton midnight_radio_button;
    RadioButton night_radio_button;
    ConstraintLayout root_layout;

    TextView day_text_view;
    TextView midnight_text_view;
    TextView night_text_view;

    TextView rates_text_view;
    TextView rates_text_view_eur;
    TextView rates_link_text_view;
    TextView rates_date_text_view;
    LinearLayout rates_title_layout;

    ExpandableListView language_expand_list;
    ExpandableListView sounds_expand_list;
    SoundsExpandAdapter sounds_expand_adapter;
    MediaPlayer mediaPlayer;

    Context context;
    /**
     * Because the field is static, every instance shares it, and each run of onViewCreated
     * replaces it with a new controller bound to the current context.
     */
    static DatabaseController dbController;
    /**
     * Because it is static, the flag keeps its value when the fragment is rebuilt after a night
     * mode switch, so initSettings can tell that a theme click just happened. Only onBackPressed
     * (when nothing else changed) and a valid saveSettings clear it.
     */
    static boolean isSwitchChanged;
    MainCoinsActivity.ExchangeUpdateListener exchangeUpdateListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_settings, container, false);
        SettingsModel.initLanguage(getActivity());

        update_interval_edit_text = fragmentLayout.findViewById(R.id.updateIntervalText);
        exchanges_expand_list = fragmentLayout.findViewById(R.id.exchangesCheckExpandList);
        base_currency_expand_list = fragmentLayout.findViewById(R.id.baseCurrencyExpandList);
        second_currency_expand_list = fragmentLayout.findViewById(R.id.secondCurrencyExpandList);
        language_expand_list = fragmentLayout.findViewById(R.id.languageExpandListView);
        sounds_expand_list = fragmentLayout.findViewById(R.id.soundsExpandListView);

        interval_title_text_view = fragmentLayout.findViewById(R.id.intervalTitleTextView);
        language_title_text_view = fragmentLayout.findViewById(R.id.languageTitleTextView);
        rates_text_view = fragmentLayout.findViewById(R.id.ratesTextView);
        rates_text_view_eur = fragmentLayout.findViewById(R.id.ratesTextViewEur);
        rates_link_text_view = fragmentLayout.findViewById(R.id.ratesLinkTextView);
        rates_date_text_view = fragmentLayout.findViewById(R.id.ratesDateTextView);
        rates_title_layout = fragmentLayout.findViewById(R.id.rates_title);

        day_layout = fragmentLayout.findViewById(R.id.day_layout);
        midnight_layout = fragmentLayout.findViewById(R.id.midnight_layout);
        night_layout = fragmentLayout.findViewById(R.id.night_layout);
        day_radio_button = fragmentLayout.findViewById(R.id.day_radio_button);
        midnight_radio_button = fragmentLayout.findViewById(R.id.midnight_radio_button);
        night_radio_button = fragmentLayout.findViewById(R.id.night_radio_button);
        root_layout = fragmentLayout.findViewById(R.id.root_layout);

        app_theme_text_view = fragmentLayout.findViewById(R.id.app_theme_text_view);
        day_text_view = fragmentLayout.findViewById(R.id.day_text_view);
        midnight_text_view = fragmentLayout.findViewById(R.id.midnight_text_view);
        night_text_view = fragmentLayout.findViewById(R.id.night_text_view);

        save_button = fragmentLayout.findViewById(R.id.saveButton);
        // The save button always asks saveSettings to close the screen, but the fragment closes
        // only if every SettingsModel setter accepted its value.
        save_button.setOnClickListener(view -> {
            saveSettings(true);
        });

        // Touches anywhere in the scroll view's subtree hide the keyboard, while EditText views
        // get no listener, so tapping the interval field still focuses it and opens input.
        setupUI(fragmentLayout.findViewById(R.id.settingsScrollView));

        return fragmentLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MainCoinsActivity.setToolbarTitle(R.string.settings_title, true);

        context = getContext();
        dbController = new DatabaseController(context);

        // config exchange check_list
        HashMap<String, Boolean> exchanges_map = dbController.getExchangesCheckedList();
        // The exchange list passes false here, while both currency lists pass true. The exchange
        // list is read back with getCheckedOptions and the currency lists with
        // getFirstCheckedOption.
        check_list_adapter = new ExchangesCheckListAdapter(context, exchanges_map, false, R.string.settings_choose_exchanges);
        exchanges_expand_list.setAdapter(check_list_adapter);
        exchanges_expand_list.setOnChildClickListener(check_list_adapter);
        exchanges_expand_list.setOnGroupClickListener(check_list_adapter);
        exchanges_expand_list.setDivider(null);

        // config base_currency List
        HashMap<String, Boolean> base_currency_map = AppConstants.getAvailableCurrencyMap();
        // The stored symbol is marked true only if it is already a key of the offered map, so a
        // stored symbol outside the offered set leaves nothing pre-checked.
        if (base_currency_map.containsKey(SettingsModel.getBaseCurrencySymbol()))
            base_currency_map.put(SettingsModel.getBaseCurrencySymbol(), true);
        base_currency_list_adapter = new ExchangesCheckListAdapter(context, base_currency_map, true, R.string.base_currency_settings);
        base_currency_expand_list.setAdapter(base_currency_list_adapter);
        base_currency_expand_list.setOnChildClickListener(base_currency_list_adapter);
        base_currency_expand_list.setOnGroupClickListener(base_currency_list_adapter);
        base_currency_expand_list.setDivider(null);

        // config second_currency List
        HashMap<String, Boolean> second_currency_map = AppConstants.getAvailableCurrencyMap();
        if (second_currency_map.containsKey(SettingsModel.getSecondCurrencySymbol()))
            second_currency_map.put(SettingsModel.getSecondCurrencySymbol(), true);
        second_currency_list_adapter = new ExchangesCheckListAdapter(context, second_currency_map, true, R.string.second_currency_settings);
        // Only the second currency list gets this flag; the base currency list keeps the adapter's
        // default.
        second_currency_list_adapter.setIsNoOptionCanBeSelected(true);
        second_currency_expand_list.setAdapter(second_currency_list_adapter);
        second_currency_expand_list.setOnChildClickListener(second_currency_list_adapter);
        second_currency_expand_list.setOnGroupClickListener(second_currency_list_adapter);
        second_currency_expand_list.setDivider(null);

        // config language_expand_list
        language_expand_adapter = new LanguageExpandAdapter(context);
        language_expand_list.setAdapter(language_expand_adapter);
        // Child clicks go to this fragment's own listener rather than to the adapter, so the
        // visible labels can be relabeled in the new language at once; group clicks still go to
        // the adapter.
        language_expand_list.setOnChildClickListener(languageChildClickListener);
        language_expand_list.setOnGroupClickListener(language_expand_adapter);

        // config sounds_expand_list
        sounds_expand_adapter = new SoundsExpandAdapter(context);
        sounds_expand_list.setAdapter(sounds_expand_adapter);
        // The sounds list gets only a group click listener here, and the chosen sound is read back
        // through getSelectedIndex when saving.
        sounds_expand_list.setOnGroupClickListener(sounds_expand_adapter);

        // config rates textView
        String text = "<a href='https://www.ecb.europa.eu/stats/policy_and_exchange_rates/euro_reference_exchange_rates/html/eurofxref-graph-usd.en.html'>European Central Bank</a>";
        // Html.fromHtml turns the anchor into a URL span and LinkMovementMethod makes it tappable;
        // the Spannable cast relies on the TextView holding that spanned text after setText.
        rates_link_text_view.setText(Html.fromHtml(text));
        rates_link_text_view.setMovementMethod(LinkMovementMethod.getInstance());
        URLSpanNoUnderline.removeUnderlines((Spannable) rates_link_text_view.getText());

        // initSettings reads dbController and the views bound in onCreateView, so it must run
        // after both are set up.
        initSettings();

        //expand list
        check_list_adapter.expandList(exchanges_expand_list, 0);
        base_currency_list_adapter.expandList(base_currency_expand_list, 0);

        day_layout.setOnClickListener(appThemeClickListener);
        midnight_layout.setOnClickListener(appThemeClickListener);
        night_layout.setOnClickListener(appThemeClickListener);
        day_radio_button.setOnClickListener(appThemeClickListener);
        midnight_radio_button.setOnClickListener(appThemeClickListener);
        night_radio_button.setOnClickListener(appThemeClickListener);

        // This baseline is read fresh from the database after the adapters are set up;
        // getCheckedListChanged compares the adapter's current options against it.
        old_checked_exchanges = dbController.getExchangesCheckedList();

        // Focus swaps the field's bottom border drawable, black while editing and gray otherwise.
        update_interval_edit_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    update_interval_edit_text.setBackgroundResource(R.drawable.border_bottom_black);
                } else {
                    update_interval_edit_text.setBackgroundResource(R.drawable.border_bottom_gray);
                }
            }
        });
    }

    /**
     * The three row layouts and their three radio buttons share this listener. It branches first
     * on view type and then on id, so tapping a row or its button leads to the same theme method.
     */
    View.OnClickListener appThemeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "----> layout.onClick()");
            if (view instanceof ConstraintLayout) {
                ConstraintLayout layout = (ConstraintLayout) view;
                if (layout.getId() == R.id.day_layout) {
                    Log.d(TAG, "-------> id.day_layout");
                    setDayTheme();
                } else if (layout.getId() == R.id.midnight_layout) {
                    setMidnightTheme();
                } else if (layout.getId() == R.id.night_layout) {
                    setNightTheme();
                }
            } else if (view instanceof RadioButton) {
                RadioButton button = (RadioButton) view;
                if (button.getId() == R.id.day_radio_button) {
                    setDayTheme();
                } else if (button.getId() == R.id.midnight_radio_button) {
                    setMidnightTheme();
                } else if (button.getId() == R.id.night_radio_button) {
                    setNightTheme();
                }
            }
        }
    };

    /**
     * Day stores MODE_NIGHT_NO and applies it at once through setDefaultNightMode; the stored
     * midnight flag is left as it was.
     */
    private void setDayTheme() {
        Log.d(TAG, "-------> id.midnight_layout");
        AppPreferences.getInstance().setAppThemeMode(AppCompatDelegate.MODE_NIGHT_NO);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        day_radio_button.setChecked(true);
        midnight_radio_button.setChecked(false);
        night_radio_button.setChecked(false);
        isSwitchChanged = true;
    }

    /**
     * Midnight stores MODE_NIGHT_YES with the midnight flag set. If the configuration is already
     * night, no mode switch is needed and only the root background changes to the midnight surface
     * color; if it is day, setDefaultNightMode switches to night. An undefined uiMode changes only
     * the preferences and the buttons.
     */
    private void setMidnightTheme() {
        Log.d(TAG, "-------> id.midnight_layout");
        AppPreferences.getInstance().setAppThemeMode(AppCompatDelegate.MODE_NIGHT_YES);
        AppPreferences.getInstance().setAppThemeMidnight(true);
        day_radio_button.setChecked(false);
        midnight_radio_button.setChecked(true);
        night_radio_button.setChecked(false);
        isSwitchChanged = true;

        // Masking uiMode with UI_MODE_NIGHT_MASK leaves one of NIGHT_YES, NIGHT_NO or
        // NIGHT_UNDEFINED, which the switch below handles.
        int currentNightMode = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_YES:
                root_layout.setBackgroundColor(getResources().getColor(R.color.surface_midnight));
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
        }
    }

    /**
     * Night works like midnight but clears the midnight flag, and when already in night mode it
     * sets the plain surface color back instead of the midnight one.
     */
    private void setNightTheme() {
        Log.d(TAG, "-------> id.night_layout");
        AppPreferences.getInstance().setAppThemeMode(AppCompatDelegate.MODE_NIGHT_YES);
        AppPreferences.getInstance().setAppThemeMidnight(false);
        day_radio_button.setChecked(false);
        midnight_radio_button.setChecked(false);
        night_radio_button.setChecked(true);
        isSwitchChanged = true;

        int currentNightMode = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_YES:
                root_layout.setBackgroundColor(getResources().getColor(R.color.surface));
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, so the interval field holding
        // focus does not pop it up.
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rates_title_layout != null) {
            rates_title_layout = null;
        }
    }

    /**
     * An empty interval field blocks leaving and shows a toast. Otherwise seven checks are
     * combined: if the exchange list, interval, language, sound, base currency and second currency
     * all match the stored values and no theme was clicked, nothing is saved. For example, field
     * "15" with a stored interval of 15 and nothing else touched leads to the plain exit. Any
     * single difference goes through saveSettings(true) instead.
     */
    public void onBackPressed() {
        String update_interval = update_interval_edit_text.getText().toString();
        HashMap<String, Boolean> checked_options = check_list_adapter.getCheckedOptions();
        boolean checked_changed = getCheckedListChanged(checked_options);
        String language = language_expand_adapter.getSelectedLanguageSymbol();
        String baseCurrencySymbol = base_currency_list_adapter.getFirstCheckedOption();
        String secondCurrencySymbol = second_currency_list_adapter.getFirstCheckedOption();
        if (update_interval.isEmpty()) {
            Toast.makeText(context, R.string.empty_update_interval_field, Toast.LENGTH_SHORT).show();
        } else
        if (!(checked_changed ||
                SettingsModel.getUpdateIntervalMin() != Long.parseLong(update_interval) ||
                !SettingsModel.getLanguageSymbol().equals(language) ||
                sounds_expand_adapter.getIsOptionChanged() ||
                !SettingsModel.getBaseCurrencySymbol().equals(baseCurrencySymbol) ||
                !SettingsModel.getSecondCurrencySymbol().equals(secondCurrencySymbol) ||
                isSwitchChanged)) {
            // With no attached activity, this branch neither clears the flag nor changes the menu
            // selection.
            if (getActivity() != null) {
                // Nothing changed: just leave the settings screen
                isSwitchChanged = false;
                MainCoinsActivity.setSelectedMenuItem(0);
            }
        } else {
            // Save changed options when leaving the screen
            saveSettings(true);
        }
    }

    /**
     * Applies the chosen language right away as a preview. It updates the resources configuration
     * with a Locale built from the selected symbol, so later setText calls with string ids resolve
     * in that language. invalidateViews makes each list redraw its rows with the new strings. The
     * stored language changes only later, in saveSettings. Returning true marks the click as
     * handled.
     */
    ExpandableListView.OnChildClickListener languageChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
            language_expand_adapter.setSelectedIndex(childPosition);
            language_expand_adapter.collapseList(parent, groupPosition);

            Locale myLocale = new Locale(language_expand_adapter.getSelectedLanguageSymbol());
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);

            interval_title_text_view.setText(R.string.update_interval);
            language_title_text_view.setText(R.string.application_language);
            app_theme_text_view.setText(R.string.app_theme);
            day_text_view.setText(R.string.theme_day);
            midnight_text_view.setText(R.string.theme_midnight);
            night_text_view.setText(R.string.theme_night);
            // Sets a static flag in CoinsPagesListFragment when the preview language changes.
            CoinsPagesListFragment.is_change_language = true;

            exchanges_expand_list.invalidateViews();
            base_currency_expand_list.invalidateViews();
            second_currency_expand_list.invalidateViews();
            sounds_expand_list.invalidateViews();
            save_button.setText(R.string.save);

            return true;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Walks the view tree recursively and gives every non-EditText view, including container
     * groups, a touch listener that hides the keyboard. The listener returns false so the touch
     * still reaches normal scrolling and click handling. Views added after this call get no
     * listener.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Hides the soft keyboard
     */
    private void hideSoftKeyboard() {
        // hideSoftInputFromWindow needs the window token of the focused view, so when nothing has
        // focus the keyboard is left as it is.
        if (getActivity() != null) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The language comparison below must run before setLanguageSymbol overwrites the stored
     * symbol, otherwise a new language would never be detected or logged.
     */
    public void saveSettings(boolean isCloseFragment) {
        Log.d(TAG, "------> saveSettings() isCloseFragment = " + isCloseFragment);
        boolean is_save_valid = true;

        String update_interval = update_interval_edit_text.getText().toString();
        String language = language_expand_adapter.getSelectedLanguageSymbol();
        int selected_sound_idex = sounds_expand_adapter.getSelectedIndex();
        String newBaseCurrency = base_currency_list_adapter.getFirstCheckedOption();
        String newSecondCurrency = second_currency_list_adapter.getFirstCheckedOption();
        String oldBaseCurrency = SettingsModel.getBaseCurrencySymbol();
        boolean isBaseCurrencyChanged = !oldBaseCurrency.equals(newBaseCurrency);

        if (!SettingsModel.getLanguageSymbol().equals(language)) {
            MainCoinsActivity.changeLanguage();
            // Save language name to analytics db
            AnalyticsUtils.logEvent(CustomEvent.SETTINGS_LANGUAGE_SAVE, new Param("content", language));
        }

        // The && chain short-circuits. As soon as one setter returns false, the setters after it
        // are never called. For example, if setUpdateIntervalMin rejects the text, language, sound
        // and both currencies are not set, saveFile is skipped, and getErrorMsg is shown instead.
        is_save_valid = is_save_valid && SettingsModel.setUpdateIntervalMin(update_interval);
        is_save_valid = is_save_valid && SettingsModel.setLanguageSymbol(language);
        is_save_valid = is_save_valid && SettingsModel.setAlarmSoundIndex(selected_sound_idex);
        is_save_valid = is_save_valid && SettingsModel.setBaseCurrencySymbol(newBaseCurrency);
        is_save_valid = is_save_valid && SettingsModel.setSecondCurrencySymbol(newSecondCurrency);

        if (is_save_valid) {
            // The file is written only after all five setters accept their values, so a rejected
            // field never reaches disk through this call.
            SettingsModel.saveFile();

            // MODE_NIGHT_NO for day, MODE_NIGHT_YES when midnight or night is checked. The flag is
            // cleared whether or not the theme changed, so the next onBackPressed sees no pending
            // theme change.
            if (isSwitchChanged) {
                // The mode is taken again from the checked radio button and stored, even though
                // the theme methods already stored it, and then the repository is told the theme
                // changed.
                int appThemeNightMode = getAppThemeModeFromSwitch();
                AppPreferences.getInstance().setAppThemeMode(appThemeNightMode);
                SettingsRepository.getInstance().triggerThemeChanged();
                logSaveTheme(appThemeNightMode);
            }
            isSwitchChanged = false;

            // Closing happens only when the caller asks for it and an activity is attached. It
            // refreshes the host's exchange adapter, hides the keyboard, selects menu item 0 and
            // removes this fragment.
            if (isCloseFragment && getActivity() != null){
                if (exchangeUpdateListener != null) {
                    exchangeUpdateListener.updateExchangeAdapter();
                }

                hideSoftKeyboard();
                //Close Fragment
                MainCoinsActivity.setSelectedMenuItem(0);
                ActivityUtils.removeFragment(getActivity().getSupportFragmentManager(), this);
            }

            // Compares the adapter's options with the snapshot taken in onViewCreated, and writes
            // to the database only when some baseline entry differs.
            boolean checked_list_changed = getCheckedListChanged(check_list_adapter.getCheckedOptions());
            if (checked_list_changed) {
                Log.d(TAG, "----------> checked_list_changed: " + checked_list_changed);
                dbController.saveExchangesCheckList(check_list_adapter.getCheckedOptions());
                // Save exchanges list to analytics db
                Set<String> exchangeList = check_list_adapter.getCheckedOptions().keySet();
                StringBuilder sb = new StringBuilder();
                for (String key : exchangeList) {
                    sb.append(key).append(", ");
                }
                AnalyticsUtils.logEvent(CustomEvent.SETTINGS_EXCHANGE_SAVE, new Param("content", sb));
            } else {
                Log.d(TAG, "----------> checked_list_changed: " + checked_list_changed);
            }

            Toast.makeText(context, getResources().getString(R.string.settings_saved), Toast.LENGTH_SHORT).show();

            // The tab host is rebuilt only when the exchange selection changed; other settings
            // leave it untouched.
            if (checked_list_changed) {
                CoinsPagesListFragment.updateTabHost();
            }
        } else {
            // A long toast shows the message SettingsModel kept from the setter that failed.
            Toast.makeText(context, SettingsModel.getErrorMsg(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * MODE_NIGHT_YES is split by the stored midnight flag. Any other value logs nothing.
     */
    private void logSaveTheme(int appThemeNightMode) {
        switch (appThemeNightMode) {
            case AppCompatDelegate.MODE_NIGHT_NO:
                AnalyticsUtils.logEvent(CustomEvent.SETTINGS_THEME_SAVE, new Param("content", "MODE_DAY"));
                break;
            case AppCompatDelegate.MODE_NIGHT_YES:
                if (AppPreferences.getInstance().getAppThemeMidnight()) {
                    AnalyticsUtils.logEvent(CustomEvent.SETTINGS_THEME_SAVE, new Param("content", "MODE_MIDNIGHT"));
                } else {
                    AnalyticsUtils.logEvent(CustomEvent.SETTINGS_THEME_SAVE, new Param("content", "MODE_NIGHT"));
                }
                break;
        }
    }

    /**
     * Checks only keys from the old snapshot, so a key present only in checked_list is ignored. A
     * key missing from checked_list gives null, which differs from any stored value and counts as
     * changed. For example, old {A:true, B:false} against new {A:true, B:true} returns true when
     * it reaches B.
     */
    public boolean getCheckedListChanged(HashMap<String, Boolean> checked_list) {
        Log.d(TAG, "getCheckedListChanged()");
        Map<String, Boolean> old_list = old_checked_exchanges;
        for (Map.Entry<String, Boolean> entry : old_list.entrySet()) {
            Log.d(TAG, "---------------------------------------");
            Log.d(TAG, "entry.key = " + entry.getKey() + "entry.value = " + entry.getValue() + " | checked_list.get(entry.getKey) = " + checked_list.get(entry.getKey()));
            Log.d(TAG, "entry.value =! checked_list.value : " + (entry.getValue() != checked_list.get(entry.getKey())));
            if (entry.getValue() != checked_list.get(entry.getKey())) {
                return true;
            }
        }
        return false;
    }

    private void initSettings() {
        // The stored interval becomes the field text, and the cursor goes to its end; for example,
        // 15 gives "15" with the selection at 2.
        long update_interval = SettingsModel.getUpdateIntervalMin();

        Log.d(TAG, "----> initSettings()");
        update_interval_edit_text.setText(String.valueOf(update_interval));
        update_interval_edit_text.setSelection(String.valueOf(update_interval).length());
        // Each rate getter queries the EUR row on its own; if the row is missing, it hides the
        // rates title layout and returns an empty string.
        rates_text_view_eur.setText(getRatesTextEur());
        rates_text_view.setText(getRatesTextUsd());
        RatesTable ratesTable = dbController.getRatesTable("EUR");
        // With no EUR row, the date view keeps its layout text; otherwise it shows the server
        // update date as day.month.year.
        if (ratesTable != null) {
            rates_date_text_view.setText(ratesTable.getUpdateDateServer().toString("dd.MM.yyyy"));
        }

        // A mode of -1 means no theme has been stored yet. In that case, or right after a theme
        // click that recreated the screen, the radio buttons follow the current uiMode. Otherwise
        // they follow the stored mode, MODE_NIGHT_NO for day and MODE_NIGHT_YES for night or
        // midnight, told apart by the midnight flag.
        if (AppPreferences.getInstance().getAppThemeMode() == -1 || isSwitchChanged) {
            // An undefined uiMode leaves every radio button unchecked and the background
            // unchanged.
            int currentNightMode = getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK;
            switch (currentNightMode) {
                case Configuration.UI_MODE_NIGHT_NO:
                    // Night mode is not active, we're in day time
                    day_radio_button.setChecked(true);
                    root_layout.setBackgroundColor(getResources().getColor(R.color.surface));
                    Log.d(TAG, "------> theme_mode_init: NIGHT_NO #2");
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    // Night mode is active, we're at night!
                    if (AppPreferences.getInstance().getAppThemeMidnight()) {
                        midnight_radio_button.setChecked(true);
                        root_layout.setBackgroundColor(getResources().getColor(R.color.surface_midnight));
                        Log.d(TAG, "------> theme_mode_init: MIDNIGHT #2");
                    } else {
                        night_radio_button.setChecked(true);
                        root_layout.setBackgroundColor(getResources().getColor(R.color.surface));
                        Log.d(TAG, "------> theme_mode_init: NIGHT_YES #2");
                    }
                    break;
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    break;
            }
        } else {
            // Any stored value other than MODE_NIGHT_NO or MODE_NIGHT_YES checks no button and
            // leaves the background as it is.
            switch (AppPreferences.getInstance().getAppThemeMode()) {
                case AppCompatDelegate.MODE_NIGHT_NO:
                    day_radio_button.setChecked(true);
                    root_layout.setBackgroundColor(getResources().getColor(R.color.surface));
                    Log.d(TAG, "------> theme_mode_init: NIGHT_NO #1");
                    break;
                case AppCompatDelegate.MODE_NIGHT_YES:
                    if (AppPreferences.getInstance().getAppThemeMidnight()) {
                        midnight_radio_button.setChecked(true);
                        root_layout.setBackgroundColor(getResources().getColor(R.color.surface_midnight));
                        Log.d(TAG, "------> theme_mode_init: MIDNIGHT #1");
                    } else {
                        night_radio_button.setChecked(true);
                        root_layout.setBackgroundColor(getResources().getColor(R.color.surface));
                        Log.d(TAG, "------> theme_mode_init: NIGHT_YES #1");
                    }
                    break;
            }
            Log.d(TAG, "----> getNightMode from settings");
        }
    }

    /**
     * Picks the direction from the base currency list: "USD" shows the price as EUR per USD, and
     * any other symbol shows its inverse. For example, a price of 0.8 gives "1 EUR = " followed by
     * 1.25 scaled to four decimals, then " USD".
     */
    public String getRatesText() {
        RatesTable ratesTable = dbController.getRatesTable("EUR");

        if (ratesTable == null) {
            rates_title_layout.setVisibility(View.GONE);
            return "";
        } else if (base_currency_list_adapter.getFirstCheckedOption().equals("USD")) {
            return "1 USD = " + MathUtils.getScaleString(ratesTable.getPrice(), 4) + " EUR";
        } else {
            return "1 EUR = " + MathUtils.getScaleString(1.0 / ratesTable.getPrice(), 4) + " USD";
        }
    }

    /**
     * Reads the stored EUR price as EUR per USD; a price of 0.9234 gives "1 USD = " followed by
     * 0.9234 scaled to four decimals, then " EUR".
     */
    public String getRatesTextUsd() {
        RatesTable ratesTable = dbController.getRatesTable("EUR");

        if (ratesTable == null) {
            rates_title_layout.setVisibility(View.GONE);
            return "";
        } else {
            return "1 USD = " + MathUtils.getScaleString(ratesTable.getPrice(), 4) + " EUR";
        }
    }

    /**
     * Shows the inverse of the stored price, 1.0 / price, scaled to four decimals; a price of 0.8
     * gives 1.25 USD per EUR.
     */
    public String getRatesTextEur() {
        RatesTable ratesTable = dbController.getRatesTable("EUR");

        if (ratesTable == null) {
            rates_title_layout.setVisibility(View.GONE);
            return "";
        } else {
            return "1 EUR = " + MathUtils.getScaleString(1.0 / ratesTable.getPrice(), 4) + " USD";
        }
    }

    /**
     * MODE_NIGHT_NO means day, MODE_NIGHT_YES means night or midnight. The midnight distinction
     * lives only in AppPreferences.
     */
    public int getAppThemeModeFromSwitch() {
        // If no button is checked, for example after an undefined uiMode in initSettings, this
        // still returns MODE_NIGHT_NO.
        int themeMode = AppCompatDelegate.MODE_NIGHT_NO;
        if (midnight_radio_button.isChecked() || night_radio_button.isChecked()) {
            themeMode = AppCompatDelegate.MODE_NIGHT_YES;
        }
        return themeMode;
    }
}
