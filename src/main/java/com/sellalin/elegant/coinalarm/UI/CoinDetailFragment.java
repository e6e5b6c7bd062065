/*
 * Shows one coin on one exchange: the row from the local database named by the fragment arguments,
 * its prices, volume and 1h/24h/7d changes, and a price chart for a chosen period. The chart is
 * built in two steps: initChartData reads stored chart rows for the period's window into
 * chart_data_list, first_date, minY/maxY and series, and showChartSQLite then draws those fields
 * with period-specific labels. Choosing a period also asks CoinValuesController for fresh values.
 * The response is stored on the disk thread, the chart is rebuilt there, and it is drawn on the
 * main thread. Static fields publish the active flag, exchange name and this instance as
 * UpdateExchangeCallBack, so other code can push coin updates that reach the views through
 * chartUpdateHandler. onViewCreated must load coinModel before onActivityCreated subscribes and
 * selects the default period.
 */
package com.sellalin.elegant.coinalarm.UI;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sellalin.elegant.coinalarm.AlarmsData.AlarmsDataProviderSQLite;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.AppConfigTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinChartTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.ExchangeMarketTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.RatesTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.SettingsRepository;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Settings.SettingsModel;
import com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose.CreateAlarmComposeActivity;
import com.sellalin.elegant.coinalarm.UpdateTasks.UpdateExchangeCallBack;
import com.sellalin.elegant.coinalarm.Utils.ActivityUtils;
import com.sellalin.elegant.coinalarm.Utils.AppExecutors;
import com.sellalin.elegant.coinalarm.Utils.GFXUtils;
import com.sellalin.elegant.coinalarm.Utils.MathUtils;
import com.sellalin.elegant.coinalarm.Utils.TimeUtils;
import com.sellalin.elegant.coinalarm.api.models.ErrorApi;
import com.sellalin.elegant.coinalarm.api.models.MyResponse;
import com.sellalin.elegant.coinalarm.api.models.exchanges.CoinPercentsDto;
import com.sellalin.elegant.coinalarm.api.models.exchanges.CoinValuesResponseDto;
import com.sellalin.elegant.coinalarm.controllers.CoinValuesController;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Implements UpdateExchangeCallBack so code that obtains it through getCallback() can ask it to
 * reload the coin row (updateCoinDetails) or show the loading wheel (showLoadingWheel).
 */
public class CoinDetailFragment extends Fragment implements UpdateExchangeCallBack {

    private final static String TAG = CoinDetailFragment.class.toString();
    private final static String YANDEX_MOBILE_ADS_TAG = "YandexMobileAds";

    /**
     * Static and shared by every instance. It is set true at the end of onViewCreated and false in
     * onDestroy, and chartUpdateHandler drops all messages while it is false.
     */
    private static boolean is_active = false;
    /**
     * Static, so it holds the exchange of the most recently created detail fragment; onViewCreated
     * sets it from the arguments and getExchangeName() reads it.
     */
    private static String curr_exchange_name;
    /**
     * Points at this instance from onViewCreated on; onDestroy clears it only while it still
     * points here, so a newer fragment's registration survives an older one's destroy.
     */
    static UpdateExchangeCallBack updateExchangeCallBack;

    /**
     * Period codes taken by setGraphPeriod and initChartData; each selects one period button and
     * one time window, and the selected code is also passed unchanged to requestCoinValues.
     */
    public final static int PERIOD_30 = 26;
    public final static int PERIOD_7 = 27;
    public final static int PERIOD_1 = 31;
    public final static int PERIOD_12h = 47;
    public final static int PERIOD_1h = 58;

    /**
     * Background is applied to this layout in onCreateView and again whenever the theme-change
     * trigger fires.
     */
    ConstraintLayout rootLayout;

    GraphView graph;
    /**
     * Built by initChartData and added to the graph by showChartSQLite; it stays null until the
     * first series is built without error.
     */
    LineGraphSeries<DataPoint> series;

    TextView coinTitleTextView;
    TextView priceBTCTextView;
    TextView priceUSDTextView;
    TextView volume24hTextView;
    TextView priceSecondTextView;

    TextView change1hTextView;
    TextView change24hTextView;
    TextView change7dTextView;

    TextView change1hTitleTextView;
    TextView change24hTitleTextView;
    TextView change7dTitleTextView;

    TextView exchangeNameTextView;
    TextView highPriceTextView, lowPriceTextView;
    TextView highPriceTitleTextView, lowPriceTitleTextView;
    Button createNotifButton;
    FrameLayout graphFrameLayout;

    ProgressBar progessBar;

    ProgressBar progressBarChange1h;
    ProgressBar progressBarChange24h;
    ProgressBar progressBarChange7d;
    ImageView coinImageView;
    ImageView exchangeImageView;
    ImageView favoriteImageView;
    Toolbar coin_detail_toolbar;
    FrameLayout days_period_30;
    FrameLayout days_period_7;
    FrameLayout days_period_1;
    FrameLayout days_period_12h;
    FrameLayout days_period_1h;
    AppCompatImageView bannerImageView;

    /**
     * Null when the arguments name no known coin; onViewCreated and onActivityCreated then stop
     * early, and the chart and update methods dereference it without checking, so they rely on
     * that early return.
     */
    CoinTable coinModel;
    /**
     * Used only for the exchange site link; may be null, and then the link gets an empty href.
     */
    ExchangeMarketTable currExchange;

    /**
     * Taken from getContext() in onViewCreated and reused for Glide, toasts and string resources,
     * including in callbacks that run later.
     */
    Context context = null;

    /**
     * Created per view in onViewCreated; its values subject is subscribed in onActivityCreated and
     * its request is started by loadChartData.
     */
    CoinValuesController coinValuesController;

    AlarmsDataProviderSQLite alarmsDataProviderSQLite;
    DatabaseController dbController;
    String coin_symbol, pair_symbol;
    String exchange_name;
    /**
     * Rows of the coin's chart table inside the current period's window, in the order the database
     * returns them; the series build rejects them if their X values are not ascending.
     */
    List<CoinChartTable> chart_data_list;

    /**
     * Left edge of the chart window; the database queries use it shifted back by
     * TimeUtils.getTimeZoneOffset() for every period except 30 and 7 days.
     */
    DateTime first_date;
    /**
     * Null until the first setGraphPeriod call; showChartSQLite reads its id to choose label
     * formats, so drawing must not happen before a period is selected.
     */
    FrameLayout selected_period_frame;
    /**
     * Period code matching selected_period_frame; setGraphPeriod sets both together, and rebuilds
     * and network requests read it.
     */
    int selected_period;

    int chart_count = 0;
    /**
     * Lowest and highest stored price in the current window, taken from the database in the stored
     * units; showChartSQLite converts them only for the BTC coin.
     */
    double minY = 0, maxY = 0;
    /**
     * Set once the coin's reference price falls below 0.0001; no shown code resets it, so the
     * ×1000 chart scaling stays on for the rest of the fragment's life.
     */
    boolean is_small_double_price = false;
    int decimal_count = 0;
    boolean chart_is_active = false;
    int chart_data_count = 0;
    /**
     * Favorite flag when the details were first shown; onDestroy compares it with the current flag
     * to decide whether the exchange list needs refreshing.
     */
    int old_coin_favorite;
    int threads_created = 0;
    boolean is_percents_thread_updating = false;

    int alarm_id = -1;
    boolean isPercentsLoaded = false;//specify is percents is loaded or not

    /**
     * Row inserted by synchronizeAppCoinUpdate from the coin's latest update; initChartData
     * appends it to a non-empty list whose last row is older, so the chart ends at the coin's
     * latest price.
     */
    CoinChartTable coinChartTableFromSync = null;//current chart data table that created if last uploaded item not match with current coin last update date

