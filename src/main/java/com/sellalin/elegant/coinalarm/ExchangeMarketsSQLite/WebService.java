/*
 * Fetches an exchange's coin list on the calling thread, choosing the exchange-specific API class
 * by its exact name, and passes the list to DatabaseController to be saved. It also reads one
 * coin's percent changes from the backend REST service and stores them. A synchronized set records
 * which exchanges have a fetch in flight, so other code can ask while it runs. Both update methods
 * report their outcome as a string, empty on success, instead of throwing.
 */
package com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite;

import android.util.Log;

import com.sellalin.elegant.coinalarm.Application;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.MarketsAPIModels.Binance;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.MarketsAPIModels.Bitfinex;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.MarketsAPIModels.Bittrex;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.MarketsAPIModels.Kucoin;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.MarketsAPIModels.Poloniex;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinTable;
import com.sellalin.elegant.coinalarm.Utils.AppPreferences;
import com.sellalin.elegant.coinalarm.api.models.ErrorApi;
import com.sellalin.elegant.coinalarm.api.models.MyResponse;
import com.sellalin.elegant.coinalarm.api.models.exchanges.CoinPercentsDto;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Response;

/**
 * Downloads an exchange's coin list through its MarketsAPIModels class and stores it. Each call
 * blocks, so callers run it off the main thread; an exchange being updated is marked until its
 * call returns.
 */
public class WebService {
    private static final String TAG = "WebService";
    /**
     * volatile makes the instance written inside getInstance visible to threads reading the field.
     */
    private static volatile WebService instance;

    private final DatabaseController dbController;
    /**
     * Updates run on worker threads while getIsExchangeUpdating may be called from others, so the
     * set is wrapped to synchronize each access.
     */
    private final Set<String> updatingExchanges = Collections.synchronizedSet(new HashSet<>());

    private WebService(DatabaseController dbController) {
        this.dbController = dbController;
    }

    /**
     * The controller passed on the first call is kept; the arguments of later calls are not used.
     */
    public static synchronized WebService getInstance(DatabaseController dbController) {
        if (instance == null) {
            instance = new WebService(dbController);
        }
        return instance;
    }

    public boolean getIsExchangeUpdating(String exchangeName) {
        return updatingExchanges.contains(exchangeName);
    }

    /**
     * Returns "" when the coins were fetched and saved, otherwise the error text.
     */
    public String updateMarketCoinsAPI(String exchangeName) {
        // The name is marked before the fetch and removed in finally, so an early return or an
        // exception never leaves it marked.
        updatingExchanges.add(exchangeName);
        try {
            List<CoinTable> coins = fetchCoins(exchangeName);
            // fetchCoins returns null only from its default branch, i.e. for an unrecognised name;
            // an empty list means the exchange answered with nothing.
            if (coins == null) {
                return "unknown exchange: " + exchangeName;
            }
            if (coins.isEmpty()) {
                return "no coins received from " + exchangeName;
            }
            // saveExchangeCoinsList returns null on success, which is turned into the "" the
            // caller checks for.
            String error = dbController.saveExchangeCoinsList(exchangeName, coins);
            return error == null ? "" : error;
        } catch (RuntimeException e) {
            Log.e(TAG, "updateMarketCoinsAPI(" + exchangeName + ")", e);
            return String.valueOf(e.getMessage());
        } finally {
            updatingExchanges.remove(exchangeName);
        }
    }

    /**
     * Names are matched exactly and case-sensitively: "binance" falls to default and returns null.
     */
    private List<CoinTable> fetchCoins(String exchangeName) {
        AppPreferences preferences = AppPreferences.getInstance();
        switch (exchangeName) {
            case "Binance":
                return new Binance().getUpdatedCoinsList();
            case "Bittrex":
                return new Bittrex().getUpdatedCoinsList();
            case "Bitfinex": {
                Bitfinex bitfinex = new Bitfinex();
                // Coin names are fetched only while the exchange's preference asks for them;
                // passing null skips the names call. The flag is cleared only after a non-empty
                // list, so an empty run fetches names again next time. The same pattern repeats
                // for Kucoin and Poloniex.
                boolean withNames = preferences.shouldUpdateCoinNamesBitfinex();
                List<CoinTable> coins = bitfinex.getUpdatedCoinsList(withNames ? bitfinex.getExchangeCoinsNamesAPI() : null);
                if (withNames && !coins.isEmpty()) preferences.setShouldUpdateCoinNamesBitfinex(false);
                return coins;
            }
            case "Kucoin": {
                Kucoin kucoin = new Kucoin();
                boolean withNames = preferences.shouldUpdateCoinNamesKucoin();
                List<CoinTable> coins = kucoin.getUpdatedCoinsList(withNames ? kucoin.getExchangeCoinsNamesAPI() : null);
                if (withNames && !coins.isEmpty()) preferences.setShouldUpdateCoinNamesKucoin(false);
                return coins;
            }
            case "Poloniex": {
                Poloniex poloniex = new Poloniex();
                boolean withNames = preferences.shouldUpdateCoinNamesPoloniex();
                List<CoinTable> coins = poloniex.getUpdatedCoinsList(withNames ? poloniex.getExchangeCoinsNamesAPI() : null);
                if (withNames && !coins.isEmpty()) preferences.setShouldUpdateCoinNamesPoloniex(false);
                return coins;
            }
            default:
                return null;
        }
    }

    /**
     * Reads the coin's 1h/24h/7d changes from the backend (coin/percents) and stores them.
     * Returns "" on success, otherwise the error text.
     */
    public String updateCoinPercentChange(String exchangeName, String coinSymbol) {
        try {
            // execute() blocks until the answer arrives, and the pair is always USDT regardless of
            // the pairs the exchange lists.
            Response<MyResponse<CoinPercentsDto, ErrorApi>> response = Application.getRestService()
                    .getCoinPercents(exchangeName, coinSymbol, "USDT").execute();
            MyResponse<CoinPercentsDto, ErrorApi> body = response.body();
            // Retrofit gives a null body for non-2xx answers, so a 404 comes back as "HTTP 404"; a
            // 2xx body with no result returns the backend's error message when one is present.
            if (body == null || body.getResult() == null) {
                return body != null && body.getError() != null ? body.getError().getMessage() : "HTTP " + response.code();
            }
            dbController.saveCoinPercentChange(exchangeName, coinSymbol, body.getResult());
            return "";
        } catch (Exception e) {
            // Catches every Exception, including the IOException execute throws on network
            // failure.
            return String.valueOf(e.getMessage());
        }
    }
}
