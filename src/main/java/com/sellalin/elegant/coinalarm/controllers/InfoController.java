/*
 * Sends four kinds of requests, each enqueued asynchronously, and its callbacks write the outcome
 * to local storage instead of publishing it. The icon version and currency rates go into database
 * tables through DatabaseController, while alert migration and the push-token refresh go through
 * AppPreferences. Every callback treats a non-null result as success and otherwise logs the
 * server's error or an unknown-error message. Transport failures are only logged, and nothing here
 * is retried.
 */
package com.sellalin.elegant.coinalarm.controllers;

import android.content.Context;
import android.util.Log;

import com.sellalin.elegant.coinalarm.AlarmsData.AlarmsDataProviderSQLite;
import com.sellalin.elegant.coinalarm.Application;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.AlarmTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.AppConfigTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.RatesTable;
import com.sellalin.elegant.coinalarm.Utils.AppConstants;
import com.sellalin.elegant.coinalarm.Utils.AppPreferences;
import com.sellalin.elegant.coinalarm.Utils.NotificationUtils;
import com.sellalin.elegant.coinalarm.api.models.AlertListResponseDto;
import com.sellalin.elegant.coinalarm.api.models.AlertResponseDto;
import com.sellalin.elegant.coinalarm.api.models.CurrencyRateDto;
import com.sellalin.elegant.coinalarm.api.models.ErrorApi;
import com.sellalin.elegant.coinalarm.api.models.IconsVersionDto;
import com.sellalin.elegant.coinalarm.api.models.LaunchAppDto;
import com.sellalin.elegant.coinalarm.api.models.MyResponse;
import com.sellalin.elegant.coinalarm.api.models.SuccessDto;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InfoController
{
    private static final String TAG = InfoController.class.toString();

    DatabaseController dbController;
    /**
     * The context is kept for launchAppCall, which passes it on to request a new push token.
     */
    Context context;

    public InfoController(Context context)
    {
        this.context = context;
        // Each instance opens its own DatabaseController from the given context, used for the
        // config and rates writes.
        dbController = new DatabaseController(context);
    }

    public void requestIconsVersion()
    {
        Application.getRestService().getIconsVersion().enqueue(new Callback<MyResponse<IconsVersionDto, ErrorApi>>()
        {
            @Override
            public void onResponse(Call<MyResponse<IconsVersionDto, ErrorApi>> call, Response<MyResponse<IconsVersionDto, ErrorApi>> response)
            {
                if (response.body() != null)
                {
                    if (response.body().getResult() != null)
                    {
                        // A missing inner icons version still writes the CONFIG_ICON_VERSION row,
                        // but with its value never set, while the log line then shows 0.
                        IconsVersionDto iconsVersionDto = response.body().getResult();

                        AppConfigTable configIconsVersion = new AppConfigTable();
                        configIconsVersion.setName("CONFIG_ICON_VERSION");
                        if (iconsVersionDto.getIconsVersion() != null)
                        {
                            configIconsVersion.setValue(String.valueOf(iconsVersionDto.getIconsVersion().getIconsVersion()));
                        }

                        // A return of -1 from updateAppConfig is taken as a failed write and is
                        // only logged.
                        long insertedId = dbController.updateAppConfig(configIconsVersion);
                        if (insertedId != -1)
                        {
                            Log.d(TAG, "-----------> appConfig inserted: CONFIG_ICON_VERSION"
                                    + " | iconsVersion = " + (iconsVersionDto.getIconsVersion() != null ? iconsVersionDto.getIconsVersion().getIconsVersion() : 0));
                        } else {
                            Log.d(TAG, "-----------> appConfig NOT inserted 1: CONFIG_ICON_VERSION");
                        }
                    } else {
                        if (response.body().getError() != null)
                        {
                            Log.e(TAG, "----------> error = " + response.body().getError());
                        } else
                        {
                            Log.e(TAG, "----------> unknown error!");
                        }
                    }
                } else
                {
                    Log.e(TAG, "----------> error! body is null!");
                }
            }

            @Override
            public void onFailure(Call<MyResponse<IconsVersionDto, ErrorApi>> call, Throwable t)
            {
                Log.e(TAG, "-----------> onFailure()");
            }
        });
    }

    public void loadCurrencyRates()
    {
        Log.d(TAG, "----------> loadCurrencyRates()");
        // The pair is fixed to EUR and USD; the server's single rate is stored in both directions.
        Application.getRestService().getCurrencyRates("EUR", "USD").enqueue(new Callback<MyResponse<CurrencyRateDto, ErrorApi>>()
        {
            @Override
            public void onResponse(Call<MyResponse<CurrencyRateDto, ErrorApi>> call, Response<MyResponse<CurrencyRateDto, ErrorApi>> response)
            {
                // A null body here is dropped without a log line, unlike the other callbacks in
                // this class.
                if (response.body() != null)
                {
                    if (response.body().getResult() != null)
                    {
                        Log.d(TAG, "----------> loadCurrencyRates() success !");

                        CurrencyRateDto currencyRateDto = response.body().getResult();
                        double eurUsdRates = currencyRateDto.getRatesValue();
                        String updateDateServerString = currencyRateDto.getUpdateDate();
                        Log.d(TAG, "------------> eurUsdRates = " + eurUsdRates + " | updateDateServerString = " + updateDateServerString);

                        RatesTable ratesFirstItem = new RatesTable();
                        ratesFirstItem.setBaseSymbol("EUR");
                        ratesFirstItem.setRatesSymbol("USD");
                        ratesFirstItem.setPrice(eurUsdRates);
                        // The local update date and the server update date get the same server
                        // string, so the two fields match on every row written here.
                        ratesFirstItem.setUpdateDate(updateDateServerString);
                        ratesFirstItem.setUpdateDateFromServer(updateDateServerString);

                        RatesTable ratesSecondItem = new RatesTable();
                        ratesSecondItem.setBaseSymbol("USD");
                        ratesSecondItem.setRatesSymbol("EUR");
                        // The reverse rate is the reciprocal; for example, 1.25 EUR to USD gives
                        // 0.8 USD to EUR. A rate of 0 gives Infinity under double division rather
                        // than an exception.
                        double usdEurRates = 1 / eurUsdRates;
                        ratesSecondItem.setPrice(usdEurRates);
                        ratesSecondItem.setUpdateDate(updateDateServerString);
                        ratesSecondItem.setUpdateDateFromServer(updateDateServerString);

                        long insertedId = dbController.updateRates(ratesFirstItem);
                        if (insertedId != -1)
                        {
                            Log.d(TAG, "-----------> rates inserted: EUR | price = " + eurUsdRates);
                        } else {
                            Log.d(TAG, "-----------> rates NOT inserted 1: EUR");
                        }

                        // The second write runs even if the first returned -1, so one direction
                        // can be stored without the other.
                        insertedId = dbController.updateRates(ratesSecondItem);
                        if (insertedId != -1)
                        {
                            Log.d(TAG, "-----------> rates inserted: USD | price = " + usdEurRates);
                        } else {
                            Log.d(TAG, "-----------> rates NOT inserted 1: USD");
                        }
                    } else {
                        // A body without a result logs its error's message when present, whereas
                        // requestIconsVersion logs the error object itself.
                        if (response.body().getError() != null)
                        {
                            Log.e(TAG, "-----------> loadCurrencyRates() getError() = " + response.body().getError().getMessage());
                        } else
                        {
                            Log.e(TAG, "-----------> loadCurrencyRates() unknown error!");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MyResponse<CurrencyRateDto, ErrorApi>> call, Throwable t)
            {
                Log.e(TAG, "----------> loadCurrencyRates() onFailure !");
            }
        });
    }

    public void requestMigrateAlarms()
    {
        Log.d(TAG, "-----------> requestMigrateAlarms()");

        // Reads every alarm from the local alarm database, reached through the static
        // DatabaseController.getDatabase() rather than this instance's dbController.
        AlarmsDataProviderSQLite dataProviderSQLite = new AlarmsDataProviderSQLite(DatabaseController.getDatabase());
        List<AlarmTable> alarmTableList = dataProviderSQLite.getAllAlarms();
        List<AlertResponseDto> alertResponseList = new ArrayList<>();
        for (AlarmTable alarm : alarmTableList)
        {
            // Each alarm row becomes one AlertResponseDto, so the request mirrors the local list
            // one to one; an empty list is still sent.
            alertResponseList.add(new AlertResponseDto(alarm));
        }
        AlertListResponseDto alertListResponseDto = new AlertListResponseDto(alertResponseList);
        // The local alarms are read here but are not changed or deleted, whatever the response.
        Application.getRestService().migrateNotifications(alertListResponseDto).enqueue(new Callback<MyResponse<SuccessDto, ErrorApi>>()
        {
            @Override
            public void onResponse(Call<MyResponse<SuccessDto, ErrorApi>> call, Response<MyResponse<SuccessDto, ErrorApi>> response)
            {
                if (response.body() != null)
                {
                    if (response.body().getResult() != null)
                    {
                        // The migrated flag is set only on a non-null result; an error, a null
                        // body or a failure leaves it as it was. Each call rebuilds and sends the
                        // full alarm list.
                        AppPreferences.getInstance().setIsAlertsMigrated(true);
                        Log.d(TAG, "------------> migrate alerts success!");
                    } else {
                        if (response.body().getError() != null)
                        {
                            Log.e(TAG, "---------> migrate alerts error = " + response.body().getError().getMessage());
                        }
                        else
                        {
                            Log.e(TAG, "---------> migrate alerts unknown error!");
                        }


                    }
                }
            }

            @Override
            public void onFailure(Call<MyResponse<SuccessDto, ErrorApi>> call, Throwable t)
            {
                Log.e(TAG, "---------> migrate alerts onFailure() t = " + t.getMessage());
            }
        });
    }

    public void launchAppCall(boolean isFromPush, boolean isFromWakedAlarm, boolean isFromRestartReceiver)
    {
        Log.d(TAG, "---------> launchApp() isFromPush = " + isFromPush + " | isFromWakeAlarm = " + isFromWakedAlarm);
        // The device id and the three launch flags go to the server; isFromRestartReceiver is sent
        // but is not part of the log line.
        Application.getRestService().launchApp(AppConstants.getDeviceId(), isFromPush, isFromWakedAlarm, isFromRestartReceiver).enqueue(new Callback<MyResponse<LaunchAppDto, ErrorApi>>()
        {
            @Override
            public void onResponse(Call<MyResponse<LaunchAppDto, ErrorApi>> call, Response<MyResponse<LaunchAppDto, ErrorApi>> response)
            {
                if (response.body() != null)
                {
                    // Success needs a non-null result, and only its isNeedToRefreshPushToken flag
                    // is used.
                    if (response.body().getResult() != null)
                    {
                        LaunchAppDto launchAppDto = response.body().getResult();
                        Log.d(TAG, "-----------> launchApp: success | launchAppDto.isNeedToRefreshPushToken = " + launchAppDto.isNeedToRefreshPushToken());
                        // When the server asks for a new push token, the stored token is cleared
                        // first and NotificationUtils.requestPushToken is called afterwards with
                        // the kept context. The old token is therefore gone from preferences
                        // before the new request starts.
                        if (launchAppDto.isNeedToRefreshPushToken())
                        {
                            // refresh push token
                            AppPreferences.getInstance().setPushToken(null);
                            NotificationUtils.requestPushToken(context);
                        }
                    } else {
                        if (response.body().getError() != null)
                        {
                            Log.e(TAG, "----------> launchApp error: " + response.body().getError().getMessage());
                        }
                        else
                        {
                            Log.e(TAG, "---------> launchApp: unknown error");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MyResponse<LaunchAppDto, ErrorApi>> call, Throwable t)
            {
                // A transport failure is only logged, so the stored push token is kept when the
                // call cannot reach the server.
                Log.e(TAG, "---------> launchApp onFailure()");
            }
        });
    }
}