    //disposables
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Null when the no-argument constructor was used, so onDestroy checks it before use.
     */
    MainCoinsActivity.ExchangeUpdateListener exchangeUpdateListener;

    /**
     * Used when the caller wants to be told, through updateExchangeAdapter, that the favorite flag
     * changed while this screen was open.
     */
    public CoinDetailFragment(MainCoinsActivity.ExchangeUpdateListener exchangeUpdateListener) {
        super();
        this.exchangeUpdateListener = exchangeUpdateListener;
    }

    /**
     * Needed because the fragment framework recreates fragments through a public no-argument
     * constructor; such instances have no exchangeUpdateListener.
     */
    public CoinDetailFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_coin_detail, container, false);

        //init data
        SettingsModel.initLanguage(getActivity());
        // Every view reference is looked up here once; later methods use these fields and assume
        // the view still exists.
        rootLayout = view.findViewById(R.id.root_layout);

        ActivityUtils.initBackgroundColor(rootLayout);

        graph = view.findViewById(R.id.graph);
        coinTitleTextView = view.findViewById(R.id.coinTitleTextView);
        priceBTCTextView = view.findViewById(R.id.priceBTCTextView);
        priceUSDTextView = view.findViewById(R.id.priceUSDTextView);
        volume24hTextView = view.findViewById(R.id.volume24hTextView);
        priceSecondTextView = view.findViewById(R.id.priceSecondTextView);
        highPriceTextView = view.findViewById(R.id.highPriceTextView);
        lowPriceTextView = view.findViewById(R.id.lowPriceTextView);
        highPriceTitleTextView = view.findViewById(R.id.highPriceTitleTextView);
        lowPriceTitleTextView = view.findViewById(R.id.lowPriceTitleTextView);

        change1hTextView = view.findViewById(R.id.change1hTextView);
        change24hTextView = view.findViewById(R.id.change24hTextView);
        change7dTextView = view.findViewById(R.id.change7dTextView);
        progressBarChange7d = view.findViewById(R.id.progressBar7d);
        progressBarChange24h = view.findViewById(R.id.progressBar24h);
        progressBarChange1h = view.findViewById(R.id.progressBar1h);

        change1hTitleTextView = view.findViewById(R.id.change1hTitleTextView);
        change24hTitleTextView = view.findViewById(R.id.change24hTitleTextView);
        change7dTitleTextView = view.findViewById(R.id.change7dTitleTextView);

        exchangeNameTextView = view.findViewById(R.id.exchangeNameTextView);

        createNotifButton = view.findViewById(R.id.createNotifButton);


        graphFrameLayout = view.findViewById(R.id.coinChartFrameLayout);
        coinImageView = view.findViewById(R.id.coinImageView);
        exchangeImageView = view.findViewById(R.id.exchangeImageView);
        favoriteImageView = view.findViewById(R.id.favoriteImageView);

        progessBar = view.findViewById(R.id.loadingWheel);
        days_period_30 = view.findViewById(R.id.days_period_30);
        days_period_7 = view.findViewById(R.id.days_period_7);
        days_period_1 = view.findViewById(R.id.days_period_1);
        days_period_12h = view.findViewById(R.id.days_period_12h);
        days_period_1h = view.findViewById(R.id.days_period_1h);
        bannerImageView = view.findViewById(R.id.banner_image_view);

        //text
        change1hTitleTextView.setText(getResources().getString(R.string.coin_percent_change) + " " + getResources().getString(R.string.hour_1));
        change24hTitleTextView.setText(getResources().getString(R.string.coin_percent_change) + " " + getResources().getString(R.string.hours_24));
        change7dTitleTextView.setText(getResources().getString(R.string.coin_percent_change) + " " + getResources().getString(R.string.days_7));

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The boolean argument is passed through to the activity's toolbar setup with the detail
        // title.
        MainCoinsActivity.setToolbarTitle(R.string.detail_coin_activity_title, true);

        context = getContext();

        // The first listener rebuilds and redraws the chart from stored rows, refreshes the
        // percents and hides the wheel; the second shows the upload error toast.
        coinValuesController = new CoinValuesController(context, new CoinValuesController.AlreadyUpdatedListener() {
            @Override
            public void alreadyUpdated() {
                Log.d(TAG, "---------------> alreadyUpdated()");
                initChartData(selected_period);
                updatePercentsChange();
                showChartSQLite();
                progessBar.setVisibility(View.GONE);
            }
        }, new CoinValuesController.CoinValuesErrorListener() {
            @Override
            public void onUnknownError() {
                showChartUploadError();
            }
        });

        // Picks the localized animated banner by the language symbol; DiskCacheStrategy.SOURCE
        // makes Glide cache the source GIF instead of resized frames.
        if(SettingsModel.getLanguageSymbol().equals("ru"))
        {
            Glide.with(context).load(R.drawable.baner_rus).asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade().into(bannerImageView);
        }
        else
        {

            Glide.with(context).load(R.drawable.baner_eng).asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade().into(bannerImageView);
        }

        // Registered before the coinModel check, so the static callback points here even when the
        // coin was not found.
        updateExchangeCallBack = CoinDetailFragment.this;
        // The chart frame is 60% of the screen width high, e.g. 1080 px wide gives (int) 648.0 =
        // 648 px.
        ViewGroup.LayoutParams chartLayoutParams = graphFrameLayout.getLayoutParams();
        chartLayoutParams.height = (int) (getResources().getDisplayMetrics().widthPixels * 0.6);
        graphFrameLayout.setLayoutParams(chartLayoutParams);

        //favorite button listener
        favoriteImageView.setOnClickListener(favoriteClickListener);

        //graph buttons listeners
        days_period_30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous period's highlight is cleared here, because setGraphPeriod only
                // colours the new frame; the same pattern repeats for each period button below.
                if (selected_period_frame != null)
                    selected_period_frame.setBackgroundColor(Color.TRANSPARENT);
                setGraphPeriod(PERIOD_30);
            }
        });

        days_period_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected_period_frame != null)
                    selected_period_frame.setBackgroundColor(Color.TRANSPARENT);
                setGraphPeriod(PERIOD_7);
            }
        });

        days_period_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected_period_frame != null)
                    selected_period_frame.setBackgroundColor(Color.TRANSPARENT);
                setGraphPeriod(PERIOD_1);
            }
        });

        days_period_12h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected_period_frame != null)
                    selected_period_frame.setBackgroundColor(Color.TRANSPARENT);
                setGraphPeriod(PERIOD_12h);
            }
        });

        days_period_1h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected_period_frame != null)
                    selected_period_frame.setBackgroundColor(Color.TRANSPARENT);
                setGraphPeriod(PERIOD_1h);
            }
        });


        // Created after the listeners and before the first database read; every later query and
        // write in this fragment goes through this instance.
        dbController = new DatabaseController(context);


        // init coin details
        Bundle extras = getArguments();
        // The arguments carry the exchange under "screen_name" and the coin and pair under
        // "coin_symbol" and "pair_symbol"; without a bundle nothing is loaded and the view stays
        // empty.
        if(extras!=null) {
            // get names from arguments
            exchange_name = extras.getString("screen_name");
            coin_symbol = extras.getString("coin_symbol");
            pair_symbol = extras.getString("pair_symbol");
            Log.d(TAG, "------------> (from extras) coin_symbol = " + coin_symbol +
                    " | pair_symbol = " + pair_symbol +
                    " | exchangeName = " + exchange_name);

            curr_exchange_name = exchange_name;
            // Read before the coin row because setDataFromModel builds the exchange link from it.
            currExchange = dbController.getMarketDetails(exchange_name);

            // Both symbols must be present and non-empty; otherwise coinModel stays null and the
            // screen stays inactive.
            if (coin_symbol != null && !coin_symbol.isEmpty()
                    && pair_symbol != null && !pair_symbol.isEmpty()) {
                coinModel = dbController.getCoinDetails(exchange_name, coin_symbol, pair_symbol);

                if(coinModel!=null) {
                    Log.d(TAG, "---------> coinModel #1 name = " + coinModel.getName());
                    setDataFromModel();
                } else
                    Log.e(TAG, "---------> coinModel is null!");
            }//if

            //icon
            int exchangeIconResourceId = GFXUtils.getResId(exchange_name.replace(" ","").toLowerCase(), R.drawable.class);

            // The icon is looked up by the exchange name with spaces removed and lowercased; -1 is
            // treated as no matching drawable, and the image is then hidden.
            if (exchangeIconResourceId != -1) {
                exchangeImageView.setVisibility(View.VISIBLE);
                exchangeImageView.setImageResource(exchangeIconResourceId);
            } else
                exchangeImageView.setVisibility(View.GONE);
        }

        // Without the coin's row (unknown coin or missing symbols) there is nothing to show or
        // update: the screen stays empty and inactive.
        if (coinModel == null)
            return;

        // Lambdas capture this fragment, so the alarm screen opens for the coinModel current at
        // click time.
        createNotifButton.setOnClickListener(v -> createNotificationWithParams());

        // The banner is clickable only for a known coin, since this line comes after the early
        // return.
        bannerImageView.setOnClickListener(v -> ActivityUtils.openGooglePlayAppLink(context));


        // Set last, after coinModel and every listener are in place; while false,
        // chartUpdateHandler drops messages.
        is_active = true;
    }//onViewCreated

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Observed before the coinModel check so the background follows theme changes even on an
        // empty screen; getViewLifecycleOwner removes the observer together with the view.
        SettingsRepository.getInstance().getThemeChangedTrigger().observe(getViewLifecycleOwner(), isThemeChanged -> {

            Log.d(TAG,"----------> getThemeChangedTrigger.observe: isThemeChanged = " + isThemeChanged);
            if(isThemeChanged)
                ActivityUtils.initBackgroundColor(rootLayout);
        });

        // Same rule as in onViewCreated: with no coin there is nothing to subscribe to or request.
        if (coinModel == null)
            return;

        //rx-java coin values listener
        disposables.add(coinValuesController.getCoinValuesSubject()
                .subscribe(new Consumer<MyResponse<CoinValuesResponseDto, ErrorApi>>() {
                    @Override
                    public void accept(MyResponse<CoinValuesResponseDto, ErrorApi> response) throws Exception {

                        // A response carries either a result or an error; both error cases and the
                        // case with neither end in showChartUploadError, which hides the wheels
                        // and shows a toast.
                        if (response.getResult() != null) {
                            Log.d(TAG, "-------------> getCoinValues success!");

                            // Database writes and the chart rebuild run on the disk executor; only
                            // the drawing and view updates after them are posted back to the main
                            // thread.
                            AppExecutors.getInstanse().getDiskIO().execute(()->{

                                CoinValuesResponseDto coinValuesResponse = response.getResult();
                                //update chart data
                                dbController.saveCoinChartData2(coinModel.getTableName(), coinValuesResponse);

                                //update model
                                synchronizeAppCoinUpdate();
                                // Runs after synchronizeAppCoinUpdate so a row it inserted can be
                                // appended to the rebuilt list through coinChartTableFromSync.
                                initChartData(selected_period);

                                //save percents
                                CoinPercentsDto percentsDto = coinValuesResponse.getCoinPercentsDto();
                                Log.d(TAG,"----------> percent change: 1h = " + percentsDto.getPercentChange1h()
                                        + " | 24h = " + percentsDto.getPercentChange24h()
                                        + " | 7d = " + percentsDto.getPercentChange7d());

                                // Saved before the main-thread step because updatePercentsChange
                                // rereads coinModel from the database to show these values.
                                dbController.saveCoinPercentChange(exchange_name, coin_symbol, percentsDto);


                                // View work must run on the main thread; showChartSQLite uses
                                // chart fields that were just rebuilt on the disk thread.
                                AppExecutors.getInstanse().getMainThread().execute(()->{
                                    //update chart view
                                    showChartSQLite();

                                    //update percents
                                    updatePercentsChange();
                                    progessBar.setVisibility(View.GONE);


                                    // getContext() is null once the fragment is detached, which
                                    // can happen while the request or the disk work was running.
                                    if(getContext()!=null)
                                        Toast.makeText(getContext(), coin_symbol + ": " + getResources().getString(R.string.chart_updated_successfully), Toast.LENGTH_LONG).show();
                                });

                            });



                        } else if (response.getError() != null) {
                            Log.e(TAG, "--------------> error: " + response.getError().getMessage());
                            showChartUploadError();

                        } else {
                            Log.e(TAG, "-------------> unknown error!");
                            showChartUploadError();
                        }
                    }
                }));

        Log.d(TAG, "--------> setGraphPeriod call #1");
        // Selecting the default period also starts the network request (and creates the coin's
        // chart table), so coinModel, the views and the subscription above must be set up first:
        // the subject replays nothing.
        setGraphPeriod(PERIOD_1);

        // Fills the chart fields from stored rows while the request started by setGraphPeriod is
        // in flight; nothing is drawn until the response or alreadyUpdated arrives.
        initChartData(selected_period);
    }//onActivityCreated


    /**
     * clear(), unlike dispose(), disposes the current subscriptions but leaves the composite
     * usable, so a new view's onActivityCreated can add to it again.
     */
    @Override
    public void onDestroyView() {
        //retrofit rx-java subscriber
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The flag is static, so destroying this fragment marks the detail screen inactive for
        // every instance.
        is_active = false;
        // the static callback no longer keeps this fragment and its views
        if (updateExchangeCallBack == this)
            updateExchangeCallBack = null;

        // Only a changed favorite flag triggers the adapter refresh; toggling twice returns to
        // old_coin_favorite and sends nothing.
        if(coinModel != null && old_coin_favorite!=coinModel.getIsFavorite()){
            if(exchangeUpdateListener != null)
                exchangeUpdateListener.updateExchangeAdapter();
        }
    }

    /**
     * Fills the header views from coinModel once, in onViewCreated, and starts the coin icon
     * download off the main thread; old_coin_favorite is recorded here.
     */
    private void setDataFromModel() {

        // The icon address is built from the lowercased coin symbol.
        final String iconUrl = "https://coin-icons.example/coin_icons_v2/" + coinModel.getSymbol().toLowerCase() + ".png";

        coinImageView.setVisibility(View.VISIBLE);


        //checking and update coin icon if needed
        AppExecutors.getInstanse().getDiskIO().execute(()->{
            // The icon version setting lives in the app config table; if it is present, its value
            // must parse as an int, or Integer.parseInt throws NumberFormatException on the disk
            // thread.
            AppConfigTable appConfigTable = dbController.getAppConfigTable("CONFIG_ICON_VERSION");

            if(appConfigTable!=null) {
                int configIconVersion = Integer.parseInt(appConfigTable.getValue());

                //download coin icon for the configured icon version
                GFXUtils.DownloadCoinIcon(coinModel.getSymbol().toLowerCase(), iconUrl, configIconVersion, dbController,
                        AppExecutors.getInstanse(), coinImageView);
            }
            else
            {
                // With no setting yet, version 1 is used and then stored, so later screens read
                // the row instead of defaulting again.
                int defaultIconVersion = 1;
                GFXUtils.DownloadCoinIcon(coinModel.getSymbol().toLowerCase(), iconUrl, defaultIconVersion, dbController,
                        AppExecutors.getInstanse(), coinImageView);

                //save default icon version into DB
                AppConfigTable appConfigTableN = new AppConfigTable();
                appConfigTableN.setName("CONFIG_ICON_VERSION");
                appConfigTableN.setValue(String.valueOf(defaultIconVersion));

                dbController.updateAppConfig(appConfigTableN);
            }
        });

        String coinTitle = coinModel.getName() + " " + coinModel.getSymbol();
        coinTitleTextView.setText(coinTitle);

        // Builds an HTML anchor whose text is the exchange name; LinkMovementMethod makes the
        // resulting span clickable inside the TextView.
        StringBuilder linkBuilder = new StringBuilder();
        linkBuilder.append("<a href='");
        linkBuilder.append(currExchange!=null ? currExchange.getSiteUrl() : "");
        linkBuilder.append("'>");
        linkBuilder.append(exchange_name);
        linkBuilder.append("</a>");
        exchangeNameTextView.setText(Html.fromHtml(linkBuilder.toString()));
        exchangeNameTextView.setMovementMethod(LinkMovementMethod.getInstance());


        // BTC price is shown to 10 places, volume below to 4; the base and second currency lines
        // use their own rules.
        priceBTCTextView.setText(MathUtils.getScaleString(coinModel.getLastPriceBtc(), 10) + " BTC");
        updateBaseCurrencyPrice();
        updateSecondCurrencyPrice();


        volume24hTextView.setText(MathUtils.getScaleString(coinModel.getVolume24h(), 4));

        // The 1h and 7d texts use the stored values directly, while the 24h text is first rounded
        // to 2 places with getScaleDouble.
        String percentText1h = GFXUtils.getPercentText(coinModel.getPercentChange1h());
        int percent1hColor = GFXUtils.getPercentColor(coinModel.getPercentChange1h(), volume24hTextView.getContext());

        change1hTextView.setText(percentText1h);
        change1hTextView.setTextColor(percent1hColor);

        //main percent change - from exchanges API
        String percentText24h = GFXUtils.getPercentText(MathUtils.getScaleDouble(coinModel.getPercentChange24h(), 2));
        // The colour comes from the unrounded 24h value, so it follows the stored sign even when
        // the rounded text reads 0.
        int percent24hColor = GFXUtils.getPercentColor(coinModel.getPercentChange24h(), volume24hTextView.getContext());

        change24hTextView.setText(percentText24h);
        change24hTextView.setTextColor(percent24hColor);

        String percentText7d = GFXUtils.getPercentText(coinModel.getPercentChange7d());
        int percent7dColor = GFXUtils.getPercentColor(coinModel.getPercentChange7d(), volume24hTextView.getContext());

        change7dTextView.setText(percentText7d);
        change7dTextView.setTextColor(percent7dColor);

        //favorite icon
        old_coin_favorite = coinModel.getIsFavorite();
        // Only the "on" state is set here; a non-favorite coin keeps the background the layout
        // gives the star.
        if(coinModel.getIsFavorite() == 1)//in favorites
            favoriteImageView.setBackgroundResource( R.drawable.star_on);

    }

    /**
     * Draws what initChartData last built: viewport, series, period-specific labels, high/low
     * texts, label formatter and theme colours. It needs chart_data_list filled and
     * selected_period_frame set, and it must run on the main thread.
     */
    public void showChartSQLite() {

        Log.d(TAG, "---------> showChartSQLite() minY: " + minY + " | maxY: " + maxY + " | coinModel.getPairSymbol() = " + coinModel.getPairSymbol());

        // Series are removed first so each redraw shows one line instead of stacking copies.
        graph.removeAllSeries();

        // Manual X bounds are set only with more than two rows, from first_date to the last row's
        // local time; with fewer rows GraphView keeps its own bounds.
        if (this.chart_data_list.size() > 2) {
            CoinChartTable chart_data = chart_data_list.get(chart_data_list.size() - 1);

            graph.getViewport().setXAxisBoundsManual(true);
            graph.getViewport().setMinX(this.first_date.getMillis());
            graph.getViewport().setMaxX(chart_data.getUpdateDateLocal().getMillis());
        }

        // null when the first series could not be built (see initChartData)
        if (series != null)
            graph.addSeries(series);

        // With at least one row, the last row's local time is handed to the label renderer.
        if (chart_data_list.size() > 0)
            graph.getGridLabelRenderer().setLastItemMillis(chart_data_list.get(chart_data_list.size() - 1).getUpdateDateLocal().getMillis());

        // Each period sets the X label pattern and label count: 30 days "dd.MM" with 5, 7 days
        // "dd.MM" with 7, 1 day "HH:mm" with 8, 12 hours and 1 hour "HH:mm" with 5.
        String date_format = "dd.MM";

        String graph_period_name = "";

        if (selected_period_frame.getId() == R.id.days_period_30) {
            date_format = "dd.MM";
            graph.getGridLabelRenderer().setNumHorizontalLabels(5);
            graph_period_name = context.getResources().getString(R.string.days_30);

        } else if (selected_period_frame.getId() == R.id.days_period_7) {
            date_format = "dd.MM";
            graph.getGridLabelRenderer().setNumHorizontalLabels(7);
            graph_period_name = context.getResources().getString(R.string.days_7);

        } else if (selected_period_frame.getId() == R.id.days_period_1) {
            date_format = "HH:mm";
            graph.getGridLabelRenderer().setNumHorizontalLabels(8);
            graph_period_name = context.getResources().getString(R.string.hours_24);

        } else if (selected_period_frame.getId() == R.id.days_period_12h) {
            date_format = "HH:mm";
            graph.getGridLabelRenderer().setNumHorizontalLabels(5);
            graph_period_name = context.getResources().getString(R.string.hours_12);

        } else if (selected_period_frame.getId() == R.id.days_period_1h) {
            date_format = "HH:mm";
            graph.getGridLabelRenderer().setNumHorizontalLabels(5);
            graph_period_name = context.getResources().getString(R.string.hours_1);
        }

        //graph titles info
        highPriceTitleTextView.setText(getResources().getString(R.string.coin_high_price) + " " + graph_period_name);
        lowPriceTitleTextView.setText(getResources().getString(R.string.coin_low_price) + " " + graph_period_name);

        //number format
        DecimalFormat decimalFormat = new DecimalFormat("0.############");

        // High and low are written only when both are positive; otherwise the earlier text stays.
        // The pattern keeps up to 12 fraction digits and drops trailing zeros, e.g. 0.000012300
        // prints as 0.0000123.
        if (maxY > 0 && minY > 0) {
            String priceValueType = " $";
            double highValue = maxY;
            double lowValue = minY;

            // Unit suffix: the BTC coin uses the base currency (EUR and RUB converted with the
            // rate table; without a rate row the USD figures stay), other coins use BTC. Any pair
            // containing "USD" overrides this with USDT, unless the prices were converted.
            if(coinModel.getSymbol().equals("BTC")) {
                if(SettingsModel.getBaseCurrencySymbol().equals("EUR")) {
                    RatesTable ratesTable = dbController.getRatesTable("EUR");

                    if(ratesTable != null) {
                        lowValue = minY * ratesTable.getPrice();
                        highValue = maxY * ratesTable.getPrice();
                        priceValueType = " €";
                    }

                } else if(SettingsModel.getBaseCurrencySymbol().equals("RUB")) {
                    RatesTable ratesTable = dbController.getRatesTable("RUB");

                    if(ratesTable != null) {
                        lowValue = minY * ratesTable.getPrice();
                        highValue = maxY * ratesTable.getPrice();
                        priceValueType = "₽";
                    }

                } else {
                    priceValueType = " $";
                }
            } else {
                priceValueType = " BTC";
            }

            // Examples: BTC coin, base USD, pair "USDT" turns " $" into " USDT"; BTC coin with an
            // EUR rate keeps " €"; any other coin on a pair containing "USD" turns " BTC" into "
            // USDT".
            if(coinModel.getPairSymbol().contains("USD") && (priceValueType.equals(" $") || priceValueType.equals(" BTC")))
                priceValueType = " USDT";

            //set prices value to numbers pattern (decimal comma replaced with dot)
            String highPrice = decimalFormat.format(highValue).replace(",",".") + priceValueType;
            String lowPrice = decimalFormat.format(lowValue).replace(",",".") + priceValueType;

            highPriceTextView.setText(highPrice);
            lowPriceTextView.setText(lowPrice);
        }

        // The selected frame id is handed to the label renderer along with the other settings for
        // this period.
        graph.getGridLabelRenderer().setSelectedPeriodId(selected_period_frame.getId());

        // Labels use 11 × density px, or 15 px at density 1; e.g. density 2.0 gives 22 px.
        int horizontalLabelsSize = 11;
        float scale = getResources().getDisplayMetrics().density;
        if(scale==1)
            horizontalLabelsSize = 15;

        graph.getGridLabelRenderer().setHorizontalLabelsTextSize(horizontalLabelsSize * scale);//compact size


        // The formatter is built once per draw from the period's pattern and is captured by the
        // label formatter below.
        final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(date_format);

        // X values are epoch milliseconds and are printed through Joda in the default time zone. Y
        // values are divided by 1000 when small-price scaling is on, which undoes the ×1000 in
        // initChartData: a plotted 0.05 is labelled 0.00005.
        graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (isValueX) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis((long) value);

                    Date date = calendar.getTime();

                    DateTime dateTime = new DateTime(date);

                    return dateTime.toString(dateTimeFormatter);
                } else {
                    double dis_value = value;

                    if (is_small_double_price)
                        dis_value = value / 1000;//move double to front

                    if (is_small_double_price)
                        return decimalFormat.format(dis_value).replace(",",".");
                    else
                        return super.formatLabel(dis_value, false).replace(",",".");// let the y-value be normal-formatted
                }
            }
        });

        //chart theme color
        graph.getGridLabelRenderer().setHorizontalLabelsColor(getResources().getColor(R.color.titleOnSurface));
        // Colours are read from resources on each draw, so a theme change shows on the next
        // redraw.
        graph.getGridLabelRenderer().setVerticalLabelsColor(getResources().getColor(R.color.titleOnSurface));
        graph.getGridLabelRenderer().setGridColor(graph.getContext().getResources().getColor(R.color.graphGrid));
        graph.getGridLabelRenderer().setHorizontalAxisTitleColor(getResources().getColor(R.color.titleOnSurface));
        graph.getGridLabelRenderer().setVerticalAxisTitleColor(getResources().getColor(R.color.titleOnSurface));
        graph.getGridLabelRenderer().setVerticalLabelsSecondScaleColor(getResources().getColor(R.color.titleOnSurface));


        // Set true once drawing completes.
        chart_is_active = true;
    }

    // Synchronized: the local build on the main thread and the response's rebuild on the disk
    // thread fill the same chart fields, and the response can arrive while the local build runs.
    public synchronized void initChartData(int graph_period) {

        Log.d(TAG, "-----------> initChartData() coinModel.getTableName() = " + coinModel.getTableName());

        // Each case sets first_date and queries the coin's table at a resolution tag ("30min",
        // "5min" or "1min") passed unchanged to the database layer.
        switch (graph_period) {

            case PERIOD_30:
                // The date-only string is parsed back as the start of that day, so the 30-day
                // window begins at a midnight; this query uses first_date without the time-zone
                // shift.
                this.first_date = new DateTime(TimeUtils.getCurrentDateTimeUTC().minusDays(30).toString("yyyy-MM-dd"));//set view port (DateTimeUTC)
                // The synced row is appended only to a non-empty list whose last row is older,
                // e.g. last row at 10:00 and synced row at 10:03; an empty list stays empty. All
                // five cases apply this check.
                this.chart_data_list = dbController.getCoinChartData(coinModel.getTableName(), this.first_date, "30min");

                //add last added item if current chart data_list not contains it
                if(coinChartTableFromSync!=null && !chart_data_list.isEmpty())
                    if(chart_data_list.get(chart_data_list.size() - 1).getUpdateDateUTC().getMillis() < coinChartTableFromSync.getUpdateDateUTC().getMillis())
                        chart_data_list.add(coinChartTableFromSync);

                break;

            case PERIOD_7:
                this.first_date = new DateTime(TimeUtils.getCurrentDateTimeUTC().minusDays(7).toString("yyyy-MM-dd"));//set view port (DateTimeUTC)
                this.chart_data_list = dbController.getCoinChartData(coinModel.getTableName(), this.first_date, "30min");

                //add last added item if current chart data_list not contains it
                if(coinChartTableFromSync!=null && !chart_data_list.isEmpty())
                    if(chart_data_list.get(chart_data_list.size() - 1).getUpdateDateUTC().getMillis() < coinChartTableFromSync.getUpdateDateUTC().getMillis())
                        chart_data_list.add(coinChartTableFromSync);

                break;

            case PERIOD_1:
                // One day means from the start of today, not the last 24 hours; the query start is
                // shifted back by the time-zone offset.
                this.first_date = new DateTime(TimeUtils.getCurrentDateTimeUTC().toString("yyyy-MM-dd"));//set view port (DateTimeUTC)
                this.chart_data_list = dbController.getCoinChartData(coinModel.getTableName(), this.first_date.minus(TimeUtils.getTimeZoneOffset()), "5min");

                Log.d(TAG,"---------------> initChartData for 1 day chart_data_list.size = " + chart_data_list.size() + " | first_date = " + first_date);

                // The first and last dates are only logged, and only when there are more than two
                // rows.
                if(this.chart_data_list.size() > 2)
                {
                    String firstChartDate = String.valueOf(this.chart_data_list.get(0).getUpdateDateUTC());
                    String lastChartDate = String.valueOf(this.chart_data_list.get(chart_data_list.size()-1).getUpdateDateUTC());

                    Log.d(TAG,"---------> firstChartDate = " + firstChartDate + " | lastChartDate = " + lastChartDate);
                }

                //add last added item if current chart data_list not contains it
                if(coinChartTableFromSync!=null && !chart_data_list.isEmpty())
                    if(chart_data_list.get(chart_data_list.size() - 1).getUpdateDateUTC().getMillis() < coinChartTableFromSync.getUpdateDateUTC().getMillis())
                        chart_data_list.add(coinChartTableFromSync);

                break;

            case PERIOD_12h:
                // Twelve hours is a rolling window ending now, shifted back by the offset for the
                // query like the 1-day case.
                DateTime dateTimeMinus12h = TimeUtils.getCurrentDateTimeUTC().minusHours(12);
                this.first_date = dateTimeMinus12h;//set view port (DateTimeUTC)
                this.chart_data_list = dbController.getCoinChartData(coinModel.getTableName(), this.first_date.minus(TimeUtils.getTimeZoneOffset()), "5min");

                Log.d(TAG,"---------------> initChartData for 12h chart_data_list.size = " + chart_data_list.size());
                Log.d(TAG,"--------------> dateTimeMinus12h = " + dateTimeMinus12h);

                if(this.chart_data_list.size() > 2)
                {
                    String firstChartDate = String.valueOf(this.chart_data_list.get(0).getUpdateDateUTC());
                    String lastChartDate = String.valueOf(this.chart_data_list.get(chart_data_list.size()-1).getUpdateDateUTC());

                    Log.d(TAG,"---------> firstChartDate = " + firstChartDate + " | lastChartDate = " + lastChartDate);
                }

                //add last added item if current chart data_list not contains it
                if(coinChartTableFromSync!=null && !chart_data_list.isEmpty())
                    if(chart_data_list.get(chart_data_list.size() - 1).getUpdateDateUTC().getMillis() < coinChartTableFromSync.getUpdateDateUTC().getMillis())
                        chart_data_list.add(coinChartTableFromSync);


                break;

            case PERIOD_1h:
                DateTime dateTimeMinus1h = TimeUtils.getCurrentDateTimeUTC().minusHours(1);
                this.first_date = dateTimeMinus1h;//set view port (DateTimeUTC)

                // The 1-hour window is a rolling hour; the query uses the one-minute resolution.
                DateTime dateMinus1HourLocal = this.first_date.minus(TimeUtils.getTimeZoneOffset());
                this.chart_data_list = dbController.getCoinChartData(coinModel.getTableName(), dateMinus1HourLocal, "1min");


                Log.d(TAG,"---------------> initChartData for 1h chart_data_list.size = " + chart_data_list.size());
                Log.d(TAG,"--------------> dateTimeMinus12h = " + dateTimeMinus1h);

                if(this.chart_data_list.size() > 2)
                {
                    String firstChartDate = String.valueOf(this.chart_data_list.get(0).getUpdateDateUTC());
                    String lastChartDate = String.valueOf(this.chart_data_list.get(chart_data_list.size()-1).getUpdateDateUTC());

                    Log.d(TAG,"---------> firstChartDate = " + firstChartDate + " | lastChartDate = " + lastChartDate);
                }

                //add last added item if current chart data_list not contains it
                if(coinChartTableFromSync!=null && !chart_data_list.isEmpty())
                    if(chart_data_list.get(chart_data_list.size() - 1).getUpdateDateUTC().getMillis() < coinChartTableFromSync.getUpdateDateUTC().getMillis())
                        chart_data_list.add(coinChartTableFromSync);


                break;
        }

        // With at least one row, the 1h change is recomputed from the last row and written to the
        // coin record; updatePercentsChange shows it after rereading the row.
        if (chart_data_list.size() > 0) {
            CoinChartTable lastItem = chart_data_list.get(chart_data_list.size() - 1);

            //update percent change for detail screen manually
            double percentChange1h = dbController.getCoinPercentChange1h(coinModel.getTableName(), coin_symbol, lastItem);
            dbController.updateCoinPercentChange1h(exchange_name, coin_symbol, percentChange1h);
        }

        // One data point per row; an empty list gives an empty series.
        DataPoint[] dp = new DataPoint[chart_data_list.size()];

        boolean isUsdPriceValue = false;
        double firstCoinValue = 0;
        RatesTable ratesTable = null;

        // BTC itself and exact "USDT" pairs are plotted in USD, converted by the base-currency
        // rate when a rate row exists; every other coin uses the BTC price, unless its pair
        // contains "USD".
        if(coinModel.getSymbol().equals("BTC") || coinModel.getPairSymbol().equals("USDT"))
            isUsdPriceValue = true;

        if(isUsdPriceValue) //use USD scale for BTC coin and USDT pairs, BTC scale for others
            firstCoinValue = coinModel.getLastPriceUsd();
        else
            firstCoinValue = coinModel.getLastPriceBtc();


        if(isUsdPriceValue) {
            if(SettingsModel.getBaseCurrencySymbol().equals("EUR"))
                ratesTable = dbController.getRatesTable("EUR");
            else if(SettingsModel.getBaseCurrencySymbol().equals("RUB"))
                ratesTable = dbController.getRatesTable("RUB");
        }

        // The reference price is the USD price for USD-scaled coins and the BTC price otherwise;
        // below 0.0001 every Y is multiplied by 1000, e.g. 0.00005 becomes 0.05.
        if (firstCoinValue < 0.0001f)
            is_small_double_price = true;

        for (int i = 0; i < chart_data_list.size(); i++) {
            CoinChartTable item = chart_data_list.get(i);

            // Example: BTC coin, EUR base, rate 0.9, stored USD price 50000 gives y = 45000.
            double y = item.getPriceBtc();

            if(isUsdPriceValue) //use USD scale for BTC coin and USDT pairs, BTC scale for others
            {
                y = item.getPriceUsd();

                if (ratesTable != null)
                    y *= ratesTable.getPrice();

            } else if(coinModel.getPairSymbol().contains("USD") ){
                // Pairs containing "USD" other than exact "USDT" also plot the USD price, but
                // without a base-currency rate.
                y = item.getPriceUsd();
            }

            if (is_small_double_price)
                y *= 1000;//move double to front

            // X is the row's local update time, which matches the local-time viewport end used in
            // showChartSQLite.
            dp[i] = new DataPoint(item.getUpdateDateLocal().toDate(), y);
        }

        // Min and max come from the database over the shifted window rather than from dp, so they
        // carry neither the ×1000 scaling nor a rate conversion.
        minY = dbController.getMinCoinPrice(coinModel.getTableName(), first_date.minus(TimeUtils.getTimeZoneOffset()), coinModel.getSymbol(), coinModel.getPairSymbol());
        maxY = dbController.getMaxCoinPrice(coinModel.getTableName(), first_date.minus(TimeUtils.getTimeZoneOffset()), coinModel.getSymbol(), coinModel.getPairSymbol());

        // chart_count records the number of rows behind the current series; chart_data_count is
        // reset below.
        chart_count = chart_data_list.size();

        // LineGraphSeries throws IllegalArgumentException when the X values are not in ascending
        // order. If that happens, series keeps its previous value (null before the first series)
        // and only the error toast is shown.
        try {
            // On failure the error toast is posted through showChartUploadError, which works from
            // any thread.
            series = new LineGraphSeries<>(dp);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "---------------> error init chart data ! e = " + e.getMessage());

            showChartUploadError();
        }

        chart_data_count = 0;
    }

    /**
     * Rereads the coin row by exchange, symbol and pair so percents just saved to the database
     * appear, then swaps the three progress bars for the value texts.
     */
    public void updatePercentsChange() {

        coinModel = dbController.getCoinDetails(exchange_name, coinModel.getSymbol(), coinModel.getPairSymbol());
        Log.d(TAG, "---------> coinModel #2 name = " + coinModel.getName());

        String percentChange1hText = GFXUtils.getPercentText(coinModel.getPercentChange1h());
        int percentChange1hTextColor = GFXUtils.getPercentColor(coinModel.getPercentChange1h(), change1hTextView.getContext());
        change1hTextView.setText(percentChange1hText);
        change1hTextView.setTextColor(percentChange1hTextColor);
        change1hTextView.invalidate();

        String percentChange24hText = GFXUtils.getPercentText(coinModel.getPercentChange24h());
        int percentChange24hTextColor = GFXUtils.getPercentColor(coinModel.getPercentChange24h(), change24hTextView.getContext());
        change24hTextView.setText(percentChange24hText);
        change24hTextView.setTextColor(percentChange24hTextColor);
        change24hTextView.invalidate();

        String percentChange7dText = GFXUtils.getPercentText(coinModel.getPercentChange7d());
        int percentChange7dTextColor = GFXUtils.getPercentColor(coinModel.getPercentChange7d(), change7dTextView.getContext());
        change7dTextView.setText(percentChange7dText);
        change7dTextView.setTextColor(percentChange7dTextColor);
        change1hTextView.invalidate();

        // The values become visible and the bars hide together, so the three changes appear at
        // once after loading.
        change7dTextView.setVisibility(View.VISIBLE);
        change24hTextView.setVisibility(View.VISIBLE);
        change1hTextView.setVisibility(View.VISIBLE);

        progressBarChange7d.setVisibility(View.GONE);
        progressBarChange24h.setVisibility(View.GONE);
        progressBarChange1h.setVisibility(View.GONE);
    }

    /**
     * Refreshes prices, volume and the 24h change from the current coinModel; the 1h and 7d
     * changes and the chart are left as they are.
     */
    public void updateCoinData() {
        priceBTCTextView.setText(MathUtils.getScaleString(coinModel.getLastPriceBtc(), 10) + " BTC");
        updateBaseCurrencyPrice();
        updateSecondCurrencyPrice();
        volume24hTextView.setText(MathUtils.getScaleString(coinModel.getVolume24h(), 4));

        //main percent change - from exchange API
        String percentText24h = GFXUtils.getPercentText(MathUtils.getScaleDouble(coinModel.getPercentChange24h(), 2));
        int percent24hColor = GFXUtils.getPercentColor(coinModel.getPercentChange24h(), change24hTextView.getContext());

        change24hTextView.setText(percentText24h);
        change24hTextView.setTextColor(percent24hColor);
    }

    /**
     * Inserts a chart row built from the coin's latest price and update time when it is newer than
     * the table's last row, and returns true only if that insert succeeds. Example: coin updated
     * 12:05 and last row 12:00 inserts a row; equal or older times, an empty table, a -1 row id or
     * an exception all return false.
     */
    public boolean synchronizeAppCoinUpdate() {

        Log.d(TAG,"-----------> synchronizeAppCoinUpdate(): " + coinModel.getTableName());

        CoinChartTable lastCoinChartItem = dbController.getLastCoinChartData(coinModel.getTableName());

        if(lastCoinChartItem != null) {
            Log.d(TAG, "-----------> coinModel.updated: " + coinModel.getLastUpdateDate().toString());
            Log.d(TAG, "-----------> lastCoinChartItem: " + lastCoinChartItem.getUpdateDateUTC());

            //add coin update data to DB if last chart item is older than current coin update date
            if (coinModel.getLastUpdateDate().getMillis() > lastCoinChartItem.getUpdateDateUTC().getMillis()) {
                CoinChartTable coinChartTable = new CoinChartTable();
                coinChartTable.setPriceUsd(coinModel.getLastPriceUsd());
                coinChartTable.setPriceBtc(coinModel.getLastPriceBtc());
                coinChartTable.setUpdateDateUTC(coinModel.getLastUpdateDate());

                Log.d(TAG,"----------> insert updated coin chart data from synch");

                try {
                    long rowId = dbController.insertCoinChartData(coinModel.getTableName(), coinChartTable);//1st param - table name
                    if (rowId != -1) {
                        // Remembered so later rebuilds can append it when the period's query does
                        // not return it.
                        coinChartTableFromSync = coinChartTable;

                        Log.d(TAG, "-------------> coinChartDataSynch successfully");

                        return true;

                    } else
                        Log.d(TAG, "-------------> coinChartDataSycnh error (insert coin data)");

                } catch (Exception e) {
                    Log.e(TAG, "-----------> coinChartDataSycnh exception (insert coin data) e = " + e.getMessage());
                }

            } else
                Log.e(TAG, "-----------> updateDate for lastCoinChartItem is more fresh than current coinModel");
        }

        return false;
    }

    /**
     * Shows the wheel and starts the request for the selected period; the result comes back
     * through the subject subscribed in onActivityCreated or through the controller's listeners.
     */
    public void loadChartData(){

        progessBar.setVisibility(View.VISIBLE);

        coinValuesController.requestCoinValues(exchange_name, coinModel.getSymbol(), coinModel.getPairSymbol(), coinModel.getTableName(), selected_period);
    }

    /**
     * Unknown codes fall back to the 1-day period. Only the new frame is coloured here, so callers
     * clear the old highlight first, as the button listeners do.
     */
    public void setGraphPeriod(int graph_period) {

        Log.d(TAG,"-----------> setGraphPeriod() graph_period = " + graph_period);

        switch (graph_period) {
            case PERIOD_30:
                Log.d(TAG,"-------------> setPeriod: 30 days");
                selected_period_frame = days_period_30;
                selected_period = PERIOD_30;
                break;

            case PERIOD_7:
                Log.d(TAG,"-------------> setPeriod: 7 days");
                selected_period_frame = days_period_7;
                selected_period = PERIOD_7;
                break;

            case PERIOD_1:
                Log.d(TAG,"-------------> setPeriod: 1 day");
                selected_period_frame = days_period_1;
                selected_period = PERIOD_1;
                break;

            case PERIOD_12h:
                Log.d(TAG,"-------------> setPeriod: 12 h");
                selected_period_frame = days_period_12h;
                selected_period = PERIOD_12h;
                break;

            case PERIOD_1h:
                Log.d(TAG,"-------------> setPeriod: 1 h");
                selected_period_frame = days_period_1h;
                selected_period = PERIOD_1h;
                break;

            default:
                Log.d(TAG,"-------------> setPeriod: 1 day (default)");
                selected_period_frame = days_period_1;
                selected_period = PERIOD_1;
                break;
        }

        selected_period_frame.setBackgroundColor(selected_period_frame.getContext().getResources().getColor(R.color.selectedOnSurface));

        // Each period change starts a new network request rather than redrawing from stored rows
        // alone.
        loadChartData();
    }

    @Override
    public void updateCoinDetails() {
        // The coin row is reloaded so the sync below compares the table's last row against the
        // freshest update time.
        coinModel = dbController.getCoinDetails(exchange_name, coin_symbol, coinModel.getPairSymbol());

        Log.d(TAG, "---------> coinModel #3 name = " + coinModel.getName());

        // This and the rebuild below run on the caller's thread; only drawing is posted.
        boolean alreadyUpdated = synchronizeAppCoinUpdate();

        // The chart is rebuilt only when a new row was inserted. Drawing goes through
        // chartUpdateHandler, so the views are touched on the handler's thread.
        if(alreadyUpdated) {
            Bundle bundle = new Bundle();
            Message message = new Message();

            initChartData(selected_period);

            bundle.putString("myKey", "UPDATE_CHART_WITH_PRICE");
            message.setData(bundle);
            chartUpdateHandler.sendMessage(message);
        }
    }

    @Override
    public void showLoadingWheel() {
        Bundle bundle = new Bundle();
        Message message = new Message();

        bundle.putString("myKey", "SHOW_LOADING_WHEEL");
        message.setData(bundle);
        chartUpdateHandler.sendMessage(message);
    }

    /**
     * Read through the static getters by code outside this fragment; the values belong to the last
     * instance that set them.
     */
    public static boolean getIsActive()
    {
        return is_active;
    }
    public static String getExchangeName(){return curr_exchange_name;}
    public static UpdateExchangeCallBack getCallback(){return updateExchangeCallBack;}

    /**
     * Opens this app's store page through the market: scheme; when no app handles that scheme,
     * startActivity throws ActivityNotFoundException and the web page is opened instead.
     */
    public void rateApp() {
        if(getActivity() == null)
            return;

        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack, and MULTIPLE_TASK is added
        // together with it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            //fallback to the web store page
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
        }
    }

    /**
     * Shows the USD price to 5 places with " $", or converts it to EUR (5 places) or RUB (2
     * places) when a rate row exists. With an EUR or RUB base and no rate row, the plain USD
     * number is shown without a suffix.
     */
    public void updateBaseCurrencyPrice() {
        String priceUsdText = MathUtils.getScaleString(coinModel.getLastPriceUsd(), 5);

        if(SettingsModel.getBaseCurrencySymbol().equals("EUR")) {
            RatesTable ratesTable = dbController.getRatesTable("EUR");

            if(ratesTable != null) {
                double usdToEurCoeff = ratesTable.getPrice();

                priceUsdText = MathUtils.getScaleString(usdToEurCoeff * coinModel.getLastPriceUsd(), 5) + " €";
            }

        } else if(SettingsModel.getBaseCurrencySymbol().equals("RUB")) {
            RatesTable ratesTable = dbController.getRatesTable("RUB");

            if(ratesTable != null) {
                double usdToRubCoeff = ratesTable.getPrice();

                priceUsdText = MathUtils.getScaleString(usdToRubCoeff * coinModel.getLastPriceUsd(), 2) + " ₽";
            }

        } else { //USD
            priceUsdText += " $";
        }

        priceUSDTextView.setText(priceUsdText);
    }

    public void updateSecondCurrencyPrice() {

        // The second price line is hidden when no second currency is set or when it equals the
        // base currency.
        if(SettingsModel.getSecondCurrencySymbol().isEmpty() || SettingsModel.getSecondCurrencySymbol().equals(SettingsModel.getBaseCurrencySymbol()))
        {
            priceSecondTextView.setVisibility(View.GONE);
            return;
        }

        priceSecondTextView.setVisibility(View.VISIBLE);

        //coin price in symbol dollar is main price
        String priceText = MathUtils.getScaleString(coinModel.getLastPriceUsd(), 5) + " $";

        // A second currency other than EUR or RUB, or one with no rate row, keeps the USD text
        // with " $".
        if(SettingsModel.getSecondCurrencySymbol().equals("EUR")) {
            RatesTable ratesTable = dbController.getRatesTable("EUR");

            if(ratesTable != null) {
                double usdToEurCoeff = ratesTable.getPrice();

                priceText = MathUtils.getScaleString(usdToEurCoeff * coinModel.getLastPriceUsd(), 5) + " €";
            }

        } else if(SettingsModel.getSecondCurrencySymbol().equals("RUB")) {
            RatesTable ratesTable = dbController.getRatesTable("RUB");

            if(ratesTable != null) {
                double usdToRubCoeff = ratesTable.getPrice();

                priceText = MathUtils.getScaleString(usdToRubCoeff * coinModel.getLastPriceUsd(), 2) + " ₽";
            }

        }

        priceSecondTextView.setText(priceText);
    }

    /**
     * Opens the alarm editor for this coin, pair and exchange; the screen type code is passed
     * unchanged as an int extra.
     */
    public void createNotificationWithParams(){
        if(coinModel == null)
            return;

        Intent intent = new Intent(getContext(), CreateAlarmComposeActivity.class);
        intent.putExtra("alarm_screen_type", 162);
        intent.putExtra("coin_symbol", coinModel.getSymbol());
        intent.putExtra("pair_symbol", coinModel.getPairSymbol());
        intent.putExtra("exchange_name", exchange_name);
        startActivity(intent);
    }

    /**
     * Shows the error toast and hides the main and percent progress bars; nothing is retried.
     */
    public void showChartUploadError() {
        // Also reached from the network and disk threads: the toast and views go to the main thread.
        AppExecutors.getInstanse().getMainThread().execute(() -> {
            Toast.makeText(context, R.string.chart_update_error, Toast.LENGTH_SHORT).show();
            progessBar.setVisibility(View.GONE);
            progressBarChange7d.setVisibility(View.GONE);
            progressBarChange24h.setVisibility(View.GONE);
            progressBarChange1h.setVisibility(View.GONE);
        });
    }


    /**
     * Toggles the favorite flag in coinModel and in the database and swaps the star; onDestroy
     * compares the final flag with old_coin_favorite.
     */
    public View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only the value 1 counts as favorite; any other value is treated as off and switched
            // on.
            if(coinModel.getIsFavorite() == 1)//in favorites
            {
                //set favorites off
                favoriteImageView.setBackgroundResource(R.drawable.star_off);
                coinModel.setIsFavorite(0);
                dbController.updateCoinIsFavorite(exchange_name, coinModel.getSymbol(), coinModel.getIsFavorite());

                Toast.makeText(context, "'" + coinModel.getSymbol() + "' removed from favorites", Toast.LENGTH_SHORT).show();

            } else {//set favorites on
                favoriteImageView.setBackgroundResource(R.drawable.star_on);
                coinModel.setIsFavorite(1);
                dbController.updateCoinIsFavorite(exchange_name, coinModel.getSymbol(), coinModel.getIsFavorite());

                Toast.makeText(context, "'" + coinModel.getSymbol() + "' added to favorites", Toast.LENGTH_SHORT).show();
            }
        }
    };


    //default data update handler
    final Handler chartUpdateHandler = new Handler() {

        // chartUpdateHandler uses the no-argument Handler constructor, so messages are handled on
        // the looper of the thread that constructs this fragment.
        @Override
        public void handleMessage(Message msg) {

            //return if coin_detail fragment is closed
            if (!is_active)
                return;

            // The command is a string under "myKey"; a null key or an unknown command is ignored.
            Bundle data = msg.getData();

            String toastText;
            String ms = data.getString("myKey");

            if (ms != null) {
                switch (ms) {
                    // Redraws the chart from the fields initChartData last filled.
                    case "UPDATE_CHART":

                        showChartSQLite();

                        break;

                    // Sent by updateCoinDetails after a new row was synced: it refreshes the price
                    // texts, redraws, hides the wheel and reports success.
                    case "UPDATE_CHART_WITH_PRICE":

                        updateCoinData();
                        showChartSQLite();
                        progessBar.setVisibility(View.GONE);

                        if(getContext()!=null)
                            Toast.makeText(getContext(), coin_symbol + ": " + getResources().getString(R.string.chart_updated_successfully), Toast.LENGTH_LONG).show();

                        break;

                    // Reports success and redraws, but leaves the wheel as it is.
                    case "DONE":
                        if(getContext()!=null) {
                            toastText = coin_symbol + ": " + getResources().getString(R.string.chart_updated_successfully);
                            Toast.makeText(getContext(), toastText, Toast.LENGTH_LONG).show();
                        }

                        showChartSQLite();

                        break;


                    // Redraws and hides the wheel without a toast.
                    case "DONE_SYNCH":
                        showChartSQLite();
                        progessBar.setVisibility(View.GONE);

                        break;


                    // Rereads the coin row and shows the stored percents.
                    case "PERCENTS_UPDATE_DONE":

                        updatePercentsChange();

                        break;

                    // Sent by showLoadingWheel; the wheel is hidden again by the update or error
                    // paths.
                    case "SHOW_LOADING_WHEEL":
                        progessBar.setVisibility(View.VISIBLE);
                        break;

                    // Any other error text is shown with the coin symbol prefix; the wheel is
                    // hidden in every error case, even when no toast appears.
                    case "ERROR":
                        String error_msg = data.getString("error_msg");

                        //ignore error msg is already updated and empty result (non-exists in server)
                        if (error_msg != null && !error_msg.equals("already updated") && !error_msg.equals("Empty result set")) {

                            if(getContext()!=null)
                                Toast.makeText(getContext(), coin_symbol + ": " +  error_msg, Toast.LENGTH_LONG).show();
                        }

                        progessBar.setVisibility(View.GONE);

                        break;
                }
            }
        }
    };



}
