/*
 * Reads Kucoin public market data over HTTPS in three ways: the full ticker list as BTC- and
 * USDT-quoted CoinTable rows, the current price of one coin from the level-1 order book endpoint,
 * and a map from "SYMBOL-PAIR" keys to coin full names. The list is parsed in two passes over one
 * response. The first pass only finds the BTC-USDT last price, and the second uses it to convert
 * every row between USDT and BTC. getExchangeCoinsNamesAPI combines the currencies endpoint with
 * the ticker list, and its keys match the lookups getUpdatedCoinsList makes in coins_names.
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

public class Kucoin {

    //https://api.kucoin.com/api/v1/market/allTickers
    //https://api.kucoin.com/api/v1/market/orderbook/level1?symbol=BTC-USDT

    private static final String TAG = Kucoin.class.toString();

    private final String GET_COIN_PRICE = "/api/v1/market/orderbook/level1"; //Получение актуальной цены криптовалюты по ID + Указать валюту
    private final String GET_COINS_LIST = "/api/v1/market/allTickers"; //Получение актуального списка криптовалют
    private final String GET_COINS_NAMES = "/api/v1/currencies"; //Get coin names with symbols //https://api.kucoin.com/api/v1/currencies

    private final String server_url = "https://api.kucoin.com";

    private final String exchange_name = "Kucoin";

    public Kucoin(){
        
    }

    /**
     * coins_names may be null. When given, it is keyed "SYMBOL-PAIR" as built by
     * getExchangeCoinsNamesAPI and only supplies the display name.
     */
    public List<CoinTable> getUpdatedCoinsList(HashMap<String, CoinTable> coins_names) {
        // Returns one row per -BTC or -USDT ticker, or an empty list if the response cannot be
        // parsed. On an IOException the list is returned as it stands.
        List<CoinTable> updated_coins_list = new ArrayList<>();

        String output = ""; //Инициализация для декодирования джейсона
        String symbol = "";
        String api_path = "";
        try {
            //Специально получаем БИТКОИН отдельно для рассчета цен всех остальных криптовалют
            //С USDT/BTC цепочка пар начнается с BTC/ALTCOIN => так и получим текущую цену (например) для ALTCOIN в USDT
            api_path = server_url + GET_COINS_LIST;
            // Both passes read this same response, so building the list costs one request.
            output = ExchangeWebClient.httpsGet(api_path, "");

            JSONObject base_response = new JSONObject(output);
            JSONObject main_data_all_coins_json = base_response.getJSONObject("data");
            // Tickers arrive wrapped as {"data": {"ticker": [...]}}.
            JSONArray all_coins_array = main_data_all_coins_json.getJSONArray("ticker");

            double btc_last_price = 0;

            // The first pass sets btc_last_price from BTC-USDT, so the conversions in the second
            // pass work wherever that ticker sits in the array.
            for (int i = 0; i < all_coins_array.length(); i++) {
                JSONObject exchange_ticker = all_coins_array.getJSONObject(i);
                symbol = exchange_ticker.getString("symbol");

                if (symbol.equals("BTC-USDT")) {
                    btc_last_price = exchange_ticker.getDouble("last");

                    //Specially for service - bitcoin in usdt
                    CoinTable coin = new CoinTable();
                    coin.setSymbol("BTC");
                    coin.setPairSymbol("USDT");
                    if(coins_names != null){
                        CoinTable coinTable = coins_names.get(coin.getSymbol() + "-" + coin.getPairSymbol());
                        if (coinTable != null) {
                            coin.setName(coinTable.getName()); //Also important -> need to find coin NAME with COIN SYMBOL
                        }
                    }
                    coin.setLastPriceUsd(exchange_ticker.getString("last").equals("null") ? 0 : exchange_ticker.getDouble("last"));
                    coin.setLastPriceBtc(1);
                    coin.setLastUpdateDate(TimeUtils.getCurrentDateTimeUTC().toString("yyyy-MM-dd HH:mm:ss"));
                    coin.setVolume24h(exchange_ticker.getDouble("vol"));
                    coin.setVolume24hValue(exchange_ticker.getDouble("volValue"));
                    if(exchange_ticker.has("changePrice") && !exchange_ticker.getString("changePrice").equals("null")){
                        coin.setChangePrice24hBTC(exchange_ticker.getDouble("changePrice"));
                        coin.setPercentChange24h(exchange_ticker.getDouble("changeRate") * 100);
                    }
                }
            }

            Log.d(TAG, "-----------> btc_rates = " + btc_last_price);

            // The second pass builds the rows. BTC-USDT contains "-USDT", so it is also emitted
            // here, with a BTC price of last / btc_last_price = 1.
            for (int i = 0; i < all_coins_array.length(); i++) {
                JSONObject exchange_ticker = all_coins_array.getJSONObject(i);
                symbol = exchange_ticker.getString("symbol");
                // -BTC is tested before -USDT. indexOf("-") takes the base, e.g. "ETH-BTC" gives
                // "ETH".
                if (symbol.contains("-BTC")) {
                    String symbol_left = symbol.substring(0, symbol.indexOf("-"));

                    CoinTable coin = new CoinTable();
                    coin.setSymbol(symbol_left);
                    coin.setPairSymbol("BTC");
                    // The table name is set before the name lookup, e.g. "ETH_BTC_Kucoin".
                    coin.setTableName(coin.getSymbol() + "_" + coin.getPairSymbol() + "_" + exchange_name);
                    if(coins_names != null){
                        CoinTable coinTable = coins_names.get(coin.getSymbol() + "-" + coin.getPairSymbol());
                        if (coinTable != null) {
                            coin.setName(coinTable.getName()); //Also important -> need to find coin NAME with COIN SYMBOL
                        }
                    }

                    // A last that reads as the text null counts as 0. Otherwise, e.g., 0.05 BTC
                    // with BTC at 60000 gives 3000 USD.
                    coin.setLastPriceUsd((exchange_ticker.getString("last").equals("null") ? 0 : exchange_ticker.getDouble("last")) * btc_last_price);
                    coin.setLastPriceBtc(exchange_ticker.getString("last").equals("null") ? 0 : exchange_ticker.getDouble("last"));
                    coin.setLastUpdateDate(TimeUtils.getCurrentDateTimeUTC().toString("yyyy-MM-dd HH:mm:ss")); //DATE TIME FORMAT + TIME ZONE UTC
                    // vol and volValue are copied unconverted. Unlike last they are read straight
                    // with getDouble, so a non-numeric value raises a JSONException, which empties
                    // the list.
                    coin.setVolume24h(exchange_ticker.getDouble("vol"));
                    coin.setVolume24hValue(exchange_ticker.getDouble("volValue"));
                    // changeRate is multiplied by 100, e.g. 0.0123 becomes 1.23. When changePrice
                    // is absent or null, both change fields stay unset.
                    if(exchange_ticker.has("changePrice") && !exchange_ticker.getString("changePrice").equals("null")){
                        coin.setChangePrice24hBTC(exchange_ticker.getDouble("changePrice"));
                        coin.setPercentChange24h(exchange_ticker.getDouble("changeRate") * 100);
                    }
                    updated_coins_list.add(coin);
                } else if (symbol.contains("-USDT")) {
                    String symbol_left = symbol.substring(0, symbol.indexOf("-"));

                    CoinTable coin = new CoinTable();
                    coin.setSymbol(symbol_left);
                    coin.setPairSymbol("USDT");
                    coin.setTableName(coin.getSymbol() + "_" + coin.getPairSymbol() + "_" + exchange_name);
                    if(coins_names != null){
                        CoinTable coinTable = coins_names.get(coin.getSymbol() + "-" + coin.getPairSymbol());
                        if (coinTable != null) {
                            coin.setName(coinTable.getName()); //Also important -> need to find coin NAME with COIN SYMBOL
                        }
                    }

                    coin.setLastPriceUsd((exchange_ticker.getString("last").equals("null") ? 0 : exchange_ticker.getDouble("last")));
                    // Example: 3000 USDT with BTC at 60000 gives 0.05 BTC.
                    coin.setLastPriceBtc((exchange_ticker.getString("last").equals("null") ? 0 : exchange_ticker.getDouble("last")) / btc_last_price);
                    coin.setLastUpdateDate(TimeUtils.getCurrentDateTimeUTC().toString("yyyy-MM-dd HH:mm:ss")); //DATE TIME FORMAT + TIME ZONE UTC
                    coin.setVolume24h(exchange_ticker.getDouble("vol"));
                    coin.setVolume24hValue(exchange_ticker.getDouble("volValue"));
                    if(exchange_ticker.has("changePrice") && !exchange_ticker.getString("changePrice").equals("null")){
                        coin.setChangePrice24hBTC(exchange_ticker.getDouble("changePrice"));
                        coin.setPercentChange24h(exchange_ticker.getDouble("changeRate") * 100);
                    }
                    updated_coins_list.add(coin);
                }

            }

            Log.d(TAG, "------------> end forming updated_coins_list for Kucoin (size = " + updated_coins_list.size() + ")");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            // Rows built before the malformed ticker are discarded.
            updated_coins_list.clear();
        }

        return updated_coins_list;
    }

    //Get actual value in USD and BTC for 1 coin
    //Param "cryptocurrency" is coin symbol;
    //In param "fiat_symbol" can be characters from list: {"USD", "EUR", "RUB", "BTC"}
    public CoinTable getUpdatedCoinPrice(String cryptocurrency, String fiat_symbol) {
        // Returns null when the BTC-USDT request fails in the fiat path, or when the BTC-pair
        // request or reading its data object fails, since coin is created only after that object
        // is read. EUR and RUB receive the same USD-based figure as USD.
        CoinTable coin = null;
        double btc_usdt_price = 1.0d;
        // BTC asked in BTC also counts as fiat here, so it takes the early BTC-USDT answer below,
        // with a USD price and a BTC price of 1.
        boolean is_fiat = fiat_symbol.equals("USD") || fiat_symbol.equals("EUR") || fiat_symbol.equals("RUB") || (cryptocurrency.equals("BTC") && fiat_symbol.equals("BTC"));

        if(is_fiat) {
            //-------Firstly, getting btc price info------------
            try {
                String api_path = server_url + GET_COIN_PRICE;
                // The level-1 endpoint is queried for one symbol, and its price is read from
                // data.price.
                String output = ExchangeWebClient.httpsGet(api_path, "?symbol=BTC-USDT");
                JSONObject btc_ticker = new JSONObject(output);
                JSONObject obj_data = btc_ticker.getJSONObject("data");

                // If this request fails, no price is returned: without the BTC/USDT rate the USD
                // price cannot be computed.
                btc_usdt_price = obj_data.getDouble("price");

                // BTC is answered from the BTC-USDT book directly, and the second request is
                // skipped.
                if(cryptocurrency.equals("BTC")){
                    CoinTable btc = new CoinTable();
                    btc.setSymbol("BTC");
                    btc.setLastPriceUsd(btc_usdt_price);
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
        String coins_pair = cryptocurrency + "-BTC"; //XXX-BTC
        try {
            String api_path = server_url + GET_COIN_PRICE;
            // Example: cryptocurrency "ETH" queries "ETH-BTC", and the price returned is taken as
            // the BTC price.
            String output = ExchangeWebClient.httpsGet(api_path, "?symbol=" + coins_pair);
            JSONObject crypto_ticker = new JSONObject(output);
            JSONObject obj_data = crypto_ticker.getJSONObject("data");

            coin = new CoinTable();
            coin.setSymbol(cryptocurrency);

            if(is_fiat) { //USD, EUR, RUB
                // Example: a level-1 price of 0.05 with btc_usdt_price at 60000 gives 3000.
                coin.setLastPriceUsd(obj_data.getDouble("price") * btc_usdt_price);
                coin.setLastPriceBtc(obj_data.getDouble("price"));
            }else{
                // For any other fiat_symbol only the BTC price is filled and the USD price is 0.
                coin.setLastPriceUsd(0);
                coin.setLastPriceBtc(obj_data.getDouble("price"));
            }
            coin.setLastUpdateDate(TimeUtils.getCurrentDateTimeUTC().toString("yyyy-MM-dd HH:mm:ss")); //DATE TIME FORMAT

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return coin;
    }

    /**
     * Builds the name map in two requests: the currencies request maps uppercased symbols to full
     * names, then the ticker list decides which pairs exist. Only -BTC and -USDT pairs whose base
     * has a currency entry get a row, keyed e.g. "ETH-USDT", with the full name as its name. On
     * failure the entries added so far are returned, so a failure in the second request yields an
     * empty map.
     */
    public HashMap<String, CoinTable> getExchangeCoinsNamesAPI(){
        HashMap<String, CoinTable> exchange_coin_names = new HashMap<>();
        Log.d(TAG, "-----------> getExchangeCoinsNamesAPI() KUCOIN");
        try{
            String api_path = server_url + GET_COINS_NAMES;
            String json_temp = ExchangeWebClient.httpsGet(api_path, "");
            JSONObject json_data = new JSONObject(json_temp);
            JSONArray coin_names = json_data.getJSONArray("data");

            HashMap<String, String> symbols_names = new HashMap<>(); //Coin Symbol + Coin Name
            for(int i = 0; i < coin_names.length(); i++){
                JSONObject exchange_ticker = coin_names.getJSONObject(i);
                // A repeated symbol keeps the last fullName seen.
                symbols_names.put(exchange_ticker.getString("name").toUpperCase(), exchange_ticker.getString("fullName")); //Coin Symbol + Coin Name
            }

            String api_path1 = server_url + GET_COINS_LIST;
            // The ticker list is fetched again here, independently of getUpdatedCoinsList.
            String json_temp1 = ExchangeWebClient.httpsGet(api_path1, "");
            JSONObject json_data1 = new JSONObject(json_temp1);
            JSONObject json_data2 = json_data1.getJSONObject("data");
            JSONArray symbols_array = json_data2.getJSONArray("ticker");

            for(int i = 0; i < symbols_array.length(); i++){
                JSONObject exchange_ticker = symbols_array.getJSONObject(i);
                String symbol = exchange_ticker.getString("symbol");

                if (symbol.contains("-BTC")) {
                    String symbol_left = symbol.substring(0, symbol.indexOf("-"));

                    // Bases without a currency entry are left out, so getUpdatedCoinsList gives
                    // those rows no name.
                    if(symbols_names.containsKey(symbol_left)){
                        CoinTable coin = new CoinTable();
                        coin.setSymbol(symbol_left);
                        coin.setPairSymbol("BTC");
                        coin.setName(symbols_names.get(symbol_left));
                        coin.setTableName(coin.getSymbol() + "_" + coin.getPairSymbol() + "_" + exchange_name);
                        // The key is the base plus the pair, e.g. "ETH-BTC", the form
                        // getUpdatedCoinsList looks up.
                        exchange_coin_names.put(symbol_left + "-" + coin.getPairSymbol(), coin);
                    }

                } else if (symbol.contains("-USDT")) {
                    String symbol_left = symbol.substring(0, symbol.indexOf("-"));

                    if(symbols_names.containsKey(symbol_left)) {
                        CoinTable coin = new CoinTable();
                        coin.setSymbol(symbol_left);
                        coin.setPairSymbol("USDT");
                        coin.setName(symbols_names.get(symbol_left));
                        coin.setTableName(coin.getSymbol() + "_" + coin.getPairSymbol() + "_" + exchange_name);

                        exchange_coin_names.put(symbol_left + "-" + coin.getPairSymbol(), coin);
                    }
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
