/*
 * Builds one page of the exchange pager for the exchange named in its arguments. It loads that
 * market's details and its coin list for the current pair symbol from the local database, and
 * shows them under the exchange logo and a title linking to its site. The pull-to-refresh spinner
 * starts in step with the shared web service's update state for that exchange. A pull calls
 * updateCoins, which downloads fresh coins on a background thread and reports success or the error
 * through the listener passed to the constructor.
 */
package com.sellalin.elegant.coinalarm.UI;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sellalin.elegant.coinalarm.ExchangeMarkets.ExchangeCoinsListAdapter;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.ExchangeMarketTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.WebService;
import com.sellalin.elegant.coinalarm.ExchangeWebClient;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Utils.GFXUtils;
import com.sellalin.elegant.coinalarm.Utils.URLSpanNoUnderline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DemoObjectFragment extends Fragment {
    private static final String TAG = DemoObjectFragment.class.toString();

    /**
     * The argument key for the exchange name this fragment represents.
     */
    public static final String ARG_OBJECT = "object";
    /**
     * Static, so one value serves every page, starting from BTC. It is read in onCreateView, so a
     * change made through setPairSymbol only affects pages whose views are created afterwards.
     */
    private static String pairSymbol = "BTC";
    ListView listView;
    ExchangeCoinsListAdapter exchangeCoinsListAdapter;
    TextView emptyTextView;
    MainCoinsActivity.ExchangeUpdateListener exchangeUpdateListener;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ArrayList<SwipeRefreshLayout> refreshLayouts;
    public HashMap<Integer, SwipeRefreshLayout> refreshLayoutsMap = new HashMap<>();


    /**
     * No-argument constructor used when the framework recreates the fragment; a page made this way
     * has no listener, so updateCoins reports nothing.
     */
    public DemoObjectFragment() {
    }


    public DemoObjectFragment(MainCoinsActivity.ExchangeUpdateListener exchangeUpdateListener) {
        this.exchangeUpdateListener = exchangeUpdateListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The exchange name stored under ARG_OBJECT drives every query and label below.
        Bundle args = getArguments();
        String screen_name = args.getString(ARG_OBJECT);

        // The controller is built on the coins screen's static context. The market details and the
        // coin list for the current pair symbol are read once here, and the euro and rouble rate
        // tables are handed to the adapter.
        DatabaseController databaseController = new DatabaseController(CoinsPagesListFragment.context);
        ExchangeMarketTable exchange = databaseController.getMarketDetails(screen_name);
        List<CoinTable> exchange_coins_list = databaseController.getMarketCoinsShortList(screen_name, true, pairSymbol);
        Log.d(TAG, "----------------> exchange_coins_list.size = " + exchange_coins_list.size() + " | exchange = " + exchange.getName());

        // The pages live in the coins screen's child manager; a tapped coin opens in the activity's content.
        exchangeCoinsListAdapter = new ExchangeCoinsListAdapter(inflater, screen_name, exchange_coins_list, databaseController.getRatesTable("EUR"), databaseController.getRatesTable("RUB"), requireActivity().getSupportFragmentManager(), databaseController, exchangeUpdateListener);

        View     rootView  = inflater.inflate(R.layout.tab_item, container, false);
        ImageView exchangeImageView = rootView.findViewById(R.id.exchangeImageView);
        if (screen_name != null) {

            // The drawable name is the exchange name lower-cased with spaces removed, so My
            // Exchange looks for myexchange; a result of -1 is treated as no such drawable and
            // hides the logo.
            int resId = GFXUtils.getResId(screen_name.replace(" ", "").toLowerCase(), R.drawable.class);

            if(resId!=-1) {
                exchangeImageView.setVisibility(View.VISIBLE);
                exchangeImageView.setImageResource(resId);
            } else {
                exchangeImageView.setVisibility(View.GONE);
            }
        } else {
            exchangeImageView.setVisibility(View.GONE);
        }


            final TextView titleTextView = rootView.findViewById(R.id.titleMyTextView);
            // The name is wrapped in an HTML link to the exchange's site, and LinkMovementMethod
            // makes the link open on tap.
            titleTextView.setText(Html.fromHtml("<a href='" + exchange.getSiteUrl() + "'>" + screen_name + "</a>"));
            titleTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // The cast relies on the movement method set just above, which makes the TextView keep
            // its text as a Spannable; the link's underline is then removed.
            URLSpanNoUnderline.removeUnderlines((Spannable) titleTextView.getText());

            SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);

        // An update for this exchange may already be running when the page is created, so the
        // spinner is set from the web service's state instead of starting idle. The checks skip
        // setRefreshing when the spinner already has that state.
        boolean isExchangeUpdating = WebService.getInstance(MainCoinsActivity.getDatabaseController()).getIsExchangeUpdating(screen_name);
        Log.d(TAG, "--------------> demoObject: exchangeName = " + exchange.getName() + " | isExchangeUpdating = " + isExchangeUpdating);
            if(isExchangeUpdating) {
                if(!swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(true);
            } else {
                if(swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

        // A pull starts a new coin update for this page's exchange; nothing in this listener stops
        // the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    updateCoins(screen_name);
                }
        });

            listView = rootView.findViewById(R.id.coinsListView);
            listView.setAdapter(exchangeCoinsListAdapter);
            listView.deferNotifyDataSetChanged();
            listView.setOnItemClickListener(exchangeCoinsListAdapter);
            // A null divider removes the separator lines between rows.
            listView.setDivider(null);
            emptyTextView = rootView.findViewById(R.id.emptyTextView);
            checkListEmpty();

            return rootView;
        }

    public void updateCoins(String _screen_name) {

        // Without a connection, no thread is started and only a toast is shown.
        if (ExchangeWebClient.checkInternetConnection(CoinsPagesListFragment.context)) {
            new Thread() {
            public void run() {
               // Runs on a new plain thread, so the listener callbacks below also run off the main
               // thread; an empty error string means success, and any other text is passed on as
               // the error.
               String error = WebService.getInstance(MainCoinsActivity.getDatabaseController()).updateMarketCoinsAPI(_screen_name);
               if (error.equals("")) {
                   if (exchangeUpdateListener != null)
                       exchangeUpdateListener.onExchangeUpdate(_screen_name);
               } else {
                   if (exchangeUpdateListener != null)
                       exchangeUpdateListener.onExchangeUpdateError(_screen_name, error);
               }
            }
        }.

        start();
        } else {

            Toast.makeText(CoinsPagesListFragment.context, getResources().getString(R.string.err_missing_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the layout stored for the page position; when none is stored, nothing happens.
     */
    public void setRefreshing(int position, boolean refresh) {
        if (refreshLayoutsMap.get(position) != null)
            refreshLayoutsMap.get(position).setRefreshing(refresh);

    }


    /**
     * Returns false when no layout is stored for the position.
     */
    public boolean getRefreshing(int position) {
        if (refreshLayoutsMap.get(position) != null)
            return refreshLayoutsMap.get(position).isRefreshing();
        else
            return false;
    }

    public void checkListEmpty() {
        // Zero coins shows the empty label; any count above zero hides it.
        if (exchangeCoinsListAdapter.getCount() > 0) {
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    public static void setPairSymbol(String _pairSymbol) {
        pairSymbol = _pairSymbol;
    }

    public static void setFilter(String _filter) {
    }
}
