/*
 * Binds a list of alarm rows to an Android list view and keeps two counter labels in step with how
 * many alarms are active. getView fills each row from one AlarmTable and shows the high limit, low
 * limit, percent and wake sections only when they are set. It also wires the row's switch: a
 * toggle writes the new state to the local database through AlarmsDataProviderSQLite, sends it to
 * the REST service asynchronously, then refreshes the counters. A row click opens
 * CreateAlarmComposeActivity with that alarm's id. Rendering, counting and clicks all read the one
 * alarmsList field, which updateAlarmsList replaces.
 */
package com.sellalin.elegant.coinalarm.AlarmsData;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalin.elegant.coinalarm.Application;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.AlarmTable;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Settings.SettingsModel;
import com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose.CreateAlarmComposeActivity;
import com.sellalin.elegant.coinalarm.Utils.AppConstants;
import com.sellalin.elegant.coinalarm.Utils.AppExecutors;
import com.sellalin.elegant.coinalarm.Utils.GFXUtils;
import com.sellalin.elegant.coinalarm.Utils.PermissionUtils;
import com.sellalin.elegant.coinalarm.api.models.ErrorApi;
import com.sellalin.elegant.coinalarm.api.models.MyResponse;
import com.sellalin.elegant.coinalarm.api.models.SuccessDto;

