/*
 * Reads Bitfinex public market data over HTTPS in three ways: a full list of BTC- and USD-quoted
 * pairs as CoinTable rows, the current price of a single coin, and a map from pair keys to display
 * names. The list path and the single-price path both fetch the tBTCUSD ticker first, because its
 * last price is the rate that turns BTC-pair prices into USD and USD prices into BTC. The map from
 * getExchangeCoinsNamesAPI uses the same "SYMBOL-PAIR" keys, with usd mapped to USDT, that
 * getUpdatedCoinsList looks up, so it can be built first and passed in. Ticker fields are read by
 * position in the v2 array format.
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

public class Bitfinex {

    //Api link: https://api.bitfinex.com/

    private final String server_url = "https://api.bitfinex.com";

    private final String exchange_name = "Bitfinex";

    String GET_COIN_PRICE = "/v1/pubticker"; //Get single coin price
    String GET_COIN_PRICEv2 = "/v2/tickers"; //get_list_of coins information
    String GET_COIN_PRICEv2_ALL = "/v2/tickers?symbols=ALL"; //get_list_of coins information
    String GET_COIN_SYMBOLS = "/v1/symbols"; //get_list_of coins symbols  //https://api.bitfinex.com/v1/symbols

    /**
     * coins_names may be null. When given, it is keyed "SYMBOL-PAIR" as built by
     * getExchangeCoinsNamesAPI, and a hit only supplies the display name.
     */
    public List<CoinTable> getUpdatedCoinsList(HashMap<String, CoinTable> coins_names){
        // Builds the list in two requests: first the BTC/USD ticker, whose last price becomes
        // btc_last_price, then every ticker. Each row gets its USD and BTC prices from that rate
        // and its percent change from the relative daily change times 100. It gets a name only
        // when coins_names has an entry for it.
        List<CoinTable> coins_list = new ArrayList<>();

        double btc_last_price = 0;

        //------------------Firstly, getting btc price info--------------------------------
        try {
            String api_path = server_url + GET_COIN_PRICEv2;
            String output = ExchangeWebClient.httpsGet(api_path, "?symbols=tBTCUSD");
            JSONArray tickers = new JSONArray(output);

            // The response is an array of ticker arrays, and the single requested symbol is
            // element 0.
            JSONArray btc_ticker_array = tickers.getJSONArray(0);

            {
            CoinTable current_coin = new CoinTable();
            current_coin.setSymbol("BTC");
            current_coin.setPairSymbol("USDT");
            // Fields are counted from the end of the ticker array. For an 11-element row, length-4
            // is index 7, the same element the USD branch below reads directly as the last price.
            // length-5, length-6 and length-3 are used as the relative change, the absolute change
            // and the volume.
            current_coin.setLastPriceUsd(btc_ticker_array.getDouble(btc_ticker_array.length() - 4));
            current_coin.setLastPriceBtc(1);
            current_coin.setLastUpdateDate(TimeUtils.getCurrentDateTimeUTC().toString("yyyy-MM-dd HH:mm:ss"));
            // The relative change is multiplied by 100, e.g. 0.025 becomes 2.5.
            current_coin.setPercentChange24h(btc_ticker_array.getDouble(btc_ticker_array.length() - 5) * 100);
            current_coin.setTableName(current_coin.getSymbol() + "_" + current_coin.getPairSymbol() + "_" + exchange_name);
            coins_list.add(current_coin);

            // Every later BTC/USD conversion in this method uses this value. If this request
            // fails, nothing below it runs.
            btc_last_price = current_coin.getLastPriceUsd();
            }
        //----------------Secondly, get all coin tickers------------------------------
            String api_path2 = server_url + GET_COIN_PRICEv2_ALL;
            String output2 = ExchangeWebClient.httpsGet(api_path2, "");
            JSONArray all_coins_data_json_array = new JSONArray(output2);
            Log.d(exchange_name, "---------> Bitfinex all_coins_data_json_array.size = " + all_coins_data_json_array.length());
            for(int i = 0; i < all_coins_data_json_array.length(); i++){
                JSONArray coin = all_coins_data_json_array.getJSONArray(i);
                String symbol = coin.getString(0); //тикер правой и левой пар

                //Специально расположены условия выделения пар в нужном порядке (приоритетность)
                if(symbol.startsWith("t") && symbol.endsWith("BTC") && !symbol.contains("testusd") && !symbol.contains(":")){ //Pair with BTC
                    // Drops the leading t and the 3-letter quote, e.g. "tETHBTC" gives "ETH". The
                    // USD branch uses the same cut.
                    String symbol_left = symbol.substring(1, symbol.length() - 3);
                    CoinTable current_coin = new CoinTable();
                    current_coin.setSymbol(symbol_left);
                    current_coin.setPairSymbol("BTC");
                    if(coins_names != null){
                        // The lookup key matches the keys of getExchangeCoinsNamesAPI, e.g.
                        // "ETH-BTC". Without a hit the name is left unset.
                        CoinTable coinTable = coins_names.get(current_coin.getSymbol() + "-" + current_coin.getPairSymbol());
                        if (coinTable != null) {
                            current_coin.setName(coinTable.getName()); //Also important -> need to find coin NAME with COIN SYMBOL
                        }
                    }
                    // Example: 0.05 BTC with BTC at 60000 USD gives 3000 USD.
                    current_coin.setLastPriceUsd(coin.getDouble(coin.length() - 4) * btc_last_price);
                    current_coin.setLastPriceBtc(coin.getDouble(coin.length() - 4));
                    current_coin.setLastUpdateDate(TimeUtils.getCurrentDateTimeUTC().toString("yyyy-MM-dd HH:mm:ss")); //DATE TIME FORMAT
                    current_coin.setPercentChange24h(coin.getDouble(coin.length() - 5) * 100);
                    current_coin.setChangePrice24hBTC(coin.getDouble(coin.length() - 6));
                    current_coin.setVolume24h(coin.getDouble(coin.length() - 3));
                    current_coin.setTableName(current_coin.getSymbol() + "_" + current_coin.getPairSymbol() + "_" + exchange_name);
                    coins_list.add(current_coin);
                }else if(symbol.startsWith("t") && symbol.endsWith("USD") && !symbol.contains("testusd") && !symbol.contains(":")){ //Pair with USD
                    String symbol_left = symbol.substring(1, symbol.length() - 3);
                    CoinTable current_coin = new CoinTable();
                    current_coin.setSymbol(symbol_left);
                    // USD pairs are stored under USDT so their table names and name keys line up
                    // with getExchangeCoinsNamesAPI and with the USDT pairs of the Binance and
                    // Kucoin classes.
                    current_coin.setPairSymbol("USDT");
                    if(coins_names != null){
                        CoinTable coinTable = coins_names.get(current_coin.getSymbol() + "-" + current_coin.getPairSymbol());
                        if (coinTable != null) {
                            current_coin.setName(coinTable.getName()); //Also important -> need to find coin NAME with COIN SYMBOL
                        }
                    }
                    // Index 7 is the same element as length-4 in an 11-element ticker. Dividing it
                    // by btc_last_price gives the BTC price, e.g. 3000 / 60000 = 0.05.
                    current_coin.setLastPriceUsd(coin.getDouble(7));
                    current_coin.setLastPriceBtc(coin.getDouble(7) / btc_last_price);
                    current_coin.setLastUpdateDate(TimeUtils.getCurrentDateTimeUTC().toString("yyyy-MM-dd HH:mm:ss")); //DATE TIME FORMAT
                    current_coin.setPercentChange24h(coin.getDouble(coin.length() - 5) * 100);
                    current_coin.setChangePrice24hBTC(coin.getDouble(coin.length() - 6));
                    current_coin.setVolume24h(coin.getDouble(coin.length() - 3));
                    current_coin.setTableName(current_coin.getSymbol() + "_" + current_coin.getPairSymbol() + "_" + exchange_name);
                    coins_list.add(current_coin);
                }else if(symbol.startsWith("tBTCUSD")){ //Pair with BTCUSDT
                    CoinTable current_coin = new CoinTable();
                    current_coin.setSymbol("BTC");
                    current_coin.setPairSymbol("USDT");
                    if(coins_names != null){
                        CoinTable coinTable = coins_names.get(current_coin.getSymbol() + "-" + current_coin.getPairSymbol());
                        if (coinTable != null) {
                            current_coin.setName(coinTable.getName()); //Also important -> need to find coin NAME with COIN SYMBOL
                        }
                    }
                    current_coin.setLastPriceUsd(coin.getDouble(coin.length() - 4));
                    current_coin.setLastPriceBtc(coin.getDouble(coin.length() - 4) / btc_last_price);
                    current_coin.setLastUpdateDate(TimeUtils.getCurrentDateTimeUTC().toString("yyyy-MM-dd HH:mm:ss")); //DATE TIME FORMAT
                    current_coin.setPercentChange24h(coin.getDouble(coin.length() - 5) * 100);
                    current_coin.setChangePrice24hBTC(coin.getDouble(coin.length() - 6));
                    current_coin.setVolume24h(coin.getDouble(coin.length() - 3));
                    current_coin.setTableName(current_coin.getSymbol() + "_" + current_coin.getPairSymbol() + "_" + exchange_name);
                    coins_list.add(current_coin);
                }
            }

        } catch (IOException e) {
            // An IOException keeps whatever rows were already added, e.g. the BTC row when only
            // the second request fails. A JSONException empties the list.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            coins_list.clear();
        }


        return coins_list;
    }

    /**
     * Returns the current price of one coin, or null when a request or its parsing fails before
     * the coin is created. For USD, EUR or RUB the BTC/USD rate is fetched first and the coin's
     * BTC-pair price is multiplied by it, so EUR and RUB get the same USD-based figure. Any other
     * fiat_symbol leaves the USD price at 0 and fills only the BTC price.
     */
    public CoinTable getUpdatedCoinPrice(String cryptocurrency, String fiat_symbol){
        CoinTable coin = null;
        double btc_usdt_price = 1.0d;
        boolean is_fiat = fiat_symbol.equals("USD") || fiat_symbol.equals("EUR") || fiat_symbol.equals("RUB");

        if(is_fiat) {
            //-------Firstly, getting btc price info------------
            try {
                String api_path = server_url + GET_COIN_PRICEv2;
                String output = ExchangeWebClient.httpsGet(api_path, "?symbols=tBTCUSD");
                JSONArray tickers = new JSONArray(output);

                JSONArray all_tickers_array = tickers.getJSONArray(0);

                // If this request fails, no price is returned: without the BTC/USD rate the USD
                // price cannot be computed.
                btc_usdt_price = all_tickers_array.getDouble(all_tickers_array.length() - 4);

                // BTC is answered here from the BTC/USD ticker instead of by querying a BTC-quoted
                // pair, and the second request is skipped.
                if(cryptocurrency.equals("BTC")){
                    CoinTable btc = new CoinTable();
                    btc.setSymbol("BTC");
                    btc.setLastPriceUsd(all_tickers_array.getDouble(all_tickers_array.length() - 4));
                    btc.setLastPriceBtc(1);
                    btc.setLastUpdateDate(TimeUtils.getCurrentDateTimeUTC().toString("yyyy-MM-dd HH:mm:ss"));

                    return btc;
                }

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        //------Secondly, get all coin tickers------------------
        String coins_pair = "t" + cryptocurrency + "BTC"; //tXXXBTC
        try {
            String api_path = server_url + GET_COIN_PRICEv2;
            String output = ExchangeWebClient.httpsGet(api_path, "?symbols=" + coins_pair);
            JSONArray all_tickers_array = new JSONArray(output);
            JSONArray cryptocurrency_ticker = all_tickers_array.getJSONArray(0);

            CoinTable current_coin = new CoinTable();
            // coin is assigned before the prices are read, so a failure after this point still
            // returns the coin with at least its symbol set.
            coin = current_coin;
            current_coin.setSymbol(cryptocurrency);

            if(is_fiat) { //USD, EUR, RUB
                // Example: a BTC price of 0.05 with btc_usdt_price at 60000 gives 3000.
                current_coin.setLastPriceUsd(cryptocurrency_ticker.getDouble(cryptocurrency_ticker.length() - 4) * btc_usdt_price);
                current_coin.setLastPriceBtc(cryptocurrency_ticker.getDouble(cryptocurrency_ticker.length() - 4));
            }else{
                current_coin.setLastPriceUsd(0);
                current_coin.setLastPriceBtc(cryptocurrency_ticker.getDouble(cryptocurrency_ticker.length() - 4));
            }
            current_coin.setLastUpdateDate(TimeUtils.getCurrentDateTimeUTC().toString("yyyy-MM-dd HH:mm:ss")); //DATE TIME FORMAT
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return coin;
    }

    /**
     * Builds a map keyed "SYMBOL-PAIR" (e.g. "ETH-BTC", "ETH-USDT") from the v1 symbol list,
     * keeping only btc and usd pairs. The stored name is just the uppercased symbol. On an
     * IOException or JSONException the entries added so far are returned.
     */
    public HashMap<String, CoinTable> getExchangeCoinsNamesAPI(){
        HashMap<String, CoinTable> exchange_coin_names = new HashMap<>();
        try {
            String api_path = server_url + GET_COIN_SYMBOLS;
            String json_temp = ExchangeWebClient.httpsGet(api_path, "");
            JSONArray coin_bases = new JSONArray(json_temp);

            for (int i = 0; i < coin_bases.length(); i++) {
                // Each entry is a pair string like "ethbtc": coin symbol followed by a 3-letter pair symbol
                String fiat_crypto_pair = coin_bases.getString(i);
                // Splits off the last three letters as the quote, e.g. "ethbtc" gives "eth" and
                // "btc".
                String coin_symbol = fiat_crypto_pair.substring(0, fiat_crypto_pair.length() - 3);
                String pair_symbol = fiat_crypto_pair.substring(fiat_crypto_pair.length() - 3, fiat_crypto_pair.length());

                // Symbols containing ':' are skipped, matching the ':' filter in
                // getUpdatedCoinsList.
                if(coin_symbol.contains(":")){
                    continue;
                }

                if (pair_symbol.equals("btc")) {
                    CoinTable coinTable = new CoinTable();
                    coinTable.setSymbol(coin_symbol.toUpperCase());
                    coinTable.setPairSymbol("BTC");
                    coinTable.setName(coin_symbol.toUpperCase());
                    coinTable.setTableName(coinTable.getSymbol() + "_" + coinTable.getPairSymbol() + "_" + exchange_name);

                    exchange_coin_names.put(coinTable.getSymbol() + "-" + coinTable.getPairSymbol(), coinTable);
                } else if (pair_symbol.equals("usd")){
                    // Excluded in the same way as in getUpdatedCoinsList, which also skips symbols
                    // containing testusd.
                    if(fiat_crypto_pair.contains("testusd")){
                        continue;
                    }

                    CoinTable coinTable = new CoinTable();
                    coinTable.setSymbol(coin_symbol.toUpperCase());
                    // usd is stored as USDT so the key matches the one getUpdatedCoinsList builds
                    // for USD pairs.
                    coinTable.setPairSymbol("USDT");
                    coinTable.setName(coin_symbol.toUpperCase());
                    coinTable.setTableName(coinTable.getSymbol() + "_" + coinTable.getPairSymbol() + "_" + exchange_name);

                    exchange_coin_names.put(coinTable.getSymbol() + "-" + coinTable.getPairSymbol(), coinTable);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    return exchange_coin_names;
    }

}
