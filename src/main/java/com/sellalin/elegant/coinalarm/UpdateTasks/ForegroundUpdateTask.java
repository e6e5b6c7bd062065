/*
 * Refreshes coin data every minute for the exchanges the user selected. Each run reads the
 * exchange list and, when the device is online, starts one thread for each checked exchange that
 * is due and not already updating. threads_count is shared with those threads:
 * updateExchangeAdapter is called when the count rises from 0 to 1, and onExchangeUpdate(null)
 * when a successful thread brings it back to 0. run re-posts itself on updateHandler until stop()
 * removes it.
 */
package com.sellalin.elegant.coinalarm.UpdateTasks;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.ExchangeMarketTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.WebService;
import com.sellalin.elegant.coinalarm.ExchangeWebClient;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Settings.SettingsModel;
import com.sellalin.elegant.coinalarm.UI.CoinDetailFragment;
import com.sellalin.elegant.coinalarm.UI.MainCoinsActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ForegroundUpdateTask implements Runnable {
    private static final String TAG = "ForegroundUpdateTask";

    Context context;
    List<ExchangeMarketTable> exchanges_list;
    /**
     * Atomic because the run thread increments it and the worker threads decrement it.
     */
    AtomicInteger threads_count = new AtomicInteger();

    DatabaseController dbController;
    MainCoinsActivity.ExchangeUpdateListener exchangeUpdateListener;
    WebService webService;

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so the task must be
     * built on a thread with a Looper, and each repeat of run happens there.
     */
    private Handler updateHandler = new Handler();
    boolean show_warning = false;
    boolean show_update_status = true;
    String coinsUpdatedTittle = "";
    int alarm_id_not_send = -1;
    int[] exchanges_types;


    public ForegroundUpdateTask(Context c, MainCoinsActivity.ExchangeUpdateListener listener) {
        context = c;
        exchangeUpdateListener = listener;

        SettingsModel.initLanguage(context);

        coinsUpdatedTittle = context.getResources().getString(R.string.coins_data_updated);

        dbController = new DatabaseController(context);
        webService = WebService.getInstance(dbController);
    }

    @Override
    public void run() {
        if (dbController != null) {
            exchanges_list = dbController.getExchangeMarkets();

            if (ExchangeWebClient.checkInternetConnection(context)) {

                // iterating through exchanges, already selected by user
                for (final ExchangeMarketTable exchange_market : exchanges_list) {
                    Log.d(TAG, "---------- checking exchange: '" + exchange_market.getName() + "'");

                    // Skipping exchanges that are already updating avoids two threads downloading
                    // the same exchange.
                    if (exchange_market.getIsChecked() && exchange_market.getIsTimeUpdate() && !webService.getIsExchangeUpdating(exchange_market.getName())) {

                        // init thread of downloading and parsing coins data
                        Thread update_exchange_thread = new Thread() {
                            public void run() {
                                // notify Coin details fragment
                                if (CoinDetailFragment.getIsActive() && CoinDetailFragment.getExchangeName().equals(exchange_market.getName())) {
                                    CoinDetailFragment.getCallback().showLoadingWheel();
                                }

                                // downloading coins data
                                String err = webService.updateMarketCoinsAPI(exchange_market.getName());


                                // reporting the update result to the listener
                                if (err.equals("")) {
                                    Log.d(TAG, "---------- exchange: '" + exchange_market.getName() + "' data updated successfully");
                                    // With two threads started the count is 2; the first success
                                    // leaves 1 and calls nothing, the second leaves 0 and calls
                                    // onExchangeUpdate(null).
                                    int threads_left = threads_count.decrementAndGet();
                                    Log.d(TAG, "-------- (from thread): threads_count = " + threads_left);

                                    // notifying listener when all update threads are done
                                    if (threads_left == 0)
                                        exchangeUpdateListener.onExchangeUpdate(null);
                                } else {
                                    // On failure the thread counts down and reports the error at
                                    // once.
                                    threads_count.decrementAndGet();
                                    exchangeUpdateListener.onExchangeUpdateError(null, null);
                                }
                            }
                        };

                        // Incremented before start, so a fast thread cannot decrement first and
                        // reach a zero too early.
                        int threads_started = threads_count.incrementAndGet();
                        update_exchange_thread.start();
                        if (threads_started == 1)
                            exchangeUpdateListener.updateExchangeAdapter();
                    }
                }

                // clear 'no connection' flag
                show_warning = false;

            } else {
                // marking that there is no internet connection
                if (!show_warning) {
                    show_warning = true;
                }
            }
        }

        // running the check again in 60 seconds
        updateHandler.postDelayed(this, 60000);
    }

    /**
     * Drops the pending 60 s re-run, which this task posts on its own updateHandler.
     */
    public void stop() {
        updateHandler.removeCallbacks(this);
    }

    public void setAlarmIdNotSend(int alarm_id) {
        alarm_id_not_send = alarm_id;
    }

    public void setShowUpdateStatus(boolean show_status) {
        show_update_status = show_status;
    }
}
