/*
 * Keeps a foreground service that checks price alarms about once a minute while the main coins
 * screen is not active. On each start command it refreshes currency rates if needed, then checks
 * every active alarm whose interval has passed by fetching a fresh price on its own thread. If any
 * alarm is active, or there is no connection, it schedules another start one minute later through
 * startService, which re-sends the start action to itself. Alarms whose coin is already being
 * fetched wait in a map shared with the worker threads, and the thread that owns the fetch checks
 * them against the same price.
 */
package com.sellalin.elegant.coinalarm.UpdateTasks;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.sellalin.elegant.coinalarm.AlarmsData.AlarmsDataProviderSQLite;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.AlarmTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.WebService;
import com.sellalin.elegant.coinalarm.ExchangeWebClient;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Settings.SettingsModel;
import com.sellalin.elegant.coinalarm.UI.LoadingScreen;
import com.sellalin.elegant.coinalarm.UI.MainCoinsActivity;
import com.sellalin.elegant.coinalarm.Utils.AnalyticsUtils;
import com.sellalin.elegant.coinalarm.Utils.AppConstants;
import com.sellalin.elegant.coinalarm.Utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTimeZone;

/**
 * Runs a chain of one-minute starts: onStartCommand checks alarms, startServiceAfterMinute arms a
 * Timer, and startService sends the start action back to onStartCommand, until stopService sets
 * isRunning to false.
 */
public class BackgroundService extends Service {

    private static final String TAG = "BackgroundService";

