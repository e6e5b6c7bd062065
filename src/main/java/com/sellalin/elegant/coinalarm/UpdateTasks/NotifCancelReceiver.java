/*
 * Handles the delete broadcast of an alarm notification: it reads "alarm_id", loads that alarm and
 * writes it back through updateAlarmData. A missing bundle or an unknown id does nothing.
 */
package com.sellalin.elegant.coinalarm.UpdateTasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellalin.elegant.coinalarm.AlarmsData.AlarmsDataProviderSQLite;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.AlarmTable;

public class NotifCancelReceiver extends BroadcastReceiver {
    private static final String TAG = "NotifCancelReceiver";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        DatabaseController dbController = new DatabaseController(ctx);
        AlarmsDataProviderSQLite alarmsDataProvider = new AlarmsDataProviderSQLite(DatabaseController.getDatabase());

        Bundle b = intent.getExtras();
        if (b != null) {
            // Bundle.getInt returns 0 when the key is absent.
            int alarm_id = b.getInt("alarm_id");
            AlarmTable alarm_model = alarmsDataProvider.getAlarm(alarm_id);

            if (alarm_model != null) {
                alarmsDataProvider.updateAlarmData(alarm_model);
            }
        }
    }
}