import java.text.DecimalFormat;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
    private static final String TAG = AlarmsListAdapter.class.getSimpleName();
    /**
     * The caller owns both labels; updateAlarmsMenuTittle writes "active/max" into the first and
     * the total alarm count into the second.
     */
    TextView activeAlarmsTextView, allAlarmsTextView;
    DecimalFormat format;
    AppExecutors appExecutors = null;
    Activity activity;
    AlarmsDataProviderSQLite alarmsDataProviderSQLite;
    Context cntx;
    List<AlarmTable> alarmsList;
    DatabaseController dbController;

    /**
     * The alarm provider is built from the static DatabaseController.getDatabase(), while the
     * dbController argument is used only to read the icon version when rows load their coin icons.
     */
    public AlarmsListAdapter(Context cntx, TextView activeAlarmsTextView, TextView allAlarmsTextView, List<AlarmTable> alarmsList, Activity activity, DatabaseController dbController)
    {
        this.cntx = cntx;
        this.activeAlarmsTextView = activeAlarmsTextView;
        this.allAlarmsTextView = allAlarmsTextView;
        this.alarmsList = alarmsList;
        this.activity = activity;
        alarmsDataProviderSQLite = new AlarmsDataProviderSQLite(DatabaseController.getDatabase());
        // The pattern prints up to twelve fraction digits and drops trailing zeros, so 0.00012300
        // shows as 0.000123 and 42.0 as 42. The decimal separator still follows the default
        // locale, which is why the callers replace commas.
        format = new DecimalFormat("0.############");
        this.dbController = dbController;
        appExecutors = AppExecutors.getInstanse();
    }

    @Override
    public int getCount() {
        return this.alarmsList.size();
    }

    @Override
    public Object getItem(int i) {
        return this.alarmsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the list position, so it changes whenever the list is reordered or replaced.
        return i;
    }

    @Override
    public View getView(int item_index, View convertView, ViewGroup parent) {

        final AlarmTable alarmItem = (AlarmTable) getItem(item_index);

        // Инициализация обработчика разметки строки
        View render = convertView;
        // Rows are recycled. Each section's visibility below is set on both branches, so a reused
        // row does not keep the previous alarm's sections. The tag is written only on first
        // inflation.
        if(convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            render = inflater.inflate(R.layout.alarms_row, parent, false);
            render.setTag(item_index);
        }

        if(alarmsList.size() > 0)
        {
            TextView alarmTitle = render.findViewById(R.id.alarmTitle);
            TextView alarmCoin = render.findViewById(R.id.alarmCoin);
            Switch alarmIsActive = render.findViewById(R.id.switchAlarmActive);
            ImageView coinImageView = render.findViewById(R.id.coinImageView);
            ImageView alarmIsWake = render.findViewById(R.id.alarmClockImageView);
            TextView exchangeNameTextView = render.findViewById(R.id.exchangeNameTextView);
            TextView highPriceLimitTextView = render.findViewById(R.id.highPriceLimitTextView);
            TextView lowPriceLimitTextView = render.findViewById(R.id.lowPriceLimitTextView);
            TextView percentLimitTextView = render.findViewById(R.id.percentLimitTextView);
            TextView percentSignTextView = render.findViewById(R.id.percentSignTextView);

            LinearLayout highPriceLimitLayout = render.findViewById(R.id.highPriceLimitLayout);
            LinearLayout lowPriceLimitLayout = render.findViewById(R.id.lowPriceLimitLayout);
            LinearLayout percentLimitLayout = render.findViewById(R.id.percentLimitLayout);
            //====== Парсинг данных =================//
            final String alarmTitleText = alarmItem.getTitle();
            final String alarmCoinText = alarmItem.getCoinTrackSymbol();

            // A limit of zero or below counts as unset and hides its section.
            if (alarmItem.getHighPriceLimit() > 0) {
                highPriceLimitLayout.setVisibility(LinearLayout.VISIBLE);

                // Устанавливаем символ валюты
                String currencySymbol_ = "";
                // Only USD, EUR and RUB map to a sign; any other code leaves the number bare. For
                // example, 65000.5 with "USD" shows "65000.5 $".
                if (alarmItem.getHighLimitCurrencySymbol().equals("USD")) {
                    currencySymbol_ = " $";
                } else if (alarmItem.getHighLimitCurrencySymbol().equals("EUR")) {
                    currencySymbol_ = " €";
                } else if (alarmItem.getHighLimitCurrencySymbol().equals("RUB")) {
                    currencySymbol_ = " ₽";
                }

                // The comma replace keeps a dot separator even where the locale formats 0.5 as
                // "0,5".
                highPriceLimitTextView.setText(format.format(alarmItem.getHighPriceLimit()).replace(",", ".") + currencySymbol_);
            }
            else {
                highPriceLimitLayout.setVisibility(LinearLayout.GONE);
            }

            // The low limit follows the same rules as the high limit: it is hidden at zero or
            // below, and only the same three codes get a sign.
            if (alarmItem.getLowPriceLimit() > 0) {
                lowPriceLimitLayout.setVisibility(LinearLayout.VISIBLE);

                // Устанавливаем символ валюты
                String currencySymbol_ = "";
                if (alarmItem.getLowLimitCurrencySymbol().equals("USD")) {
                    currencySymbol_ = " $";
                } else if (alarmItem.getLowLimitCurrencySymbol().equals("EUR")) {
                    currencySymbol_ = " €";
                } else if (alarmItem.getLowLimitCurrencySymbol().equals("RUB")) {
                    currencySymbol_ = " ₽";
                }

                lowPriceLimitTextView.setText(format.format(alarmItem.getLowPriceLimit()).replace(",", ".") + currencySymbol_);
            }
            else {
                lowPriceLimitLayout.setVisibility(LinearLayout.GONE);
            }

            // Устанавливаем значок будильника
            if (alarmItem.getIsWakeAlarm()) {
                alarmIsWake.setVisibility(ImageView.VISIBLE);
                alarmIsWake.setImageResource(R.drawable.alarm_clock_grey);
            }
            else {
                alarmIsWake.setVisibility(ImageView.GONE);
            }

            if (alarmItem.getIsTrackPercent()) {
                percentLimitLayout.setVisibility(LinearLayout.VISIBLE);

                // Устанавливаем период
                String percentSignStr = "";
                // Only HOURS_1, HOURS_24 and DAYS_7 produce a period label; any other period
                // leaves it empty, so the sign text then starts with a space.
                if (alarmItem.getPercentLimitPeriod() == AppConstants.HOURS_1) {
                    percentSignStr = cntx.getResources().getString(R.string.hour_1);
                }
                if (alarmItem.getPercentLimitPeriod() == AppConstants.HOURS_24) {
                    percentSignStr = cntx.getResources().getString(R.string.hours_24);
                }
                if (alarmItem.getPercentLimitPeriod() == AppConstants.DAYS_7) {
                    percentSignStr = cntx.getResources().getString(R.string.days_7);
                }

                percentSignTextView.setText(percentSignStr + " " + alarmItem.getPercentLimitSign());
                percentLimitTextView.setText(String.valueOf(alarmItem.getPercentChangeLimit()).replace(",", ".") + " %");
            }
            else {
                percentLimitLayout.setVisibility(LinearLayout.GONE);
            }


            Log.d(TAG, "-----------------> alarm_title: " + alarmItem.getTitle() + " | is_active: " + alarmItem.getIsActive());
            // The switch uses an OnClickListener, not a checked-change listener, so setting the
            // state here during binding does not trigger the update logic.
            if (alarmItem.getIsActive()) {
                alarmIsActive.setChecked(true);
            }
            else {
                alarmIsActive.setChecked(false);
            }

            // A new listener replaces the previous one on every bind, so a recycled switch acts on
            // the alarm at its current position.
            alarmIsActive.setOnClickListener(new View.OnClickListener() {
                // called when the button is Clicked
                @Override
                public void onClick(View v) {
                    Switch isActiveSwitch = ((Switch) v);
                    boolean isChecked = isActiveSwitch.isChecked();
                    // The limit check runs before the alarm's own flag changes, so the count
                    // excludes this alarm. For example, with a maximum of 10, switching on with 9
                    // active passes, while with 10 active the switch is turned back off.
                    AlarmTable alarm = (AlarmTable) getItem(item_index);
                    // Если количество активированных тревог уже достигло максимума
                    if (isChecked && getCountActive() >= SettingsModel.getAlarmsCountMax()) {
                        Toast.makeText(cntx, cntx.getResources().getString(R.string.max_alarms_reached), Toast.LENGTH_SHORT).show();
                        isChecked = false;
                    }

                    // Если тревога будильник и нет разрешения на отрисовку поверх других окон
                    if (isChecked && alarmItem.getIsWakeAlarm() && !PermissionUtils.checkRequestPermissionWindowAlert(activity, CreateAlarmComposeActivity.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                        // Only wake alarms need the overlay permission; without it, activation is
                        // refused and the switch reverts.
                        Toast.makeText(cntx, R.string.permission_required_alert_window, Toast.LENGTH_LONG).show();
                        isChecked = false;
                    }

                    // The switch, the in-memory alarm and the database row all receive the final
                    // value, so a refused activation is stored as inactive.
                    isActiveSwitch.setChecked(isChecked);
                    alarm.setIsAlarmActive(isChecked);
                    alarmsDataProviderSQLite.updateAlarmData(alarm);
                    // The server gets the state read back from the alarm after the local write;
                    // the response is only logged and never changes the local row.
                    Call<MyResponse<SuccessDto, ErrorApi>> call = Application.getRestService().updateAlertActiveById(alarm.getId(), alarm.getIsActive());

                    call.enqueue(new Callback<MyResponse<SuccessDto, ErrorApi>>() {
                        @Override
                        public void onResponse(Call<MyResponse<SuccessDto, ErrorApi>> call, Response<MyResponse<SuccessDto, ErrorApi>> response) {
                            // A missing body or result ends the callback quietly; only a full
                            // result is logged as success.
                            if (response.body() == null || response.body().getResult() == null) {
                                return;
                            }

                            Log.d(TAG,"----------> update alert active success");
                        }

                        @Override
                        public void onFailure(Call<MyResponse<SuccessDto, ErrorApi>> call, Throwable t) {
                            Log.e(TAG, "---------> onFailure() t = " + t.getMessage());
                        }
                    });
                    // This runs right after enqueue, not inside the callback, so the counters
                    // reflect the local change at once.
                    updateAlarmsMenuTittle();
                }
            });
            //====== Установка данных в разметку =================//
            alarmTitle.setText(alarmTitleText);
            alarmCoin.setText(alarmCoinText);

            // The lowercased symbol is passed both as the icon name and inside the icon URL.
            String coinName = alarmCoinText.toLowerCase();
            String url = "https://icons.example/coin_icons_v2/" + coinName + ".png";

            // The config read runs on the disk executor, off the UI thread. The stored icon
            // version must parse as an integer, or parseInt throws NumberFormatException on that
            // executor.
            AppExecutors.getInstanse().getDiskIO().execute(() -> {
                int iconVersion = Integer.parseInt(dbController.getAppConfigTable("CONFIG_ICON_VERSION").getValue());
                GFXUtils.DownloadCoinIcon(coinName, url, iconVersion, dbController, AppExecutors.getInstanse(), coinImageView);
            });

            exchangeNameTextView.setText(alarmItem.getExchangeName());
        }

        return render;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // create intent and launch activity
        Intent intent = new Intent(cntx, CreateAlarmComposeActivity.class);
        // The screen type and the alarm id travel to the editor as extras under these keys.
        intent.putExtra("alarm_screen_type", 161);

        // i is the list position, the same value getItemId returns.
        AlarmTable alarmTable = (AlarmTable) getItem(i);
        intent.putExtra("alarmID", alarmTable.getId());


        cntx.startActivity(intent);
    }

    // Метод для получения количества активированных тревог
    public int getCountActive() {
        // This scans the whole list on each call, and it is called on every switch click and every
        // counter refresh.
        int result = 0;
        for (AlarmTable alarm: alarmsList) {
            if (alarm.getIsActive()) {
                result += 1;
            }
        }
        return result;
    }

    // Обновляет счётчики активных и всех тревог в меню
    private void updateAlarmsMenuTittle() {
        // For example, 3 active alarms with a maximum of 10 shows "3/10".
        activeAlarmsTextView.setText(this.getCountActive() + "/" + SettingsModel.getAlarmsCountMax());
        allAlarmsTextView.setText(String.valueOf(this.getCount()));
    }


    /**
     * This only swaps the list reference that getCount, getItem, getView and the counters read;
     * the loop logs each alarm's title and high limit.
     */
    public void updateAlarmsList(List<AlarmTable> alarmsList) {
        Log.d(TAG, "---------> updateAlarmsList()");
        for (AlarmTable alarmTable: alarmsList) {
            Log.d(TAG, "----------> alarmTable.title = " + alarmTable.getTitle() + " | alarmTable.getHighPriceLimit = " + alarmTable.getHighPriceLimit());
        }
        this.alarmsList = alarmsList;
    }
}
