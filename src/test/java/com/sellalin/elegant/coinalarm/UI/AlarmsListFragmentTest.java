/*
 * Robolectric tests of the alarms list reached through the main screen's drawer. setUp seeds the
 * app and keeps two views of the same alarms: the StandIns backend's alert map for the newest
 * account, which assertions poll, and the local SQLite provider. createOnServer posts an alert
 * through the REST client, openAlarms opens the list and waits until it holds as many rows as the
 * server, and clickSwitch toggles one row's switch. The tests then check that server and local
 * copy agree, including at the limit of 20 active alarms.
 */
package com.sellalin.elegant.coinalarm.UI;

import static com.sellalin.elegant.coinalarm.AppTestSupport.idleFor;
import static com.sellalin.elegant.coinalarm.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.sellalin.elegant.coinalarm.AlarmsData.AlarmsDataProviderSQLite;
import com.sellalin.elegant.coinalarm.AppTestSupport;
import com.sellalin.elegant.coinalarm.Application;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.AlarmTable;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.api.models.AlertResponseDto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Map;

import standins.StandIns;

/** Job 7: the alarms list, through the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsListFragmentTest {
    private Map<Integer, JsonObject> server;
    private AlarmsDataProviderSQLite local;

    @Before
    public void setUp() {
        AppTestSupport.freshApp();
        AppTestSupport.seedMarkets();
        // The alerts of the account seedMarkets just created, keyed by id; the tests poll this
        // map, so it has to reflect changes the app makes later.
        server = StandIns.backend().alertsOfNewestAccount();
        local = new AlarmsDataProviderSQLite(DatabaseController.getDatabase());
    }

    private static int createOnServer(String coin) throws IOException {
        // An alert for the coin against USDT on Binance, titled COIN/USDT.
        AlarmTable alarm = new AlarmTable(coin, "USDT", "Binance", "100", "", "", "UP", "24h", false);
        alarm.setTitle(coin + "/USDT");
        // The response's data string is the new alert's id, parsed to an int.
        return Integer.parseInt(Application.getRestService().createNotification2(new AlertResponseDto(alarm))
                .execute().body().getResult().getData());
    }

    private ListView openAlarms() {
        MainCoinsActivity activity = AppTestSupport.start(MainCoinsActivity.class);
        // Looper time lets the activity settle before the drawer action, and again before the list
        // is looked up.
        idleFor(500);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_myalarms, 0);
        idleFor(500);
        ListView list = activity.findViewById(R.id.alarmsListView);
        // Waiting for the server's count means the list shows what the server holds, not an
        // earlier empty state.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == server.size(), 10000);
        return list;
    }

    private static void clickSwitch(ListView list, int position) {
        // The row is built through the adapter rather than found on screen, so any position works,
        // whether visible or not.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.switchAlarmActive).performClick();
    }

    @Test
    public void showsTheServerAlarmsSwitchesOneOffAndDeletesAll() throws IOException {
        int eth = createOnServer("ETH");
        createOnServer("LTC");
        ListView list = openAlarms();
        View root = list.getRootView();
        // Two active alarms out of the limit of 20; the second field is the total count.
        assertEquals("2/20", ((TextView) root.findViewById(R.id.activeAlarmsTextView)).getText().toString());
        assertEquals("2", ((TextView) root.findViewById(R.id.allAlarmsTextView)).getText().toString());

        ListAdapter adapter = list.getAdapter();
        // The test does not rely on row order and picks the ETH row by its id.
        int position = ((AlarmTable) adapter.getItem(0)).getId() == eth ? 0 : 1;
        clickSwitch(list, position);
        // The server flag is polled first, then the local copy is checked to have followed.
        idleUntil(() -> !server.get(eth).get("active").getAsBoolean(), 10000);
        assertFalse(local.getAlarm(eth).getIsActive());

        root.findViewById(R.id.delete_alarm_icon).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> server.isEmpty() && local.getCountAlarms() == 0, 10000);
    }

    @Test
    public void aTwentyFirstActiveAlarmIsRefused() throws IOException {
        // With one alarm switched off and 20 new ones active, turning the first one on would make
        // 21.
        int off = createOnServer("ETH");
        Application.getRestService().updateAlertActiveById(off, false).execute();
        for (int i = 0; i < 20; i++) {
            createOnServer("LTC");
        }
        ListView list = openAlarms();
        int position = 0;
        // Walks the adapter until it reaches the switched-off alarm's row.
        while (((AlarmTable) list.getAdapter().getItem(position)).getId() != off) {
            position++;
        }
        clickSwitch(list, position);
        idleFor(500);
        // The refusal shows the limit toast and leaves the alarm off both on the server and
        // locally.
        assertEquals(list.getContext().getString(R.string.max_alarms_reached), ShadowToast.getTextOfLatestToast());
        assertFalse(server.get(off).get("active").getAsBoolean());
        assertFalse(local.getAlarm(off).getIsActive());
    }
}
