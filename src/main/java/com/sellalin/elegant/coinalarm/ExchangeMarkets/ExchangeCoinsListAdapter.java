/*
 * A list adapter for one exchange screen that shows one row per coin: symbol, BTC price, price in
 * the chosen base currency, coloured 24h change, a downloaded icon and a favourite marker. Prices
 * in EUR or RUB are converted from the USD price with the rate tables passed in. The constructor
 * starts a disk-IO task that reads the icon version from the config table, and rows bound before
 * that task finishes use version 1. Clicking a row opens a CoinDetailFragment for that coin,
 * unless one is already active, and resets the search UI.
 */
package com.sellalin.elegant.coinalarm.ExchangeMarkets;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.AppConfigTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.RatesTable;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Settings.SettingsModel;
import com.sellalin.elegant.coinalarm.UI.CoinDetailFragment;
import com.sellalin.elegant.coinalarm.UI.MainCoinsActivity;
import com.sellalin.elegant.coinalarm.Utils.ActivityUtils;
import com.sellalin.elegant.coinalarm.Utils.AppExecutors;
import com.sellalin.elegant.coinalarm.Utils.GFXUtils;
import com.sellalin.elegant.coinalarm.Utils.MathUtils;

import java.util.List;

public class ExchangeCoinsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
    private static final String TAG = ExchangeCoinsListAdapter.class.getSimpleName();

    LayoutInflater inflater;
    /**
     * This field is static, so one value is shared by every adapter instance and set through
     * setSearchFilter.
     */
    private static String search_filter = "";            // Фильтр поиска
    String screen_name = "";
    /**
     * The caller's list is held as given and indexed directly by getView and onItemClick.
     */
    List<CoinTable> filteredCoinsList;
    RatesTable eurTable;
    RatesTable rubTable;
    MainCoinsActivity.ExchangeUpdateListener exchangeUpdateListener;
    FragmentManager fragmentManager;

    DatabaseController dbController;
    AppExecutors appExecutors;
    /**
     * Defaults to 1 until the background config read replaces it.
     */
    int currentCoinIconsVersion = 1;

    public ExchangeCoinsListAdapter(LayoutInflater inflater, String screen_name, List<CoinTable> data, RatesTable eur, RatesTable rub, FragmentManager fragmentManager, DatabaseController dbController, MainCoinsActivity.ExchangeUpdateListener exchangeUpdateListener) {
        this.inflater = inflater;
        this.screen_name = screen_name;
        this.filteredCoinsList = data;
        this.eurTable = eur;
        this.rubTable = rub;
        this.fragmentManager = fragmentManager;
        this.dbController = dbController;
        this.exchangeUpdateListener = exchangeUpdateListener;

        appExecutors = AppExecutors.getInstanse();
        // The field is written on the disk executor, not the UI thread, so rows drawn earlier
        // still pass version 1 to the icon download.
        appExecutors.getDiskIO().execute(() -> {

            AppConfigTable configTable = dbController.getAppConfigTable("CONFIG_ICON_VERSION");
            if (configTable != null) {
                // A non-numeric stored value makes parseInt throw NumberFormatException inside
                // this background task.
                currentCoinIconsVersion = Integer.parseInt(configTable.getValue());
                Log.d(TAG, "-----------> ExchangeCoinsListAdapter.currentCoinIconsVersion = "+currentCoinIconsVersion);
            }
        });
    }

    @Override
    public int getCount()
    {
        return filteredCoinsList.size();
    }

    @Override
    public Object getItem(int i)
    {
        return filteredCoinsList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        CoinTable table = (CoinTable) getItem(position);

        if (view == null)
        {
            view = inflater.inflate(R.layout.coins_row, parent, false);
            // The position tag is set only when the row is inflated, so a recycled row keeps the
            // tag of the row it was first made for.
            view.setTag(position);
        }

        // The background is applied on every bind, so recycled rows also follow the current colour
        // setting.
        ActivityUtils.initBackgroundColor(view.findViewById(R.id.coins_row_root_layout));

        if (filteredCoinsList.size() > 0)
        {
            ImageView coinImageView = view.findViewById(R.id.coinImageView);
            ImageView coinFavoriteImageView = view.findViewById(R.id.coinFavoriteImageView);
            TextView symbolTextView = view.findViewById(R.id.symbolTextView);
            TextView priceBTCTextView = view.findViewById(R.id.priceBTCTextView);
            TextView priceUBSTextView = view.findViewById(R.id.priceUBSTextView);
            TextView change24h_text = view.findViewById(R.id.change24h_percent);

            String symbol = table.getSymbol();

            double lastPriceBTC = table.getLastPriceBtc();
            String btc_value;
            // Infinite or NaN BTC prices fall back to zeros with the same 10 decimal places.
            if (Double.isFinite(lastPriceBTC) && !Double.isNaN(lastPriceBTC)) {
                btc_value = MathUtils.getScaleString(lastPriceBTC, 10);
            } else {
                btc_value = "0.0000000000";
            }

            String usd_value = MathUtils.getScaleString(table.getLastPriceUsd(), 2);

            // The converted price is the USD price times the rate table's price. For example, 100
            // USD with a rate of 0.9 shows as 90 at 2 decimals with a euro sign. The RUB branch
            // uses 0 decimals and a rouble sign.
            if (SettingsModel.getBaseCurrencySymbol().equals("EUR")) {
                usd_value = MathUtils.getScaleString(eurTable.getPrice() * table.getLastPriceUsd(), 2) + " \u20ac";

            } else if (SettingsModel.getBaseCurrencySymbol().equals("RUB")) {
                usd_value = MathUtils.getScaleString(rubTable.getPrice() * table.getLastPriceUsd(), 0) + " \u20bd";

            } else {
                usd_value += " $";
            }

            // The change is rounded to 2 decimals first, so the text and the colour both come from
            // the rounded value.
            double change24value = MathUtils.getScaleDouble(table.getPercentChange24h(), 2);
            String change24text = GFXUtils.getPercentText(change24value);    // +1,46 %
            int change24color = GFXUtils.getPercentColor(change24value, view.getContext());

            // The guard checks only these three views; the change, icon and favourite views are
            // used without a null check.
            if (symbolTextView != null && priceBTCTextView != null && priceUBSTextView != null)
            {
                symbolTextView.setText(symbol);
                priceBTCTextView.setText(btc_value);
                priceUBSTextView.setText(usd_value);
                change24h_text.setText(change24text);
                change24h_text.setTextColor(change24color);

                // The icon URL and the download key both use the lower-cased symbol, and the key
                // is paired with the icon version read at construction.
                String icon_url = "https://coin-icons.example/coin_icons_v2/"+table.getSymbol().toLowerCase()+".png";
                coinImageView.setVisibility(View.VISIBLE);
                GFXUtils.DownloadCoinIcon(table.getSymbol().toLowerCase(), icon_url, currentCoinIconsVersion, dbController, appExecutors, coinImageView);

                // Any value other than 1 hides the marker explicitly, which clears a star left
                // over on a recycled row.
                if (table.getIsFavorite() == 1)
                    coinFavoriteImageView.setVisibility(View.VISIBLE);
                else
                    coinFavoriteImageView.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        if (!CoinDetailFragment.getIsActive()) // Новый фрагмент открывается, только если экран деталей ещё не активен
        {
            // The clicked position indexes the same list the rows were bound from.
            CoinTable table = (CoinTable) getItem(position);

            CoinDetailFragment fragment = new CoinDetailFragment(exchangeUpdateListener); // Create the Detail Fragment
            Bundle args = new Bundle();
            args.putString("screen_name", screen_name);
            args.putString("coin_symbol", table.getSymbol());
            args.putString("pair_symbol", table.getPairSymbol());

            fragment.setArguments(args);

            ActivityUtils.replaceFragmentLeftToRight(fragmentManager, R.id.content, fragment, false);  // Заменить текущий фрагмент на созданный фрагмент

            if (MainCoinsActivity.isSearchVisible()) // Если иконка "Поиск" видима, то сбросить режим поиска (спрятать Edit of Search)
                MainCoinsActivity.openSearch();

            MainCoinsActivity.hideSearchIcon();     // Спрятать иконку
        }
    }

    //filter setter
    public static void setSearchFilter(String new_filter)
    {
        // The value is stored in the static field, so the change applies to every adapter instance
        // at once.
        search_filter = new_filter;
    }
}
