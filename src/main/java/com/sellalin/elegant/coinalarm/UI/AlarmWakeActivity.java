/*
 * Shows a full-screen price alarm that can appear over the lock screen and turn the screen on,
 * plays the sound chosen in settings on a loop, and fills its views from the launching intent's
 * extras. onCreate starts the sound before binding the views, loads the data, and schedules an
 * automatic close three minutes later. Every exit path (return button, exit button, timer,
 * onDestroy) calls stopSound, which tolerates repeat calls. The coin icon is fetched on the
 * disk-IO executor, and the icon version stored in the app config table is passed along to the
 * download, with version 1 written when none is stored.
 */
package com.sellalin.elegant.coinalarm.UI;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.AppConfigTable;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Settings.SettingsModel;
import com.sellalin.elegant.coinalarm.Utils.ActivityUtils;
import com.sellalin.elegant.coinalarm.Utils.AnalyticsUtils;
import com.sellalin.elegant.coinalarm.Utils.AppExecutors;
import com.sellalin.elegant.coinalarm.Utils.Firebase.CustomEvent;
import com.sellalin.elegant.coinalarm.Utils.Firebase.Param;
import com.sellalin.elegant.coinalarm.Utils.GFXUtils;
import com.sellalin.elegant.coinalarm.Utils.TimeUtils;
import com.sellalin.elegant.coinalarm.controllers.InfoController;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmWakeActivity extends AppCompatActivity {

    String coin_symbol, pair_symbol, price_symbol, alarm_title, alarm_message,
            last_update_time, exchange_name, coin_name;

    /**
     * Default shown when the intent carries no price.
     */
    String coin_price = "0.0";

    final DecimalFormat format = new DecimalFormat("0.############");

    TextView coinNameTextView, coinPriceTextView, alarmMessageTextView,
            timeUpdateTextView, exchangeNameTextView, alarmTitleTextView;

    ImageView coinImageView, exchangeImageView;

    ConstraintLayout rootLayout;

    MediaPlayer mediaPlayer;

    InfoController infoController;

    Timer timer;

    double change_24h;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_wake);

        // SettingsModel is set up before its static getters, such as the sound name and language,
        // are read.
        SettingsModel.getInstance(this);
        SettingsModel.initLanguage(getApplicationContext());

        // Lets the alarm show over the keyguard and wake the display when launched.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        playSound();

        rootLayout = findViewById(R.id.root_layout);
        ActivityUtils.initBackgroundColor(rootLayout);

        coinNameTextView = findViewById(R.id.coinTitleTextView);
        coinPriceTextView = findViewById(R.id.coinPriceTextView);
        alarmMessageTextView = findViewById(R.id.messageTextView);
        timeUpdateTextView = findViewById(R.id.timeUpdateTextView);
        exchangeNameTextView = findViewById(R.id.exchangeNameTextView);
        alarmTitleTextView = findViewById(R.id.alarmTitleTextView);

        coinImageView = findViewById(R.id.coinImageView);
        exchangeImageView = findViewById(R.id.exchangeImageView);

        infoController = new InfoController(this);

        // Must run after the findViewById calls above, since it writes into those views.
        initAlarmData();

         // TimerTask runs on the timer's own thread, so the work goes to the UI thread. onDestroy
         // cancels it.
         timer = new Timer();

         // closes the alarm screen after three minutes
         timer.schedule(new TimerTask() {
             @Override
             public void run() {
                 runOnUiThread(() -> {
                     stopSound();
                     finish();
                 });
             }
         }, 180000);

        // coin_symbol can be null here when the intent had no extras.
        AnalyticsUtils.logEvent(CustomEvent.ALARM_WAKE_SHOWED, new Param("content", coin_symbol));
    }


    /**
     * Applies the saved language to the base context's resources each time a layout is set. Text
     * inflated from the layout already exists by then; strings set afterwards by resource id, like
     * the up/down message, use the new locale.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        SettingsModel.getInstance(this);
        SettingsModel.initLanguage(getApplicationContext());
        Locale locale = new Locale(SettingsModel.getLanguageSymbol());
        Locale.setDefault(locale);
        Configuration conf = new Configuration();
        conf.locale = locale;
        getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps the scheduled close from running after the activity is gone; a second
        // stopSound call does nothing.
        timer.cancel();
        stopSound();
    }


    /**
     * Reopens the loading screen with clear-top and single-top flags, passing the coin, pair and
     * exchange (as "screen_name") plus is_wake_alarm, then closes this screen.
     */
    public void returnToAppClicked(View view) {
        stopSound();

        Intent intent = new Intent(this, LoadingScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        intent.putExtra("coin_symbol", coin_symbol);
        intent.putExtra("pair_symbol", pair_symbol);
        intent.putExtra("screen_name", exchange_name);
        intent.putExtra("is_wake_alarm", true);

        startActivity(intent);
        finish();
    }


    public void exitClicked(View view) {

        // Calls InfoController with the flags shown before the sound is stopped and the screen
        // closed.
        infoController.launchAppCall(false, false, true);

        stopSound();
        finish();
    }


    private void initAlarmData() {

        Bundle alarm_data_bundle = getIntent().getExtras();
        // Stays null without extras, so the message view then keeps its layout text and color.
        Boolean is_price_increase = null;

        if (alarm_data_bundle != null) {

            coin_symbol = alarm_data_bundle.getString("coin_symbol");
            pair_symbol = alarm_data_bundle.getString("pair_symbol");
            alarm_message = alarm_data_bundle.getString("alarm_message");

            String coin_price_text = alarm_data_bundle.getString("coin_price");

            Log.d("AlarmWakeActivity", "-----------> coin_price_text = " + coin_price_text);

            if (coin_price_text != null)
                coin_price = coin_price_text;

            price_symbol = alarm_data_bundle.getString("price_symbol");

            last_update_time = alarm_data_bundle.getString("last_update_time");

            exchange_name = alarm_data_bundle.getString("exchange_name");

            alarm_title = alarm_data_bundle.getString("alarm_title");

            // parseBoolean gives true only for "true" in any case; a missing or other value gives
            // false, which shows the price-down message.
            is_price_increase = Boolean.parseBoolean(alarm_data_bundle.getString("is_price_increase"));

            // Only converted when extras exist; without them last_update_time stays null and the
            // time view is left alone.
            last_update_time = TimeUtils.convertUtcToLocal(last_update_time);
        }


        if (coin_symbol != null) {
            String iconUrl = "https://cdn.example/coin_icons_v2/" + coin_symbol.toLowerCase() + ".png";
            coinImageView.setVisibility(View.VISIBLE);
            final DatabaseController databaseController = new DatabaseController(this);

            // The config read and icon download run on the disk-IO executor, not the UI thread.
            AppExecutors.getInstanse().getDiskIO().execute(() -> {
                AppConfigTable iconVersionConfig = databaseController.getAppConfigTable("CONFIG_ICON_VERSION");

                if (iconVersionConfig != null) {
                    // The stored value must be a decimal integer, or parseInt throws on the
                    // executor thread.
                    int db_icon_version = Integer.parseInt(iconVersionConfig.getValue());
                    GFXUtils.DownloadCoinIcon(coin_symbol.toLowerCase(), iconUrl, db_icon_version,
                            databaseController, AppExecutors.getInstanse(), coinImageView);
                } else {
                    // With no stored version the icon is fetched as version 1, and 1 is saved so
                    // later alarms read it from the table.
                    GFXUtils.DownloadCoinIcon(coin_symbol.toLowerCase(), iconUrl, 1,
                            databaseController, AppExecutors.getInstanse(), coinImageView);
                    iconVersionConfig = new AppConfigTable();
                    iconVersionConfig.setName("CONFIG_ICON_VERSION");
                    iconVersionConfig.setValue(String.valueOf(1));
                    databaseController.updateAppConfig(iconVersionConfig);
                }
            });
        }

        if (exchange_name != null) {
            // Turns the exchange name into a drawable name: "Big Market" becomes "bigmarket".
            String exchange_res_name = exchange_name.replace(" ", "");
            exchange_res_name = exchange_res_name.toLowerCase();

            int res_id = GFXUtils.getResId(exchange_res_name, R.drawable.class);

            // -1 means no matching drawable, so the image is hidden instead.
            if (res_id != -1) {
                exchangeImageView.setVisibility(View.VISIBLE);
                exchangeImageView.setImageResource(res_id);
            } else {
                exchangeImageView.setVisibility(View.GONE);
            }
        }

        // String concatenation renders a missing title as 'null'.
        alarmTitleTextView.setText("'" + alarm_title + "'");

        coinNameTextView.setText(coin_symbol);

        if (is_price_increase != null) {
            alarmMessageTextView.setText(is_price_increase ? R.string.price_is_up : R.string.price_is_down);
            alarmMessageTextView.setTextColor(getColor(is_price_increase ? R.color.bg_price_up : R.color.bg_price_down));
        }


        if (price_symbol != null) {
            // The price is shown only with its symbol, e.g. "1.25 USD"; without a symbol the view
            // keeps its layout text.
            coinPriceTextView.setText(coin_price + " " + price_symbol);
        }


        if (last_update_time != null)
            timeUpdateTextView.setText(last_update_time);


        exchangeNameTextView.setText(exchange_name);
    }


    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start(); // for a player prepared asynchronously; MediaPlayer.create needs none
        }
    };

    private void playSound() {

        if (mediaPlayer == null) {
            // The raw resource is looked up by the sound name saved in settings.
            int music_res_id = GFXUtils.getResId(SettingsModel.getAlarmSoundName(), R.raw.class);

            mediaPlayer = MediaPlayer.create(this, music_res_id);
            mediaPlayer.setVolume(100f, 100f);
            // Looping means the sound ends only through stopSound.
            mediaPlayer.setLooping(true);
            // create() returns a player that is already prepared, so it is started here.
            mediaPlayer.start();
        }
    }


    /**
     * Called from the timer, from both buttons and at destroy; once the player is released and
     * cleared, later calls do nothing.
     */
    private void stopSound() {

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }
}
