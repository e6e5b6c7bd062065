/*
 * Pulls coin market data from the Bittrex v3 REST API through ExchangeWebClient.httpsGet and turns
 * it into CoinTable rows. getUpdatedCoinsList fetches the summaries and tickers lists, joins them
 * by base symbol, and converts BTC prices to USD with the BTC-USDT rate. getUpdatedCoinPrice reads
 * one coin's BTC ticker, first fetching the BTC-USDT ticker when the user currency is USD, EUR or
 * RUB. getExchangeCoinsNamesAPI lists currencies with a table name per coin. IO and JSON errors
 * are caught and printed, so callers get empty or partial lists, or null from the single-coin
 * call.
 */
package com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.MarketsAPIModels;

import android.util.Log;

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinTable;
import com.sellalin.elegant.coinalarm.ExchangeWebClient;
import com.sellalin.elegant.coinalarm.Utils.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bittrex {

    /**
     * Class.toString yields "class " followed by the full class name, which is used as the log
     * tag.
     */
    private static final String TAG = Bittrex.class.toString();

    // Exchange Constants
    private final String server_url = "https://api.bittrex.com";
    private final String exchange_name = "Bittrex";
    String GET_COIN_LIST = "/v3/markets/summaries";
    String GET_COIN_LIST_PRICES = "/v3/markets/tickers";
    /**
     * Single-market ticker paths are built as PARAM_1 + market + PARAM_2, for example
     * "/v3/markets/btc-usdt/ticker".
     */
    String GET_COIN_PRICE_PARAM_1 = "/v3/markets/";
    String GET_COIN_PRICE_PARAM_2 = "/ticker";
    String GET_COINS_NAMES = "/v3/currencies";

    public Bittrex() {
    }

    /**
     * Builds one CoinTable per base symbol from the two bulk responses, setting volume, change,
     * BTC price, USD price and update time.
     */
    public List<CoinTable> getUpdatedCoinsList() {

        List<CoinTable> coinsTablesList = new ArrayList<>();
        // coinsTablesMap <Coin_symbol, CoinRow>
        Map<String, CoinTable> coinsTablesMap = new HashMap<String, CoinTable>();
        // Stays 0 if no BTC-USDT ticker is seen, and then every non-BTC row gets a USD price of 0.
        double btc_usdt_price = 0;

        Log.d(TAG, "--------------------------> getUpdatedCoinsList:");

        try {
            String json_coin_list_summaries = ExchangeWebClient.httpsGet(
                    server_url + GET_COIN_LIST,
                    ""
            );
            String json_coin_list_prices = ExchangeWebClient.httpsGet(
                    server_url + GET_COIN_LIST_PRICES,
                    ""
            );

            // Both responses are parsed only after both requests finish, so a failure in either
            // request or parse returns the empty list before any row is built.
            JSONArray jsonArray_summaries = new JSONArray(json_coin_list_summaries);
            JSONArray jsonArray_prices = new JSONArray(json_coin_list_prices);

            //parse response
            for (int i = 0; i < jsonArray_summaries.length(); i++) {
                JSONObject jsonObj = jsonArray_summaries.getJSONObject(i);
                String marketSymbol = jsonObj.getString("symbol");
                // Splits at the first dash, so "ETH-BTC" gives base "ETH" and quote "BTC".
                String baseSymbol = marketSymbol.substring(0, marketSymbol.indexOf("-"));
                String quoteSymbol = marketSymbol.substring(marketSymbol.indexOf("-") + 1);

                //allow only XXX-BTC pairs and BTC-USDT
                if (quoteSymbol.equals("BTC") || marketSymbol.equals("BTC-USDT")) {
                    CoinTable coinTable = new CoinTable();
                    coinTable.setSymbol(baseSymbol);
                    if (jsonObj.has("volume")) {
                        coinTable.setVolume24h(jsonObj.getDouble("volume"));
                    }
                    if (jsonObj.has("percentChange")) {
                        coinTable.setPercentChange24h(jsonObj.getDouble("percentChange"));
                    }
                    // Keyed by base symbol, so the BTC-USDT summary is stored under "BTC"; a later
                    // market with the same base replaces the earlier entry.
                    coinsTablesMap.put(baseSymbol, coinTable);
                }
            }

            for (int i = 0; i < jsonArray_prices.length(); i++) {
                JSONObject jsonObj = jsonArray_prices.getJSONObject(i);
                String marketSymbol = jsonObj.getString("symbol");
                String baseSymbol = marketSymbol.substring(0, marketSymbol.indexOf("-"));
                String quoteSymbol = marketSymbol.substring(marketSymbol.indexOf("-") + 1);

                // Tickers whose base has no row from the summaries pass are skipped, which limits
                // prices to the markets kept above.
                CoinTable coinTable = coinsTablesMap.get(baseSymbol);
                if (coinTable != null) {
                    if (quoteSymbol.equals("BTC") || marketSymbol.equals("BTC-USDT")) {
                        Log.d(TAG, "---------> get coinTable for: " + baseSymbol + " | setLastPriceBtc = " + jsonObj.getDouble("lastTradeRate"));
                        // The BTC row is priced at 1 BTC and at the BTC-USDT rate in USD.
                        if (baseSymbol.equals("BTC") && marketSymbol.equals("BTC-USDT")) {
                            btc_usdt_price = jsonObj.getDouble("lastTradeRate");
                            coinTable.setLastPriceBtc(1);
                            coinTable.setLastPriceUsd(btc_usdt_price);
                        } else {
                            coinTable.setLastPriceBtc(jsonObj.getDouble("lastTradeRate"));
                        }
                        coinTable.setLastUpdateDate(TimeUtils.getCurrentDateTimeUTC().toString(
                                "yyyy-MM-dd HH:mm:ss"
                        ));
                        coinsTablesMap.put(baseSymbol, coinTable);
                    }
                }
            }

            // HashMap values come out in no set order, so the returned list order is unspecified.
            coinsTablesList = new ArrayList<CoinTable>(coinsTablesMap.values());

            // USD conversion runs after the ticker loop because the BTC-USDT ticker can appear
            // anywhere in the array; for example 0.05 BTC at a rate of 60000 gives 3000 USD.
            for (CoinTable coinTable : coinsTablesList) {
                if (!coinTable.getSymbol().equals("BTC")) {
                    coinTable.setLastPriceUsd(coinTable.getLastPriceBtc() * btc_usdt_price);
                }
            }

            // Returns the same list that was converted; the later return only runs after a caught
            // exception and then gives the empty list.
            return coinsTablesList;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return coinsTablesList;
    }

    /**
     * Fetches one coin's ticker against BTC. Returns null if the BTC-USDT or coin request or its parsing
     * fails. user_currency must not be null.
     */
    public CoinTable getUpdatedCoinPrice(String coin_symbol, String user_currency) {
        CoinTable coinTable = null;
        Log.d(TAG, "-----------> getUpdatedCoinPrice() coin_symbol = " + coin_symbol);

        // Any currency other than USD, EUR or RUB skips the BTC-USDT request, leaving
        // btc_usd_price at 1 and the USD price at 0 below.
        boolean user_use_btc_usd = false;
        double btc_usd_price = 1;
        if (
                user_currency.equals("USD")
                        || user_currency.equals("EUR")
                        || user_currency.equals("RUB")
        ) {
            user_use_btc_usd = true;
            // получаю цену биткоина в долларах
            // для последущего открепления от биткоина
            try {
                String btc_usdt_response = ExchangeWebClient.httpsGet(
                        server_url + GET_COIN_PRICE_PARAM_1 + "btc-usdt" + GET_COIN_PRICE_PARAM_2,
                        ""
                );
                JSONObject btc_usdt_jsonObj = new JSONObject(btc_usdt_response);
                // If the request or parsing fails, no price is returned: without the BTC-USDT rate
                // the USD price cannot be computed.
                btc_usd_price = btc_usdt_jsonObj.getDouble("lastTradeRate");

                // BTC is answered from the BTC-USDT ticker alone, and only when a fiat currency
                // was requested.
                if (coin_symbol.equals("BTC")) {
                    coinTable = new CoinTable();
                    coinTable.setSymbol("BTC");
                    coinTable.setLastPriceUsd(btc_usd_price);
                    coinTable.setLastPriceBtc(1);
                    coinTable.setLastUpdateDate(TimeUtils.getCurrentDateTimeUTC().toString(
                            "yyyy-MM-dd HH:mm:ss"
                    ));
                    return coinTable;
                }

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        // price is taken from the coin's market against BTC
        String marketStr = coin_symbol + "-btc";

        try {
            String coin_response = ExchangeWebClient.httpsGet(
                    server_url + GET_COIN_PRICE_PARAM_1 + marketStr + GET_COIN_PRICE_PARAM_2,
                    ""
            );

            Log.d(TAG, "------------> coin_response: " + coin_response);
            JSONObject jsonObj = new JSONObject(coin_response);

            // The row is created before lastTradeRate is read, so a response without that field
            // returns a row with only the symbol set, not null.
            coinTable = new CoinTable();
            coinTable.setSymbol(coin_symbol);

            if (user_use_btc_usd) {
                // For example a rate of 0.05 with btc_usd_price 60000 gives a USD price of 3000.
                coinTable.setLastPriceUsd(jsonObj.getDouble("lastTradeRate") * btc_usd_price);
                coinTable.setLastPriceBtc(jsonObj.getDouble("lastTradeRate"));
            } else { // если пользователь пользуется биткоином
                coinTable.setLastPriceUsd(0);
                coinTable.setLastPriceBtc(jsonObj.getDouble("lastTradeRate"));
            }

            coinTable.setLastUpdateDate(TimeUtils.getCurrentDateTimeUTC().toString(
                    "yyyy-MM-dd HH:mm:ss"
            ));

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (coinTable != null) {
            Log.d(
                    TAG,
                    "---------> return coinTable.symbol = " + coinTable.getSymbol() +
                            " | getLastPriceBtc = " + coinTable.getLastPriceBtc() + " | " + coinTable.getLastPriceUsd()
            );
        } else {
            Log.e(TAG, "---------> coinTable is null !");
        }

        return coinTable;
    }

    /**
     * Lists every currency the exchange reports, with symbol, name and a table name, but no
     * prices.
     */
    public List<CoinTable> getExchangeCoinsNamesAPI() {
        List<CoinTable> coinTableList = new ArrayList<>();
        try {
            String response_str = ExchangeWebClient.httpsGet(
                    server_url + GET_COINS_NAMES,
                    ""
            );
            JSONArray coinNamesArray = new JSONArray(response_str);
            for (int i = 0; i < coinNamesArray.length(); i++) {
                JSONObject jsonObject = coinNamesArray.getJSONObject(i);

                CoinTable coinTable = new CoinTable();
                coinTable.setSymbol(jsonObject.getString("symbol"));
                coinTable.setName(jsonObject.getString("name"));
                // Table names join symbol and exchange name, so "ETH" becomes "ETH_Bittrex".
                coinTable.setTableName(coinTable.getSymbol() + "_" + exchange_name);
                coinTableList.add(coinTable);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return coinTableList;
    }
}