    DatabaseController databaseController;
    SettingsModel settingsModel;
    /**
     * Only stopService clears this; while it is true, onDestroy restarts the service.
     */
    boolean isRunning = true;
    /**
     * Set by makeCheckAlarms and read right after it in onStartCommand to decide whether the next
     * one-minute start is scheduled.
     */
    boolean noActiveAlarms = true;
    Timer timer;
    PowerManager.WakeLock wakeLock;
    WifiManager.WifiLock wifiLock;
    /**
     * Read once in onCreate, so the alarms checked and listed in the notification are those stored
     * when the service was created.
     */
    List<AlarmTable> alarms_list;
    Notification taskNotification;
    /**
     * Exchange name to coin symbol to alarms waiting for a fetch already in progress; every read
     * and write locks on this service instance.
     */
    HashMap<String, HashMap<String, List<AlarmTable>>> alarms_waiting_map;
    AlarmsCheck alarmsCheck;

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * Because the service is START_STICKY, the system may call this again after killing it, and
     * each call runs one round of rate and alarm checks.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // On API 26 and later, a service begun with startForegroundService must call
        // startForeground soon, so it is called again on each start command.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, taskNotification);
        }
        // A null intent (sticky restart) is treated as a start request
        if (intent == null || intent.getAction().equals(AppConstants.STARTFOREGROUND_ACTION)) {
            // Rates are refreshed before alarms are checked, but both start background threads, so
            // neither waits for the other.
            makeCheckUpdateRate();
            makeCheckAlarms();
            // With no active alarms the chain ends here; onDestroy can still restart it while
            // isRunning is true.
            if (!noActiveAlarms) {
                startServiceAfterMinute();
            }
        } else if (intent.getAction().equals(AppConstants.STOPFOREGROUND_ACTION)) {
            stopService();
        }
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Joda is set up and its default zone set to UTC before any alarm times are read or
        // compared.
        JodaTimeAndroid.init(this);
        DateTimeZone.setDefault(DateTimeZone.UTC);
        settingsModel = SettingsModel.getInstance(BackgroundService.this);
        SettingsModel.initLanguage(getApplicationContext());
        AnalyticsUtils.createInstance(this);
        databaseController = new DatabaseController(BackgroundService.this);
        alarmsCheck = new AlarmsCheck(BackgroundService.this, databaseController);
        // The data provider must receive the database before getAllAlarms reads from it.
        AlarmsDataProviderSQLite.setDatabase(DatabaseController.getDatabase());
        alarms_list = AlarmsDataProviderSQLite.getAllAlarms();
        // Must follow the alarm load, since createNotification iterates alarms_list.
        taskNotification = createNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, taskNotification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopService clears isRunning before stopSelf, so a deliberate stop is not undone here.
        if (isRunning) {
            startService();
        }
    }

    /**
     * The TimerTask runs on the Timer's own thread after 60 * 1000 = 60000 ms; each call replaces
     * the timer field, so stopService can cancel only the latest one.
     */
    public void startServiceAfterMinute() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                startService();
            }
        }, 60 * 1000);
    }

    /**
     * Sends the start action to this same service, which reaches onStartCommand again, then holds
     * the wake lock and, on Wi-Fi, the Wi-Fi lock for that round.
     */
    public void startService() {
        // While the main coins screen is active, nothing is started and no lock is taken, so the
        // one-minute chain stops until something starts the service again.
        if (!MainCoinsActivity.is_active) {
            Intent serviceIntent = new Intent(BackgroundService.this, BackgroundService.class);
            serviceIntent.setAction(AppConstants.STARTFOREGROUND_ACTION);
            ContextCompat.startForegroundService(BackgroundService.this, serviceIntent);
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm != null) {
                // Partial wake lock with a 600000 ms (10 minute) timeout, so it is released
                // automatically even if nothing releases it. Kept, so stopService can release it.
                if (wakeLock == null)
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CoinAlarm::lock");
                wakeLock.acquire(600000L);
            }
            if (ExchangeWebClient.isUsingWiFi(this)) {
                WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                if (manager != null) {
                    // One lock is kept and taken once, so stopService releases it.
                    if (wifiLock == null)
                        wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "sync_all_wifi");
                    if (!wifiLock.isHeld()) {
                        try {
                            wifiLock.acquire();
                        } catch (UnsupportedOperationException ignored) {
                            // keep running without the Wi-Fi lock
                        }
                    }
                }
            }
            // The language is set again on every restart, as it was in onCreate.
            SettingsModel.initLanguage(getApplicationContext());
        }
    }

    public void stopService() {
        // Cleared first, so the onDestroy that stopSelf brings about does not call startService.
        isRunning = false;
        // A pending one-minute restart would start the service again.
        if (timer != null) {
            timer.cancel();
        }
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        stopSelf();
        // The locks that startService took are released, whatever the network now is.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Builds the foreground notification, listing the symbols of active alarms; for alarms BTC
     * active, ETH inactive and XRP active the text is "Watching coins: BTC, XRP", and with none it
     * is just "Watching coins: ".
     */
    public Notification createNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelId = "my_channel_01";
        List<AlarmTable> list_active_alarms = new ArrayList<>();
        for (int i = 0; i < alarms_list.size(); i++) {
            if (alarms_list.get(i).getIsActive()) {
                list_active_alarms.add(alarms_list.get(i));
            }
        }
        // A symbol shared by two active alarms appears twice, and the separator is added before
        // every entry except the last.
        String coinsList = "Watching coins: ";
        for (int i = 0; i < list_active_alarms.size(); i++) {
            if (list_active_alarms.get(i).getIsActive()) {
                coinsList += list_active_alarms.get(i).getCoinTrackSymbol();
                if (i < list_active_alarms.size() - 1) {
                    coinsList += ", ";
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Background task running";
            // IMPORTANCE_NONE with no lights, vibration or sound keeps the channel silent; the
            // channel must exist before the notification is posted on API 26 and later.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setDescription(coinsList);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // The same channel id is passed to the builder, which on older versions is ignored.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BackgroundService.this, channelId);
        Intent taskIntent = new Intent(BackgroundService.this, LoadingScreen.class);
        // Tapping the notification opens LoadingScreen with its declared parent activities below
        // it on the back stack.
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(LoadingScreen.class);
        stackBuilder.addNextIntent(taskIntent);
        // FLAG_IMMUTABLE is added only from API 23, the first level where it exists.
        final PendingIntent resultPendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                : stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setChannelId(channelId);
        builder.setContentTitle("Background task running");
        builder.setContentText(coinsList);
        builder.setContentIntent(resultPendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setSound(null);
        builder.setAutoCancel(true);
        builder.setOngoing(false);

        Notification notification = builder.build();
        // Auto-cancel is set both through the builder and directly on the flags of the built
        // notification.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    private void makeCheckAlarms() {
        // When there is no connection, no alarm is checked, and noActiveAlarms is set to false so
        // that a retry is scheduled a minute later.
        if (ExchangeWebClient.checkInternetConnection(this)) {
            noActiveAlarms = true;
            synchronized (this) {
                // A fresh map is made on every round under the lock.
                alarms_waiting_map = new HashMap<>();
            }
            for (AlarmTable alarmModel : alarms_list) {
                if (alarmModel.getIsActive()) {
                    noActiveAlarms = false;
                    // The minutes since the alarm last updated; anything under one minute is
                    // skipped, whatever the intervals are.
                    long timeDiff = TimeUtils.getTimeDiffMinutes(TimeUtils.getCurrentTime(), alarmModel.getLastUpdateTime());
                    if (timeDiff >= 1) {
                        // Since && binds tighter than ||, an alarm is due if it tracks a high, low
                        // or percent limit and timeDiff reaches the background interval, or it
                        // shows a period and timeDiff reaches its own task interval; with a
                        // 5-minute background interval, a 2-minute task interval and timeDiff 3,
                        // only the period case makes it due.
                        if ((alarmModel.getIsTrackHighPrice() || alarmModel.getIsTrackLowPrice() || alarmModel.getIsTrackPercent()) &&
                                (timeDiff >= SettingsModel.getBackgroundUpdateIntervalMin()) ||
                                alarmModel.getIsShowPeriod() && (timeDiff >= alarmModel.getTaskIntervalMin())) {
                            // Ask whether a fetch is already running for this exchange and coin,
                            // so two threads do not fetch the same price at once.
                            if (WebService.getInstance().getIsMarketCoinUpdating(alarmModel.getExchangeName(), alarmModel.getCoinTrackSymbol())) {
                                // Coin is already being updated: queue the alarm until the running update finishes.
                                // The worker threads read and remove queued alarms under the same lock.
                                synchronized (BackgroundService.this) {
                                if (!alarms_waiting_map.containsKey(alarmModel.getExchangeName())) {
                                    alarms_waiting_map.put(alarmModel.getExchangeName(), new HashMap<String, List<AlarmTable>>());
                                }
                                if (!alarms_waiting_map.get(alarmModel.getExchangeName()).containsKey(alarmModel.getCoinTrackSymbol())) {
                                    alarms_waiting_map.get(alarmModel.getExchangeName()).put(alarmModel.getCoinTrackSymbol(), new ArrayList<AlarmTable>());
                                }
                                alarms_waiting_map.get(alarmModel.getExchangeName()).get(alarmModel.getCoinTrackSymbol()).add(alarmModel);
                                }
                            } else {
                                // Each due alarm that is not queued gets its own thread, which
                                // fetches the price and then checks it.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        // BTC is the default quote currency; a low limit overrides
                                        // a high limit, so an alarm tracking both is priced in the
                                        // low-limit currency.
                                        String secondCurrencySymbol = "BTC";
                                        if (alarmModel.getIsTrackHighPrice()) {
                                            secondCurrencySymbol = alarmModel.getHighLimitCurrencySymbol();
                                        }
                                        if (alarmModel.getIsTrackLowPrice()) {
                                            secondCurrencySymbol = alarmModel.getLowLimitCurrencySymbol();
                                        }
                                        CoinTable coinTable = WebService.getInstance().getUpdatedCoinPriceAPI(
                                                alarmModel.getExchangeName(), alarmModel.getCoinTrackSymbol(), secondCurrencySymbol);
                                        // A null result means no alarm check for the owning alarm.
                                        if (coinTable != null) {
                                            alarmsCheck.checkAlarm(alarmModel, coinTable);
                                        }
                                        // Alarms queued for this exchange and coin while the fetch
                                        // ran are checked against the same price, then removed, so
                                        // each waiting list is handled once.
                                        // The list is taken out under the lock and checked outside it.
                                        List<AlarmTable> waiting_list = null;
                                        synchronized (BackgroundService.this) {
                                        if (alarms_waiting_map.containsKey(alarmModel.getExchangeName())
                                                && alarms_waiting_map.get(alarmModel.getExchangeName())
                                                .containsKey(alarmModel.getCoinTrackSymbol())) {
                                            waiting_list = alarms_waiting_map.get(alarmModel.getExchangeName())
                                                    .remove(alarmModel.getCoinTrackSymbol());
                                        }
                                        }
                                        // Queued alarms are checked with the same fetched result
                                        // as the owning alarm.
                                        if (waiting_list != null) {
                                            alarmsCheck.checkAlarmsWaitList(waiting_list, coinTable);
                                        }
                                    }
                                }.start();
                            }
                        }
                    }
                }
            }
        } else {
            noActiveAlarms = false;
        }
    }

    /**
     * Loads currency rates on a new thread when the EUR or USD rates table is missing, or when
     * checkRatesUpdated reports that the stored rates are not up to date; otherwise nothing is
     * started.
     */
    public void makeCheckUpdateRate() {
        if (databaseController.getRatesTable("EUR") == null || databaseController.getRatesTable("USD") == null) {
            new Thread() {
                @Override
                public void run() {
                    WebService.getInstance(databaseController).loadCurrencyRates();
                }
            }.start();
        } else if (!databaseController.checkRatesUpdated()) {
            // Same load as the first branch, reached only when both tables exist but are not up to
            // date.
            new Thread() {
                @Override
                public void run() {
                    WebService.getInstance(databaseController).loadCurrencyRates();
                }
            }.start();
        }
    }
}
