/*
 * Checks saved price alarms against stored coin data and alerts the user either with a
 * notification or with a full-screen wake activity. checkAlarm loads the coin if none is passed.
 * It then tests the high limit, the low limit, the time interval and the percent change in that
 * order, and stops at the first test that fires. It then starts AlarmWakeActivity or posts a
 * notification, and writes the alarm back to the database whenever the coin was found.
 * checkAlarmsWaitList and checkAlarmsExchangeType pass alarms into checkAlarm. sendNotification
 * builds a notification whose tap opens LoadingScreen and whose dismissal broadcasts to
 * NotifCancelReceiver.
 */
package com.sellalin.elegant.coinalarm.UpdateTasks;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.sellalin.elegant.coinalarm.AlarmsData.AlarmsDataProviderSQLite;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.AlarmTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.RatesTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.WebService;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Settings.SettingsModel;
import com.sellalin.elegant.coinalarm.UI.AlarmWakeActivity;
import com.sellalin.elegant.coinalarm.UI.LoadingScreen;
import com.sellalin.elegant.coinalarm.Utils.AnalyticsUtils;
import com.sellalin.elegant.coinalarm.Utils.AppConstants;
import com.sellalin.elegant.coinalarm.Utils.Firebase.CustomEvent;
import com.sellalin.elegant.coinalarm.Utils.Firebase.Param;
import com.sellalin.elegant.coinalarm.Utils.MathUtils;
import com.sellalin.elegant.coinalarm.Utils.TimeUtils;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class AlarmsCheck {
    private static final String TAG = "AlarmsCheck";

    /**
     * Used for resource strings, for creating a DatabaseController when no coin is passed, and for
     * starting the wake activity.
     */
    Context context;

    /**
     * Prints up to 12 fraction digits and drops trailing zeros, so 0.000123 prints as "0.000123"
     * and 5.0 prints as "5".
     */
    final DecimalFormat format;
    AlarmsDataProviderSQLite alarmsDataProviderSQLite;
    /**
     * Set once this instance has launched a wake activity; from then on, firing wake alarms are
     * sent as ordinary notifications.
     */
    private boolean alarm_started;
    /**
     * Supplies EUR and RUB rates and the coin rows that are re-read after a percent update.
     */
    DatabaseController dbController;


    /**
     * The alarm provider is built on the static DatabaseController.getDatabase() rather than on
     * db_controller.
     */
    public AlarmsCheck(Context c, DatabaseController db_controller) {
        context = c;
        alarm_started = false;
        format = new DecimalFormat("0.############");
        dbController = db_controller;
        alarmsDataProviderSQLite = new AlarmsDataProviderSQLite(DatabaseController.getDatabase());
    }

    /**
     * The steps run in a fixed order and each later step runs only while send_notif is still
     * false, so at most one kind of message is sent per call. Callers must pass a non-null alarm,
     * and any currency symbol that is compared must be non-null because equals is called on it.
     */
    public void checkAlarm(AlarmTable _alarm_model, CoinTable coin_data) {
        // Taken at the start of the call; the interval step measures elapsed minutes from this
        // moment.
        Date coin_un_updated_date = TimeUtils.getCurrentTime();
        CoinTable _coin_model = coin_data;

        // if 'coin_data' model isn't provided, getting it from DB
        if (_coin_model == null)
            _coin_model = new DatabaseController(context).getCoinDetails(_alarm_model.getExchangeName(), _alarm_model.getCoinTrackSymbol(), _alarm_model.getPairSymbol());

        // When no coin row matches, the alarm is neither checked nor saved.
        if (_coin_model != null) {
            // prepare notification words
            String price_usd_formated = MathUtils.getScaleString(_coin_model.getLastPriceUsd(), 5);
            String price_btc_formated = MathUtils.getScaleString(_coin_model.getLastPriceBtc(), 7);

            // Title has the form "<coin symbol> - <exchange name>", and it is used for both the
            // notification and its channel name.
            String notification_tittle = _coin_model.getSymbol() + " - " + _alarm_model.getExchangeName();
            String alarm_message = context.getResources().getString(R.string.price_notification);
            String notification_message = context.getResources().getString(R.string.current_price_lcase);

            String currency_symbol = "BTC";
            boolean send_notif = false;

            // Holds the price in the currency of whichever step ran last; the message text reuses
            // it.
            double coin_price = 0;
            double high_price_limit = _alarm_model.getHighPriceLimit();
            double low_price_limit = _alarm_model.getLowPriceLimit();
            // Price at the last alert, which stops repeats at the same price: with a high limit of
            // 100, a price of 105 alerts and stores 105, a later 105 is skipped, and 106 alerts
            // again.
            double last_price_limit = _alarm_model.getLastPriceLimit();


            //--------------------- checking low and high limits
            // checking high-price
            if (_alarm_model.getIsTrackHighPrice()) {
                // USD and BTC limits compare the stored price directly. EUR and RUB convert the
                // USD price with the stored rate: a USD price of 100 at an EUR rate of 0.9
                // compares as 90 €. A missing EUR or RUB rate falls back to the USD price. An unknown
                // symbol leaves coin_price at 0.
                if (_alarm_model.getHighLimitCurrencySymbol().equals("USD")) {
                    coin_price = _coin_model.getLastPriceUsd();
                    currency_symbol = " $";
                } else if (_alarm_model.getHighLimitCurrencySymbol().equals("BTC")) {
                    coin_price = _coin_model.getLastPriceBtc();
                    currency_symbol = " BTC";
                } else if (_alarm_model.getHighLimitCurrencySymbol().equals("EUR")) {
                    RatesTable eur_rate = dbController.getRatesTable("EUR");
                    if (eur_rate != null) {
                        coin_price = _coin_model.getLastPriceUsd() * eur_rate.getPrice();
                        currency_symbol = " €";
                    } else {
                        coin_price = _coin_model.getLastPriceUsd();
                        currency_symbol = " $";
                    }
                } else if (_alarm_model.getHighLimitCurrencySymbol().equals("RUB")) {
                    RatesTable rub_rate = dbController.getRatesTable("RUB");
                    if (rub_rate != null) {
                        coin_price = _coin_model.getLastPriceUsd() * rub_rate.getPrice();
                        currency_symbol = " ₽";
                    } else {
                        coin_price = _coin_model.getLastPriceUsd();
                        currency_symbol = " $";
                    }
                }

                // notifying when price reaches the limit and differs from the last notified price
                if (coin_price >= high_price_limit && coin_price != last_price_limit) {
                    send_notif = true;
                    // The stored price is saved to the database at the end of checkAlarm.
                    _alarm_model.setLastPriceLimit(coin_price);
                    notification_message = context.getResources().getString(R.string.price_is_up_lcase);
                    alarm_message = context.getResources().getString(R.string.price_is_up);
                }
            }

            // checking low-price
            if (!send_notif) {
                if (_alarm_model.getIsTrackLowPrice()) {
                    // Uses the same conversion as the high branch; with an unknown symbol,
                    // coin_price keeps any value set by the high branch.
                    if (_alarm_model.getLowLimitCurrencySymbol().equals("USD")) {
                        coin_price = _coin_model.getLastPriceUsd();
                        currency_symbol = " $";
                    } else if (_alarm_model.getLowLimitCurrencySymbol().equals("BTC")) {
                        coin_price = _coin_model.getLastPriceBtc();
                        currency_symbol = " BTC";
                    } else if (_alarm_model.getLowLimitCurrencySymbol().equals("EUR")) {
                        RatesTable eur_rate = dbController.getRatesTable("EUR");
                        if (eur_rate != null) {
                            coin_price = _coin_model.getLastPriceUsd() * eur_rate.getPrice();
                            currency_symbol = " €";
                        } else {
                            coin_price = _coin_model.getLastPriceUsd();
                            currency_symbol = " $";
                        }
                    } else if (_alarm_model.getLowLimitCurrencySymbol().equals("RUB")) {
                        RatesTable rub_rate = dbController.getRatesTable("RUB");
                        if (rub_rate != null) {
                            coin_price = _coin_model.getLastPriceUsd() * rub_rate.getPrice();
                            currency_symbol = " ₽";
                        } else {
                            coin_price = _coin_model.getLastPriceUsd();
                            currency_symbol = " $";
                        }
                    }

                    // notifying when price falls to the limit and differs from the last notified price
                    if (coin_price <= low_price_limit && coin_price != last_price_limit) {
                        send_notif = true;
                        _alarm_model.setLastPriceLimit(coin_price);
                        notification_message = context.getResources().getString(R.string.price_is_down_lcase);
                        alarm_message = context.getResources().getString(R.string.price_is_down);
                    }
                }
            }



            //-------------------- check notification interval
            if (!send_notif) {
                Date current_time = new Date();
                // ---------- check time interval, if limit price not set ----------
                if (_alarm_model.getCoinTrackSymbol().equals("BTC")) {
                    if (SettingsModel.getBaseCurrencySymbol().equals("EUR")) {
                        RatesTable eur_rate = dbController.getRatesTable("EUR");
                        if (eur_rate != null) {
                            coin_price = _coin_model.getLastPriceUsd() * eur_rate.getPrice();
                            currency_symbol = " €";
                        } else {
                            coin_price = _coin_model.getLastPriceUsd();
                            currency_symbol = " $";
                        }
                    } else if (SettingsModel.getBaseCurrencySymbol().equals("RUB")) {
                        RatesTable rub_rate = dbController.getRatesTable("RUB");
                        if (rub_rate != null) {
                            coin_price = _coin_model.getLastPriceUsd() * rub_rate.getPrice();
                            currency_symbol = " ₽";
                        } else {
                            coin_price = _coin_model.getLastPriceUsd();
                            currency_symbol = " $";
                        }
                    } else {
                        coin_price = _coin_model.getLastPriceUsd();
                        currency_symbol = " $";
                    }
                }
                else {
                    coin_price = _coin_model.getLastPriceBtc();
                    currency_symbol = " BTC";
                }

                // The elapsed minutes are compared with the alarm's task interval, and reaching it
                // sends the message with the price chosen above.
                long minutes_between_dates = TimeUtils.getTimeDiffMinutes(coin_un_updated_date, current_time);
                long task_interval_min = _alarm_model.getTaskIntervalMin();
                if (minutes_between_dates >= task_interval_min)
                    send_notif = true;
            }

            //-------------------- check percent change --------------------
            boolean percent_change_changed = false;
            if (!send_notif) {
                if (_alarm_model.getIsTrackPercent()) {
                    double percent_change = 0.0;
                    DecimalFormat df = new DecimalFormat("0.##");
                    String period_label = "";

                    // getting updated percent data
                    String err = WebService.getInstance(dbController).updateCoinPercentChange(_alarm_model.getExchangeName(), _alarm_model.getCoinTrackSymbol());

                    // An empty string means the update succeeded. On failure, percent_change stays
                    // 0 and period_label stays empty; the message is still built, but the limit is
                    // not compared. A period matching none of the three constants also leaves the
                    // change at 0.
                    if (err.equals("")) {
                        // Re-read so that the percent fields refreshed just above are used, keyed
                        // by this coin's symbol and pair.
                        _coin_model = dbController.getCoinDetails(_alarm_model.getExchangeName(), _coin_model.getSymbol(), _coin_model.getPairSymbol());

                        if (_alarm_model.getPercentLimitPeriod() == AppConstants.HOURS_1) {
                            period_label = context.getResources().getString(R.string.hour_1);
                            percent_change = _coin_model.getPercentChange1h();
                        } else if (_alarm_model.getPercentLimitPeriod() == AppConstants.HOURS_24) {
                            period_label = context.getResources().getString(R.string.hours_24);
                            percent_change = _coin_model.getPercentChange24h();
                        } else if (_alarm_model.getPercentLimitPeriod() == AppConstants.DAYS_7) {
                            period_label = context.getResources().getString(R.string.days_7);
                            percent_change = _coin_model.getPercentChange7d();
                        }
                    }

                    // "0.##" rounds to two decimals and drops trailing zeros, so 3.456 prints as
                    // "3.46" and 2.0 prints as "2".
                    notification_message = period_label + " " + context.getResources().getString(R.string.percent_change) +
                            ": " + df.format(percent_change) + "%";
                    // The wake activity shows the same percent text as the notification.
                    alarm_message = notification_message;


                    // notifying when percent change passes the limit in the chosen direction
                    if (err.equals("") && (_alarm_model.getPercentLimitSign().equals(">") && percent_change > _alarm_model.getPercentChangeLimit() ||
                            _alarm_model.getPercentLimitSign().equals("<") && percent_change < _alarm_model.getPercentChangeLimit())) {
                        // The comparison is strict: with sign ">" and a limit of 5, a change of
                        // 5.2 fires but 5.0 does not.
                        send_notif = true;
                        percent_change_changed = true;
                    }
                }
            }

            //---------------------SEND ALARM---------------------
            if (send_notif) {
                String notificatioin_msg_short = "";
                SettingsModel.getInstance(context);
                SettingsModel.initLanguage(context);

                Log.d(TAG,
                        "--------------> send_notif: " +
                        "_alarm_model.getIsWakeAlarm() = " + _alarm_model.getIsWakeAlarm() +
                        " | this.alarm_started = " + alarm_started
                );

                // sending Activity wake alarm
                if (_alarm_model.getIsWakeAlarm() && !alarm_started) {
                    wakeAlarmActivity(_coin_model, _alarm_model, alarm_message, currency_symbol, coin_price, notification_tittle);
                    alarm_started = true;
                }
                else {
                    //-------- sending Notification ----------
                    // message of 'percent change' has no price in notification
                    if (percent_change_changed)
                        notificatioin_msg_short = _coin_model.getSymbol() + " " + notification_message;
                    else
                        notificatioin_msg_short = _coin_model.getSymbol() + " " + notification_message + ": " + format.format(coin_price) + " " + currency_symbol;

                    sendNotification(_alarm_model, notification_tittle, notificatioin_msg_short, true, context);
                }
            }

            // Updating alarms details in DB
            alarmsDataProviderSQLite.updateAlarmData(_alarm_model);

            AnalyticsUtils.logEvent(
                    CustomEvent.NOTIFICATION_CHECKED,
                    new Param("content", _alarm_model.getCoinTrackSymbol()));
        }
    }


    // --------------------- Check alarms -----------------------
    public void checkAlarmsWaitList(List<AlarmTable> _waiting_alarms, CoinTable coin_data) {

        for (AlarmTable alarm_model : _waiting_alarms) {
            checkAlarm(alarm_model, coin_data);
        }
    }

    public void checkAllAlarms() {
        List<AlarmTable> alarmTables = alarmsDataProviderSQLite.getAllAlarms();
    }

    /**
     * Runs checkAlarm for every alarm of exchange_name except the one whose id equals
     * check_except_id, and each alarm loads its own coin. Null alarms and alarms with no exchange
     * name are skipped. An id that matches no alarm, such as -1, checks them all.
     */
    public void checkAlarmsExchangeType(String exchange_name, int check_except_id) {
        List<AlarmTable> _alarms = alarmsDataProviderSQLite.getAllAlarms();


        for (AlarmTable alarm_model : _alarms) {
            if (alarm_model == null) {
                continue;
            }

            if (alarm_model.getId() != check_except_id &&
                    alarm_model.getExchangeName() != null &&
                    alarm_model.getExchangeName().equals(exchange_name))
                checkAlarm(alarm_model, null);
        }
    }


    //------------------------ Notificatoions ---------------------------
    public void sendNotification(AlarmTable _alarm_model, String tittle, String message, boolean with_sound, Context ctx) {
        NotificationManager nm =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // setting Notification-Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {   // API 26
            // The channel id is the alarm id as a string, so each alarm has its own channel,
            // titled with the notification title. Re-creating an existing channel does not change
            // its sound or importance.
            NotificationChannel channel =
                    new NotificationChannel(String.valueOf(_alarm_model.getId()), tittle, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(message);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(false);

            // Notification sound usage with speech content type; without sound the channel keeps
            // the platform default.
            if (with_sound)
                channel.setSound(sound, new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build());

            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
        }


        // setup of Notification object (for displaying)
        NotificationCompat.Builder noti_builder = getNotificationBuilder(_alarm_model, tittle, message, with_sound, ctx);

        // The notification id is the alarm id, so a new alert for the same alarm replaces the
        // shown one.
        if (nm != null) {
            Notification noti = noti_builder.build();
            nm.notify(_alarm_model.getId(), noti);
            AnalyticsUtils.logEvent(
                    CustomEvent.NOTIFICATION_SHOWED,                // name
                    new Param("content", _alarm_model.getCoinTrackSymbol()));  // value
        }
    }

    /**
     * Builds the notification shown by sendNotification. Its channel id matches the channel
     * created there; below API 26 the id is ignored.
     */
    private NotificationCompat.Builder getNotificationBuilder(AlarmTable alarm_model, String tittle, String message, boolean with_sound, Context ctx) {
        // Uses the same alarm-id channel that sendNotification creates on API 26 and above.
        NotificationCompat.Builder noti_builder = new NotificationCompat.Builder(ctx, String.valueOf(alarm_model.getId()));  // for SDK >= 26

        // getting intent for Activity which will be launched by clicking Notification
        Intent resultIntent = new Intent(this.context, LoadingScreen.class);

        //------ set alarm data for LoadingActivity ------
        Bundle b = new Bundle();
        // LoadingScreen receives the alarm id, coin symbol and exchange name.
        b.putInt("alarm_id", alarm_model.getId());

        b.putString("coin_symbol", alarm_model.getCoinTrackSymbol());
        b.putString("exchange_name", alarm_model.getExchangeName());
        resultIntent.putExtras(b);

        // putting Activity to stack of Actyvities
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        // Back navigation from LoadingScreen follows its declared parent activities.
        stackBuilder.addParentStack(LoadingScreen.class);
        stackBuilder.addNextIntent(resultIntent);

        // setting PendingIntent, which will launch Activity
        int intent_pending_flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

        // The alarm id is the request code, so each alarm's notification keeps its own
        // PendingIntent and FLAG_UPDATE_CURRENT only refreshes that alarm's data.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(alarm_model.getId(), intent_pending_flag);
        noti_builder.setContentIntent(resultPendingIntent);


        // PendingIntent setup for handling the Notification-cancelation
        Intent intent_delete_alarm = new Intent(ctx, NotifCancelReceiver.class);
        // NotifCancelReceiver reads this "alarm_id" extra.
        intent_delete_alarm.putExtra("alarm_id", alarm_model.getId());
        int deleteIntent_pending_flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        // Keyed by the alarm id in the same way, so the delete broadcast carries this alarm's id.
        PendingIntent delete_alarm_pending_intent = PendingIntent.getBroadcast(ctx, alarm_model.getId(), intent_delete_alarm, deleteIntent_pending_flag);
        noti_builder.setDeleteIntent(delete_alarm_pending_intent);


        noti_builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // 300 ms on and 100 ms off.
        noti_builder.setLights(Color.MAGENTA, 300, 100);


        noti_builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(tittle)
                .setContentText(message);


        // setting coin-icon to Notification view
        String coin_icon_url = "https://coinicons.example/coin_icons_v2/" + alarm_model.getCoinTrackSymbol().toLowerCase() + ".png";
        try {
            // The Picasso request with OFFLINE reads only the cache: an uncached icon throws
            // IOException and the notification goes out without a large icon. Picasso's blocking
            // get() must not run on the main thread, so this method needs a background caller.
            Bitmap coin_icon = Picasso.get().load(coin_icon_url).networkPolicy(NetworkPolicy.OFFLINE).get();
            noti_builder.setLargeIcon(coin_icon);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (with_sound)
            noti_builder.setSound(sound);

        // Tapping the notification dismisses it.
        noti_builder.setAutoCancel(true);
        noti_builder.setOngoing(false);

        return noti_builder;
    }



    // showing activity with signal to user
    private void wakeAlarmActivity(CoinTable coin, AlarmTable alarm, String alarm_message, String currency_symbol, double coin_price, String coin_symbol) {
        // intent for the wake alarm Activity
        Intent wake_intent = new Intent(context, AlarmWakeActivity.class);

        //------ set alarm data to AlarmWakeActivity ------
        wake_intent.putExtra("alarm_title", alarm.getTitle());
        wake_intent.putExtra("coin_symbol", coin.getSymbol());
        wake_intent.putExtra("alarm_message", alarm_message);
        wake_intent.putExtra("coin_price", coin_price);
        wake_intent.putExtra("price_symbol", currency_symbol);
        wake_intent.putExtra("exchange_name", alarm.getExchangeName());

        // Required because context may not be an Activity.
        wake_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        AnalyticsUtils.logEvent(CustomEvent.ALARM_WAKE_SHOWED, new Param("content", alarm.getCoinTrackSymbol()));

        context.startActivity(wake_intent);
    }



    // shows activity with content from parameters
    public static void startAlarmWakeTest(Context ctx, String alarm_title, String coin_name, String pair_symbol, String exchange_name, String is_price_increase, String coin_price, String price_symbol, String last_update_time) {
        Log.d(TAG, "----------> startAlarmWakeTest()");

        Intent wake_intent = new Intent(ctx, AlarmWakeActivity.class);

        //------ set alarm data for AlarmWakeActivity ------
        wake_intent.putExtra("alarm_title", alarm_title);
        wake_intent.putExtra("coin_symbol", coin_name);
        wake_intent.putExtra("pair_symbol", pair_symbol);
        wake_intent.putExtra("coin_name", coin_name);
        wake_intent.putExtra("coin_price", coin_price);
        wake_intent.putExtra("price_symbol", price_symbol);
        // Joda parses last_update_time as an ISO date-time and throws IllegalArgumentException on
        // other text. The result is shifted by TimeUtils.getTimeZoneOffset() and then formatted
        // for display.
        Date _last_update_time = new DateTime(last_update_time).plus(TimeUtils.getTimeZoneOffset()).toDate();
        wake_intent.putExtra("last_update_time", TimeUtils.getTimeFromDate(_last_update_time));
        wake_intent.putExtra("exchange_name", exchange_name);
        wake_intent.putExtra("is_price_increase", is_price_increase);

        wake_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ctx.startActivity(wake_intent);
    }
}
