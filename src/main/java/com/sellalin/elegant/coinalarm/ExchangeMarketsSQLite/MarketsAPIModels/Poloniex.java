/*
 * Fetches market prices and names from the Poloniex public REST API and turns them into CoinTable
 * rows for the BTC- and USDT-quoted pairs. getExchangeCoinsNamesAPI builds a map keyed
 * "SYMBOL-PAIR" that getUpdatedCoinsList can take to attach display names to freshly priced coins,
 * so both must keep the same key format. getUpdatedCoinPrice prices one coin through its BTC pair
 * and converts to USD with the BTC_USDT price when a fiat pair is asked for. Every network call
 * goes through ExchangeWebClient.httpsGet, and caught failures are logged rather than thrown.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Poloniex {
    private final String server_url;
    private final String exchange_name;

    /**
     * Request paths appended to server_url; the two SYMBOL_PARAM parts wrap a pair such as ETH_BTC
     * to form /markets/ETH_BTC/price.
     */
    String GET_COIN_PRICE = "/markets/price";
    String GET_COIN_PRICE_SYMBOL_PARAM_1 = "/markets/";
    String GET_COIN_PRICE_SYMBOL_PARAM_2 = "/price";
    String GET_COIN_NAMES = "/markets";

    /**
     * Class.toString yields "class " followed by the qualified name, which becomes the log tag.
     */
    private static final String TAG = Poloniex.class.toString();


    /**
     * Fixes the base URL and the exchange name; the name ends every table name built here, for
     * example ETH_BTC_Poloniex.
     */
    public Poloniex(){
        this.server_url = "https://api.poloniex.com";
        this.exchange_name = "Poloniex";
    }


    /**
     * Prices every BTC- and USDT-quoted market from one bulk price request and derives each row's
     * other currency through the BTC_USDT rate. A caught IOException can only come from the
     * request, before any row is added, and a JSONException clears the list, so callers get either
     * the full list or an empty one. coinsNames may be null, in which case names stay unset.
     */
    public List<CoinTable> getUpdatedCoinsList(HashMap<String, CoinTable> coinsNames) {
        List<CoinTable> coinsList = new ArrayList<>();
        String response;
        try {
            response = ExchangeWebClient.httpsGet(server_url + GET_COIN_PRICE, "");
            JSONArray jsonArray = new JSONArray(response);

            Log.d(TAG, "----------> getUpdatedCoinsList()");


            // BTC/USDT rate, used to convert the BTC and USDT pairs into each other
            double btcUsdtRate = 0;
            String symbolPair;
            String firstSymbol = "";
            String secondSymbol = "";
            // The first pass only finds the BTC_USDT rate, so the second pass can convert no
            // matter where that pair sits in the array. If it is absent the rate stays 0: BTC
            // pairs get a USD price of 0 and USDT pairs with a positive price get an infinite BTC
            // price.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);

                symbolPair = jsonObj.getString("symbol");
                if (symbolPair.equals("BTC_USDT")) {
                    btcUsdtRate = jsonObj.getDouble("price");

                    CoinTable coin = new CoinTable();
                    coin.setSymbol("BTC");
                    coin.setPairSymbol("USDT");
                    if (coinsNames != null) {
                        CoinTable thisCoin = coinsNames.get(coin.getSymbol() + "-" + coin.getPairSymbol());
                        if (thisCoin != null)
                            coin.setName(thisCoin.getName());
                    }
                    coin.setLastPriceUsd(jsonObj.getDouble("price"));
                    coin.setLastPriceBtc(1);
                    coin.setPercentChange24h(jsonObj.getDouble("dailyChange") * 100);
                    coin.setLastUpdateDate(TimeUtils.getCurrentDateTimeUTC().toString("yyyy-MM-dd HH:mm:ss"));
                }
            }
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObj = jsonArray.getJSONObject(i);

                symbolPair = jsonObj.getString("symbol");
                // Splits at the first underscore, so ETH_BTC gives ETH and BTC.
                firstSymbol = symbolPair.substring(0, symbolPair.indexOf("_"));
                secondSymbol = symbolPair.substring(symbolPair.indexOf("_") + 1, symbolPair.length());


                if (secondSymbol.equals("BTC")) {
                    CoinTable coin = new CoinTable();
                    coin.setSymbol(firstSymbol);
                    coin.setPairSymbol("BTC");

                    if (coinsNames != null) {
                        CoinTable thisCoin = coinsNames.get(coin.getSymbol() + "-" + coin.getPairSymbol());
                        if (thisCoin != null)
                            coin.setName(thisCoin.getName());
                    }

                    // Example: with a BTC_USDT rate of 60000 and ETH_BTC at 0.05, the USD price is
                    // 3000.
                    coin.setLastPriceUsd(btcUsdtRate * jsonObj.getDouble("price"));
                    coin.setLastPriceBtc(jsonObj.getDouble("price"));

                    // dailyChange arrives as a fraction, so 0.0123 is stored as 1.23 percent.
                    coin.setPercentChange24h(jsonObj.getDouble("dailyChange") * 100);
                    coin.setLastUpdateDate(TimeUtils.getCurrentDateTimeUTC().toString("yyyy-MM-dd HH:mm:ss"));
                    coin.setTableName(coin.getSymbol() + "_" + coin.getPairSymbol() + "_" + exchange_name);

                    coinsList.add(coin);

                } else if (secondSymbol.equals("USDT")) {
                    CoinTable coin = new CoinTable();

                    coin.setSymbol(firstSymbol);
                    coin.setPairSymbol("USDT");

                    if (coinsNames != null) {
                        CoinTable thisCoin = coinsNames.get(coin.getSymbol() + "-" + coin.getPairSymbol());
                        if (thisCoin != null)
                            coin.setName(thisCoin.getName());
                    }

                    coin.setLastPriceUsd(jsonObj.getDouble("price"));
                    // Reverse conversion: ETH_USDT at 3000 with a rate of 60000 gives 0.05 BTC.
                    coin.setLastPriceBtc(jsonObj.getDouble("price") / btcUsdtRate);

                    coin.setPercentChange24h(jsonObj.getDouble("dailyChange") * 100);
                    coin.setLastUpdateDate(TimeUtils.getCurrentDateTimeUTC().toString("yyyy-MM-dd HH:mm:ss"));
                    coin.setTableName(coin.getSymbol() + "_" + coin.getPairSymbol() + "_" + exchange_name);

                    coinsList.add(coin);

                } else {
                    // Pairs quoted in any other currency produce no row.
                    continue;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            coinsList.clear();
        }
        return coinsList;
    }

    /**
     * Prices one coin by requesting COIN_BTC whatever pair_symbol is; pair_symbol only decides
     * whether a USD price is computed. Returns null when a request fails or its body does not
     * parse as a JSON object.
     */
    public CoinTable getUpdatedCoinPrice(String coin_symbol, String pair_symbol) {
        String response;
        CoinTable coinTable = null;

        double btcUsdtRate = 1;
        boolean fiatCurrencySymbol = false;

        Log.d(TAG, "-----------> getUpdatedCoinPrice() coin_symbol = " + coin_symbol);

        try {


            // USD, EUR and RUB all count as fiat and all take the BTC_USDT price as their rate,
            // with no currency-specific conversion.
            if (pair_symbol.equals("USD") || pair_symbol.equals("EUR") || pair_symbol.equals("RUB"))
                fiatCurrencySymbol = true;

            if (fiatCurrencySymbol) {
                response = ExchangeWebClient.httpsGet(server_url + GET_COIN_PRICE_SYMBOL_PARAM_1 + "BTC_USDT" + GET_COIN_PRICE_SYMBOL_PARAM_2, "");

                JSONObject jsonObj = new JSONObject(response);
                btcUsdtRate = jsonObj.getDouble("price");
                // BTC itself needs no second request: its USD price is the BTC_USDT price and its
                // BTC price is 1. Pair symbol and percent change stay unset on this path.
                if (coin_symbol.equals("BTC")) {
                    coinTable = new CoinTable();
                    coinTable.setSymbol("BTC");
                    coinTable.setLastPriceUsd(jsonObj.getDouble("price"));
                    coinTable.setLastPriceBtc(1);
                    coinTable.setLastUpdateDate(TimeUtils.getCurrentDateTimeUTC().toString("yyyy-MM-dd HH:mm:ss"));
                    return coinTable;
                }
            }

            String symbol = coin_symbol + "_BTC";

            response = ExchangeWebClient.httpsGet(server_url + GET_COIN_PRICE_SYMBOL_PARAM_1 + symbol + GET_COIN_PRICE_SYMBOL_PARAM_2, "");

            JSONObject jsonObj = new JSONObject(response);


            coinTable = new CoinTable();
            coinTable.setSymbol(coin_symbol);

            // Example: a rate of 60000 and LTC_BTC at 0.002 give 120 USD. Non-fiat pairs keep USD
            // at 0.0 and carry only the BTC price.
            if (fiatCurrencySymbol) {

                coinTable.setLastPriceUsd(btcUsdtRate * jsonObj.getDouble("price"));
                coinTable.setLastPriceBtc(jsonObj.getDouble("price"));

            } else {
                coinTable.setLastPriceUsd(0.0);
                coinTable.setLastPriceBtc(jsonObj.getDouble("price"));
            }

            coinTable.setLastUpdateDate(TimeUtils.getCurrentDateTimeUTC().toString("yyyy-MM-dd HH:mm:ss"));


        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (coinTable != null)
            Log.d(TAG, "---------> return coinTable.symbol = " + coinTable.getSymbol() + " | getLastPriceBtc = " + coinTable.getLastPriceBtc() + " | " + coinTable.getLastPriceUsd());
        else
            Log.e(TAG, "---------> coinTable is null !");
        return coinTable;
    }

    /**
     * Builds the name lookup for getUpdatedCoinsList from the /markets listing, keyed as
     * SYMBOL-PAIR such as ETH-BTC, for BTC- and USDT-quoted pairs only. Unlike
     * getUpdatedCoinsList, a JSONException keeps the entries collected before it, and a repeated
     * key keeps the last entry.
     */
    public HashMap<String, CoinTable> getExchangeCoinsNamesAPI() {
        String response;
        String name;
        HashMap<String, CoinTable> coinHashMap = new HashMap<>();
        try {
            Log.d(TAG, "----------> getExchangeCoinsNamesAPI()");


            response = ExchangeWebClient.httpsGet(server_url + GET_COIN_NAMES, "");
            JSONArray jsonArrayAllCoins = new JSONArray(response);
            for (int i = 0; i < jsonArrayAllCoins.length(); i++) {
                JSONObject jsobjCoin = jsonArrayAllCoins.getJSONObject(i);

                String symbolPair = jsobjCoin.getString("symbol");
                String firstSymbol = symbolPair.substring(0, symbolPair.indexOf("_"));
                String secondSymbol = symbolPair.substring(symbolPair.indexOf("_") + 1, symbolPair.length());

                if (secondSymbol.equals("BTC")) {
                    CoinTable coin = new CoinTable();
                    coin.setSymbol(firstSymbol);


                    coin.setPairSymbol("BTC");

                    // The display name comes from baseCurrencyName; getString throws if it is
                    // missing, which ends the loop at that market.
                    name = jsobjCoin.getString("baseCurrencyName");
                    coin.setName(name);

                    coin.setTableName(coin.getSymbol() + "_" + coin.getPairSymbol() + "_" + exchange_name);
                    coinHashMap.put(coin.getSymbol() + "-" + coin.getPairSymbol(), coin);
                } else if (secondSymbol.equals("USDT")) {
                    CoinTable coin = new CoinTable();
                    coin.setSymbol(firstSymbol);


                    coin.setPairSymbol("USDT");

                    name = jsobjCoin.getString("baseCurrencyName");
                    coin.setName(name);

                    coin.setTableName(coin.getSymbol() + "_" + coin.getPairSymbol() + "_" + exchange_name);
                    coinHashMap.put(coin.getSymbol() + "-" + coin.getPairSymbol(), coin);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return coinHashMap;
    }

}
