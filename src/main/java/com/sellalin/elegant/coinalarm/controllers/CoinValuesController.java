/*
 * Keeps a locally stored coin chart current by asking the REST service only for data it lacks,
 * decided from the chart table's state and the chosen period code. Results of every getCoinValues
 * request go through one shared callback to coinValuesSubject. When nothing needs loading,
 * alreadyUpdatedListener is called, and in two of the three such branches alreadyUpdatedSubject
 * also gets true. Percent figures travel a separate path through coinPercentsSubject. All requests
 * are asynchronous, so subscribers should be attached through the getters before a request method
 * is called, since a PublishSubject does not replay earlier items.
 */
package com.sellalin.elegant.coinalarm.controllers;

import android.content.Context;
import android.util.Log;

import com.sellalin.elegant.coinalarm.Application;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinChartTable;
import com.sellalin.elegant.coinalarm.UI.CoinDetailFragment;
import com.sellalin.elegant.coinalarm.Utils.TimeUtils;
import com.sellalin.elegant.coinalarm.api.models.ErrorApi;
import com.sellalin.elegant.coinalarm.api.models.MyResponse;
import com.sellalin.elegant.coinalarm.api.models.exchanges.CoinPercentsDto;
import com.sellalin.elegant.coinalarm.api.models.exchanges.CoinValuesResponseDto;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoinValuesController
{
    private static final String TAG = CoinValuesController.class.toString();
    DatabaseController dbController;

    /**
     * Called whenever a request decides the stored chart needs no new data. It is invoked without
     * a null check, so a null listener passed to the constructor throws in those branches.
     */
    public interface AlreadyUpdatedListener
    {
        void alreadyUpdated();
    }
    /**
     * Unlike the already-updated listener, this one is null-checked and may be left null.
     */
    public interface CoinValuesErrorListener
    {
        void onUnknownError();
    }
    AlreadyUpdatedListener alreadyUpdatedListener;
    CoinValuesErrorListener coinValuesErrorListener;
    PublishSubject<MyResponse<CoinValuesResponseDto, ErrorApi>> coinValuesSubject;
    public PublishSubject<MyResponse<CoinValuesResponseDto, ErrorApi>> getCoinValuesSubject()
    {
        return coinValuesSubject;
    }
    /**
     * Only ever receives true; there is no event for the cases that do load data.
     */
    PublishSubject<Boolean> alreadyUpdatedSubject;
    public PublishSubject<Boolean> getAlreadyUpdatedSubject()
    {
        return alreadyUpdatedSubject;
    }
    PublishSubject<MyResponse<CoinPercentsDto, ErrorApi>> coinPercentsSubject;
    public PublishSubject<MyResponse<CoinPercentsDto, ErrorApi>> getCoinPercentsSubject()
    {
        return coinPercentsSubject;
    }
    public CoinValuesController(Context context, AlreadyUpdatedListener alreadyUpdatedListener, CoinValuesErrorListener coinValuesErrorListener)
    {
        this.alreadyUpdatedListener = alreadyUpdatedListener;
        this.coinValuesErrorListener = coinValuesErrorListener;
        coinValuesSubject = PublishSubject.create();
        alreadyUpdatedSubject = PublishSubject.create();
        coinPercentsSubject = PublishSubject.create();
        // The DatabaseController is made from the given context and used for every table check and
        // read below.
        dbController = new DatabaseController(context);
    }

    /**
     * One callback is shared by every getCoinValues call, so all branches deliver to the same
     * subject. A null body or a failed call calls the error listener if one was given.
     */
    Callback<MyResponse<CoinValuesResponseDto, ErrorApi>> coinValuesResponseCallback = new Callback<MyResponse<CoinValuesResponseDto, ErrorApi>>()
    {
        @Override
        public void onResponse(Call<MyResponse<CoinValuesResponseDto, ErrorApi>> call, Response<MyResponse<CoinValuesResponseDto, ErrorApi>> response)
        {
            // The whole MyResponse is forwarded, so a server-reported error inside it still
            // arrives on the subject and not at the error listener.
            if (response.body() != null)
            {
                coinValuesSubject.onNext(response.body());
            } else {
                Log.e(TAG, "------------> error: response.body is null !");

                if (coinValuesErrorListener != null)
                {
                    coinValuesErrorListener.onUnknownError();
                }
            }
        }

        @Override
        public void onFailure(Call<MyResponse<CoinValuesResponseDto, ErrorApi>> call, Throwable t)
        {
            Log.e(TAG, "-----------> onFailure() t = " + t.getMessage());
            if (coinValuesErrorListener != null)
            {
                coinValuesErrorListener.onUnknownError();
            }
        }
    };

    /**
     * Four outcomes. With no table, everything since the start of today is loaded. PERIOD_12h and
     * PERIOD_1h send no request. PERIOD_1 loads from the last stored row. Any other code loads only
     * the missing intervals.
     */
    public void requestCoinValues(String exchangeCode, String coinCode, String currencyCode, String coinChartTableName, int periodCode)
    {
        Log.d(TAG, "--------------> requestCoinValues()");
        boolean tableExists = dbController.checkTableExists(coinChartTableName);
        if (tableExists)
        {
            // Only the listener is told here; alreadyUpdatedSubject gets no event for these two
            // periods, unlike the other no-load branches.
            if (periodCode == CoinDetailFragment.PERIOD_12h || periodCode == CoinDetailFragment.PERIOD_1h)
            {
                Log.e(TAG, "-----------> not load for 12h");
                Log.e(TAG, "-----------> already updated: #3 " + coinCode);
                alreadyUpdatedListener.alreadyUpdated();
            }
            else
            {

                if (periodCode == CoinDetailFragment.PERIOD_1)
                {
                    // PERIOD_1 works from the newest stored row. An existing but empty table falls
                    // back to loading from the start of the day, the same request as when no table
                    // exists.
                    CoinChartTable lastItem = dbController.getLastCoinChartData(coinChartTableName);
                    if (lastItem == null)
                    {
                        DateTime utcDateTime = TimeUtils.getCurrentDateTimeUTC();
                        // Takes the date part of the current UTC time, parses it back with Joda's
                        // string constructor as midnight in the default zone, and then shifts it
                        // by TimeUtils.getTimeZoneOffset. The result is sent as a date and a time
                        // joined by T.
                        DateTime updateDateTime = new DateTime(utcDateTime.toString("yyyy-MM-dd")).minus(TimeUtils.getTimeZoneOffset());
                        String lastUpdateDateTime = updateDateTime.toString("yyyy-MM-dd") + "T" + updateDateTime.toString("HH:mm:ss");

                        Log.d(TAG, "-----------> call getRestService().getCoinValues #2");
                        // An empty JSONArray is sent as the interval list, with the start time as
                        // the only range parameter.
                        Application.getRestService().getCoinValues(exchangeCode, coinCode, currencyCode, lastUpdateDateTime, new JSONArray())
                                .enqueue(coinValuesResponseCallback);
                    }
                    else
                    {
                        listenDbForItem(exchangeCode, coinCode, currencyCode, lastItem);
                    }
                }
                else
                {
                    DateTime utcDateTime = TimeUtils.getCurrentDateTimeUTC();
                    // PERIOD_30 looks back 30 days and PERIOD_7 seven days; any other code passes the
                    // current UTC time unchanged.
                    int periodDays = 0;
                    if (periodCode == CoinDetailFragment.PERIOD_30) periodDays = 30;
                    else if (periodCode == CoinDetailFragment.PERIOD_7) periodDays = 7;
                    if (periodDays != 0)
                    {
                        utcDateTime = utcDateTime.minusDays(periodDays);
                    }

                    // The intervals are read from a table named from the codes as
                    // coin_currency_exchange; for example, codes A, B and C give A_B_C. This name
                    // is built here and is not the coinChartTableName checked above.
                    String dbTableName = coinCode + "_" + currencyCode + "_" + exchangeCode;
                    // Each inner list is used as a start at index 0 and an end at index 1, so each
                    // must hold at least two DateTimes.
                    List<List<DateTime>> listDateIntervals = dbController.getDateIntervalsForUpdate(dbTableName, utcDateTime);
                    if (!listDateIntervals.isEmpty())
                    {
                        JSONArray intervalsArray = new JSONArray();
                        for (List<DateTime> intervalEntity : listDateIntervals)
                        {
                            JSONArray interval = new JSONArray();
                            // Interval bounds use a space between date and time, while the single
                            // start times elsewhere in this class use T.
                            interval.put(intervalEntity.get(0).toString("yyyy-MM-dd HH:mm:ss"));
                            interval.put(intervalEntity.get(1).toString("yyyy-MM-dd HH:mm:ss"));
                            intervalsArray.put(interval);
                        }

                        Log.d(TAG, "-----------> call getRestService().getCoinValues #4");
                        // The start time is null here because the gaps are sent as explicit
                        // intervals instead.
                        Application.getRestService().getCoinValues(exchangeCode, coinCode, currencyCode, null, intervalsArray)
                                .enqueue(coinValuesResponseCallback);
                    }
                    else
                    {
                        Log.e(TAG, "-----------> already updated: #2 " + coinCode);
                        alreadyUpdatedSubject.onNext(true);
                        alreadyUpdatedListener.alreadyUpdated();
                    }
                }
            }
        }
        else
        {
            dbController.createCoinChartTable(coinChartTableName); // создаем пустую таблицу для графика

            DateTime utcDateTime = TimeUtils.getCurrentDateTimeUTC();
            DateTime updateDateTime = new DateTime(utcDateTime.toString("yyyy-MM-dd")).minus(TimeUtils.getTimeZoneOffset());
            String lastUpdateDateTime = updateDateTime.toString("yyyy-MM-dd") + "T" + updateDateTime.toString("HH:mm:ss");

            // загружаем все значения для графика
            Log.d(TAG, "-----------> call getRestService().getCoinValues #1 lastUpdateDateTime = " + lastUpdateDateTime);
            Application.getRestService().getCoinValues(exchangeCode, coinCode, currencyCode, lastUpdateDateTime, new JSONArray())
                    .enqueue(coinValuesResponseCallback);
        }
    }

    /**
     * Decides, for PERIOD_1, whether the newest stored row is recent enough. A gap of one minute
     * or less loads nothing: a difference of 1 reports already updated, while 2 starts a request
     * from a computed start time.
     */
    private void listenDbForItem(String exchangeCode, String coinCode, String currencyCode, CoinChartTable item)
    {
        DateTime currTimeUTC = TimeUtils.getCurrentDateTimeUTC();
        String itemDateOnlyStr = item.getUpdateDateUTC().toString("yyyy-MM-dd");
        String itemTimeOnlyStr = item.getUpdateDateUTC().toString("HH:mm:ss");
        // Rebuilds the row's time from its formatted date and time strings. Joda's string
        // constructor then reads that text in the default zone, and seconds are the finest unit
        // kept.
        DateTime lastItemDate = new DateTime(itemDateOnlyStr + "T" + itemTimeOnlyStr);
        long diffMinutes = TimeUtils.getTimeDiffMinutes(currTimeUTC, lastItemDate); // разница во времени в минутах

        // если разница больше 1 минуты, то делаем запрос данных на сервер, иначе просто уведомляем об успехе
        Log.d(TAG, "------------> check update: lastItemDate: " + lastItemDate.toString()
                + " | currTimeUTC : " + currTimeUTC.toString() + " | diffMinutes: " + diffMinutes);
        if (diffMinutes > 1)
        {
            String lastUpdateDateTime = null;

            // Only a row from an earlier calendar date than now can need the start-of-today
            // cut-off; for a row from today, the load simply starts at its stored time.
            if (lastItemDate.toLocalDate().isBefore(currTimeUTC.toLocalDate()))
            {
                DateTime updateDateTime = new DateTime(currTimeUTC.toString("yyyy-MM-dd")).minus(TimeUtils.getTimeZoneOffset());

                // если последнее время обновления (lastItemDate) < начало текущего дня (updateDateTime)
                // тогда подгружаем данные начиная с updateDateTime, иначе подгружаем данные начиная с lastItemDate
                if (lastItemDate.getMillis() < updateDateTime.getMillis())
                {
                    lastUpdateDateTime = updateDateTime.toString("yyyy-MM-dd") + "T" + updateDateTime.toString("HH:mm:ss");
                }
                else
                {
                    lastUpdateDateTime = lastItemDate.toString("yyyy-MM-dd") + "T"
                            + lastItemDate.toString("HH:mm:ss");
                }
            }
            else
            {
                lastUpdateDateTime = item.getUpdateDateUTC().toString("yyyy-MM-dd") + "T"
                        + item.getUpdateDateUTC().toString("HH:mm:ss");
            }

            // загружаем все значения для графика
            Log.d(TAG, "-----------> call getRestService().getCoinValues #3");
            Application.getRestService().getCoinValues(exchangeCode, coinCode, currencyCode, lastUpdateDateTime, new JSONArray())
                    .enqueue(coinValuesResponseCallback);
        }
        else
        {
            Log.e(TAG, "---------> already updated: #1 " + coinCode);
            alreadyUpdatedSubject.onNext(true);
            alreadyUpdatedListener.alreadyUpdated();

        }
    }

    /**
     * Independent of the chart logic: the body goes to coinPercentsSubject, while a null body or a
     * failure is only logged, with no call to the error listener.
     */
    public void requestCoinPercents(String exchangeCode, String coinCode, String currencyCode)
    {
        Application.getRestService().getCoinPercents(exchangeCode, coinCode, currencyCode)
                .enqueue(new Callback<MyResponse<CoinPercentsDto, ErrorApi>>()
                {
                    @Override
                    public void onResponse(Call<MyResponse<CoinPercentsDto, ErrorApi>> call, Response<MyResponse<CoinPercentsDto, ErrorApi>> response)
                    {
                        if (response.body() != null)
                        {
                            coinPercentsSubject.onNext(response.body());
                        } else {
                            Log.e(TAG, "-----------> getCoinPercents() response.body() is null!");
                        }
                    }

                    @Override
                    public void onFailure(Call<MyResponse<CoinPercentsDto, ErrorApi>> call, Throwable t)
                    {
                        Log.e(TAG, "-----------> getCoinPercents() onFailure() t = " + t.getMessage());
                    }
                });
    }
}
