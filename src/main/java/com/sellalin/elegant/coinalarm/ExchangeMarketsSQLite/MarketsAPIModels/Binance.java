/*
 * Downloads Binance's 24-hour ticker list in one request and turns the BTC- and USDT-quoted pairs
 * into CoinTable rows, each with a price in both USD and BTC. The BTC/USDT last price from the
 * same response is the conversion rate. That ticker can come after the rows that need it, so a
 * second pass over the built list recomputes every converted price once the whole response has
 * been read. USDT prices are stored as USD prices without conversion.
 */
package com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.MarketsAPIModels;

import android.util.Log;

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinTable;
import com.sellalin.elegant.coinalarm.ExchangeWebClient;
import com.sellalin.elegant.coinalarm.Utils.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Binance {

    private static final String TAG = Binance.class.toString();

    private final String GET_COINS_LIST = "/api/v3/ticker/24hr"; //https://api.binance.com/api/v3/ticker/24hr

    private final String server_url = "https://api.binance.com";

    private final String exchange_name = "Binance";



    /**
     * Returns one row per kept pair, or an empty list when the response cannot be parsed.
     * IOException and JSONException are caught here and are not passed on to the caller.
     */
    public List<CoinTable> getUpdatedCoinsList() {
        Log.d(TAG, "--------> getUpdatedCoinsList()");

        List<CoinTable> updated_coins_list = new ArrayList<>();
        String api_path = server_url + GET_COINS_LIST;
        try {
            String all_coins_data_json = ExchangeWebClient.httpsGet(api_path, "");
            JSONArray all_coins_data_json_array = new JSONArray(all_coins_data_json);
            double btc_last_price = 0;
            for (int i = 0; i < all_coins_data_json_array.length(); i++) {
                JSONObject obj = all_coins_data_json_array.getJSONObject(i);
                String symbol = obj.getString("symbol"); //"BTCUSDT"

                double last_price = obj.getDouble("lastPrice");

                String base = "";
                String quote = "";
                boolean is_equal = false;
                // BTCUSDT is tested before the suffix rules so that its row also records the
                // conversion rate. A symbol ending in neither BTC nor USDT matches no rule and is
                // skipped.
                if (symbol.equals("BTCUSDT")) {
                    base = "BTC";
                    quote = "USDT";
                    is_equal = true;
                    // Rows read before BTCUSDT in the response see 0 here. The loop after this one
                    // rewrites every converted price with the final value.
                    btc_last_price = last_price;
                } else if (symbol.endsWith("BTC")) {
                    // The suffix is cut off to leave the base symbol, e.g. "ETHBTC" gives base
                    // "ETH". The BTC suffix is tested before USDT.
                    base = symbol.substring(0, symbol.length() - 3);
                    quote = "BTC";
                    is_equal = true;
                } else if (symbol.endsWith("USDT")) {
                    base = symbol.substring(0, symbol.length() - 4);
                    quote = "USDT";
                    is_equal = true;
                }

                if (is_equal) { //Если тикер подходит, то создаем его описание и добавляем в массив
                    double price_change_percent = obj.getDouble("priceChangePercent");
                    double price_change = obj.getDouble("priceChange");
                    double volume = obj.getDouble("volume");

                    CoinTable coin = new CoinTable();
                    coin.setSymbol(base);
                    coin.setPairSymbol(quote);
                    coin.setName(base);
                    if(quote.equals("BTC")){
                        // Example: a BTC-pair price of 0.05 with BTC at 60000 gives 3000 USD.
                        coin.setLastPriceUsd(last_price * btc_last_price);
                        coin.setLastPriceBtc(last_price);
                    }else{
                        coin.setLastPriceUsd(last_price);
                        coin.setLastPriceBtc(last_price / btc_last_price);
                    }
                    coin.setLastUpdateDate(TimeUtils.getCurrentDateTimeUTC().toString("yyyy-MM-dd HH:mm:ss"));
                    coin.setVolume24h(volume);
                    // No quote-volume value is read from this response, so it is stored as 0.
                    coin.setVolume24hValue(0);
                    coin.setPercentChange24h(price_change_percent);
                    // priceChange is stored as the response gives it, without conversion to BTC.
                    coin.setChangePrice24hBTC(price_change);
                    // The table name joins base, quote and exchange, e.g. "ETH_BTC_Binance".
                    coin.setTableName(coin.getSymbol() + "_" + coin.getPairSymbol() + "_" + exchange_name);
                    updated_coins_list.add(coin);
                }
            }

            // Recompute the converted prices once the BTC price is known: USD for BTC pairs, BTC for USDT pairs
            for(int i = 0; i < updated_coins_list.size(); i++){
                // These are the same conversions as in the first pass but use the final
                // btc_last_price, e.g. a USDT row at 3000 with BTC at 60000 gets 0.05 BTC.
                if(updated_coins_list.get(i).getPairSymbol().equals("BTC"))
                    updated_coins_list.get(i).setLastPriceUsd(updated_coins_list.get(i).getLastPriceBtc() * btc_last_price);
                else
                    updated_coins_list.get(i).setLastPriceBtc(updated_coins_list.get(i).getLastPriceUsd() / btc_last_price);
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "----------> IOException: e = " + e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "----------> JSONException: e = " + e.getMessage());
            // Rows built before the malformed element are discarded.
            updated_coins_list.clear();
        }

        // An IOException or JSONException ends parsing early and an empty list is returned, so
        // a half-read response is not taken for the whole market.
        return updated_coins_list;
    }

}
