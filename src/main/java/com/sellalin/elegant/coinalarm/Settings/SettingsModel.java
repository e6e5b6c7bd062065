/*
 * Holds the app's settings in static fields, seeded with defaults, with a lazily created singleton
 * whose creation stores a Context and the files directory and then overlays values from
 * settings.json. The static getters and setters work on those fields directly, and saveFile writes
 * five of them back as JSON while copying the language code into AppPreferences. initLanguage
 * takes the stored language code and applies it as the default locale and the resources
 * configuration. getInstance must run before saveFile, checkSettingsFileExists or a rejected
 * setter value, since those need the stored path or Context.
 */
package com.sellalin.elegant.coinalarm.Settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Utils.ActivityUtils;
import com.sellalin.elegant.coinalarm.Utils.AppPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsModel {
    /**
     * Set only by the constructor, so file methods need getInstance to have run first.
     */
    private static String settings_file_path;

    private static final String TAG = SettingsModel.class.getSimpleName();

    private static final String settings_filename = "settings.json";

    private static SettingsModel settingsModel;

    static long update_interval_min;
    static String baseCurrencySymbol;
    static String language_symbol;
    static String secondCurrencySymbol;
    static int alarm_sound_index;
    /**
     * Used to load error messages; because the validating setters read it, a rejected value before
     * getInstance throws NullPointerException.
     */
    static Context cntx;
    /**
     * Message of the latest rejected value; a later successful set does not clear it.
     */
    static String errorMsg;
    static String[] alarm_sounds_list;
    private static int alarms_count_max;

    /**
     * Holds one of the SORT_BY_ constants; neither it nor isUpSort is written by saveFile.
     */
    public static int sort_by_code;

    public static boolean isUpSort;

    public static final int SORT_BY_SYMBOL = 31;
    public static final int SORT_BY_PERCENT = 79;
    public static final int SORT_BY_PRICE_USD = 63;
    public static final int SORT_BY_PRICE_BTC = 47;

    static{
        baseCurrencySymbol = "USD";
        language_symbol = "en";
        secondCurrencySymbol = "EUR";
        update_interval_min = 1;
        alarm_sounds_list = new String[]{"Alarm_beep", "Alien", "Appregio", "Bell", "Cheerful", "Gentle_wake",
                "Man_laughing", "Security_alarm", "Security_alarm2"};
        alarm_sound_index = 0;
        alarms_count_max = 20;
        sort_by_code = SORT_BY_PRICE_BTC;
        isUpSort = false;
    }

    private SettingsModel(Context cntx) {
        SettingsModel.cntx = cntx;
        settings_file_path = cntx.getApplicationContext().getFilesDir().getPath();
    }

    /**
     * Later calls ignore ctx and return the first instance. The constructor sets cntx and the path
     * before initSettings, because loading needs both.
     */
    public static SettingsModel getInstance(Context ctx) {
        if(settingsModel == null){
            settingsModel = new SettingsModel(ctx);
            settingsModel.initSettings();
        }

        return settingsModel;
    }

    public static boolean setUpdateIntervalMin(long mins){
        // Example: 0 is refused with an error message and the interval keeps its old value; 1 or
        // more is stored.
        if(mins < 1){
            errorMsg = cntx.getResources().getString(R.string.err_settings_low_update_interval);
            return false;
        }
        update_interval_min = mins;
        return true;
    }

    public static boolean setUpdateIntervalMin(String mins_str){
        long mins;

        // An empty string is refused; non-numeric text makes Long.parseLong throw
        // NumberFormatException, which is not caught here.
        if(mins_str.isEmpty()){
            errorMsg = cntx.getResources().getString(R.string.empty_update_interval_field);
            return false;
        }

        mins = Long.parseLong(mins_str);

        return setUpdateIntervalMin(mins);
    }

    public static boolean setBaseCurrencySymbol(String symbol){
        // Only emptiness is checked; any other text is stored as given.
        if(symbol.isEmpty()){
            errorMsg = cntx.getResources().getString(R.string.empty_update_interval_field);
            return false;
        }
        baseCurrencySymbol = symbol;
        return true;
    }

    public static boolean setSecondCurrencySymbol(String symbol){
        secondCurrencySymbol = symbol;
        return true;
    }

    public static boolean setLanguageSymbol(String symbol){
        language_symbol = symbol;

        return true;
    }

    /**
     * No range check; getAlarmSoundName indexes alarm_sounds_list with this value, so anything
     * outside 0..8 throws there.
     */
    public static boolean setAlarmSoundIndex(int ind){
        alarm_sound_index = ind;
        return true;
    }

    public static long getUpdateIntervalMin(){
        return update_interval_min;
    }

    public static String getErrorMsg(){
        return errorMsg;
    }

    /**
     * Only these five settings are persisted; sorting fields and the alarm limit are not written.
     */
    private static JSONObject getJSONObject(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("update_interval_min", update_interval_min);
            jsonObject.put("language_symbol", language_symbol);
            jsonObject.put("alarm_sound_index", alarm_sound_index);
            jsonObject.put("base_currency_symbol", baseCurrencySymbol);
            jsonObject.put("second_currency_symbol", secondCurrencySymbol);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static String getLanguageSymbol(){
        return language_symbol;
    }

    public static int getAlarmSoundIndex(){
        return alarm_sound_index;
    }

    public static String[] getAlarmSoundsList(){
        return alarm_sounds_list;
    }

    public static String getAlarmSoundName(){
        return alarm_sounds_list[alarm_sound_index];
    }

    public static int getAlarmsCountMax(){
        return alarms_count_max;
    }

    public static String getBaseCurrencySymbol(){
        return baseCurrencySymbol;
    }

    public static String getSecondCurrencySymbol(){
        return secondCurrencySymbol;
    }

    /**
     * Overwrites settings.json in the files directory, encoding with the platform default charset.
     * Any exception, including one from the AppPreferences copy after the write, makes the result
     * false.
     */
    public static boolean saveFile(){
        JSONObject jsonObject = getJSONObject();

        File f = new File(settings_file_path, settings_filename);
        try (FileOutputStream outputStream = new FileOutputStream(f)) {

            outputStream.write(jsonObject.toString().getBytes());

            AppPreferences.getInstance().setLangSymbol(getLanguageSymbol());

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns null when the file is missing, cannot be read or is not valid JSON; initSettings
     * then keeps the defaults.
     */
    private JSONObject readSettingsFile(){
        File f = new File(settings_file_path, settings_filename);
        if(f.exists()) {
            StringBuilder text = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new FileReader(f))) {
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }

                try {
                    return new JSONObject(text.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static boolean checkSettingsFileExists(){
        File f = new File(settings_file_path, settings_filename);
        return f.exists();
    }

    public static void setExchangeChecked(String exchange_name, boolean isChecked){

    }

    /**
     * Values go through the setters, so an interval below 1 or an empty base symbol is refused and
     * the default kept. The interval is saved as a number but read with getString, which yields
     * its text for parseLong. A JSONException on one key skips the keys after it.
     */
    public void initSettings(){
        JSONObject jsonObject = readSettingsFile();

        if(jsonObject != null){
            try {
                if(jsonObject.has("update_interval_min"))
                    setUpdateIntervalMin(Long.parseLong(jsonObject.getString("update_interval_min")));
                if(jsonObject.has("language_symbol"))
                    setLanguageSymbol(jsonObject.getString("language_symbol"));
                if(jsonObject.has("alarm_sound_index"))
                    setAlarmSoundIndex(jsonObject.getInt("alarm_sound_index"));
                if(jsonObject.has("base_currency_symbol"))
                    setBaseCurrencySymbol(jsonObject.getString("base_currency_symbol"));
                if(jsonObject.has("second_currency_symbol"))
                    setSecondCurrencySymbol(jsonObject.getString("second_currency_symbol"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void initLanguage(Context ctx) {
        // The AppPreferences value replaces the model's code; when it is null, the code falls back
        // to ActivityUtils.getCurrentLangSymbol.
        language_symbol = AppPreferences.getInstance().getLangSymbol();
        Log.d(TAG, "---------> initLanguage() language_symbol = " + language_symbol);
        Log.d(TAG, "---------> currentLangSymbol = " + ActivityUtils.getCurrentLangSymbol(ctx));

        if (language_symbol == null)
            language_symbol = ActivityUtils.getCurrentLangSymbol(ctx);

        // With a null ctx, language_symbol has still been replaced, but no locale is applied and
        // nothing is saved.
        if (ctx != null) {

            Locale locale = new Locale(language_symbol);

            // Both the JVM default locale and the resources configuration are set, so strings
            // loaded through ctx's resources use the chosen language.
            Locale.setDefault(locale);

            Resources resources = ctx.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            conf.locale = locale;
            resources.updateConfiguration(conf, dm);

            AppPreferences.getInstance().setLangSymbol(language_symbol);
        }
        else{
            Log.e(TAG, "--------> err initLanguage() context is null !");
        }
    }

}
