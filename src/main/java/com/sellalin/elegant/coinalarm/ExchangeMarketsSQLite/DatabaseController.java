/*
 * Wraps one shared SQLite database: a registry table ExchangeMarkets, one coin table per exchange
 * named after it, per-coin chart tables of timestamped USD and BTC prices keyed by a unique
 * update_date, plus RatesTable, CoinIcons, AppConfigs and JwtResponse. The first instance built
 * with a Context opens the database into a static field, so every instance and the static getter
 * then share it. Exchange and chart table names come from callers and are spliced into SQL text,
 * while values go through bound arguments or ContentValues. Dates are stored as "yyyy-MM-dd
 * HH:mm:ss" text, so the string comparisons and orderings in the chart queries follow time order.
 */
package com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.AppConfigTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinChartTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinIconTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.ExchangeMarketTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.RatesTable;
import com.sellalin.elegant.coinalarm.Settings.SettingsModel;
import com.sellalin.elegant.coinalarm.Utils.TimeUtils;
import com.sellalin.elegant.coinalarm.api.models.exchanges.CoinPercentsDto;
import com.sellalin.elegant.coinalarm.api.models.exchanges.CoinPriceDto;
import com.sellalin.elegant.coinalarm.api.models.exchanges.CoinValuesResponseDto;
import com.sellalin.elegant.coinalarm.models.JwtResponseModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseController {
    private static final String TAG = "DatabaseController";
    /**
     * Shared by every instance and read by all methods. It stays null until some instance is built
     * with a non-null Context, so every other method needs it opened first.
     */
    private static volatile SQLiteDatabase db;
    /**
     * Created at most once, under the lock in the constructor, and kept from then on.
     */
    private static volatile DatabaseHelper dbHelper;
    /**
     * Substring matched against symbol by getMarketCoinsShortList only when its isFiltered
     * argument is true; the empty default matches every symbol because the pattern becomes "%%".
     */
    private static String search_filter = "";

    /**
     * The outer db==null test skips locking once the database is open, and the lock on
     * SQLiteDatabase.class guards helper creation. A null Context leaves db as it was, so a later
     * instance built with a Context still opens it.
     */
    public DatabaseController(Context context) {
        if (context!=null&&db==null) {
            synchronized (SQLiteDatabase.class) {
                if (dbHelper==null) {
                    dbHelper = new DatabaseHelper(context);
                }
                // Reassigned under the lock even when another thread opened it between the outer
                // check and the lock; the helper is the same single object either way.
                db = dbHelper.getWritableDatabase();
            }
        }
    }

    /**
     * Returns the shared handle, or null while no instance has yet been built with a Context.
     */
    public static SQLiteDatabase getDatabase() {
        return db;
    }

    /**
     * Static, so the filter applies to every instance.
     */
    public static void setSearchFilter(String search_filter) {
        DatabaseController.search_filter = search_filter;
    }

    /**
     * Seeds the registry with four exchanges and their site URLs, skipping any name already
     * present, and creates the coin table only for names it just inserted. Returns an empty string
     * when nothing failed, else one "[n]:err insert market " fragment per failed insert.
     */
    public String initExchangeMarkets() {
        Map<String, String> map = new HashMap<>();
        map.put("Kucoin", "https://www.kucoin.com/ucenter/signup?rcode=REFERRAL_CODE");
        map.put("Bitfinex", "https://www.bitfinex.com");
        map.put("Poloniex", "https://poloniex.com");
        map.put("Binance", "https://binance.com");
        String errorMsg = "";
        int index = 0;
        // HashMap iteration order is unspecified, and index only advances on a failure, so two
        // failures give "[0]" and "[1]" whichever names they were.
        for( String key : map.keySet() ){
            String site_url = map.get(key);
            // A market already registered keeps its row and its existing table untouched, so
            // repeated calls leave stored rows unchanged.
            if (!checkMarketExists(key)) {
                if(insertExchangeMarket(key, site_url, true) != -1){
                    createMarketCoinsTable(key);
                } else {
                    errorMsg += "[" + index +  "]:err insert market ";
                    index++;
                }
            }
        }
        return errorMsg;
    }
    /**
     * Writes each map entry to the row whose name equals its key; keys with no row update nothing
     * and are not inserted. The Boolean is stored as the text "true" or "false", which
     * getExchangesCheckedList turns back with Boolean.parseBoolean.
     */
    public void saveExchangesCheckList(HashMap<String, Boolean> exchangeCheckList) {
        for (Map.Entry<String, Boolean> entry : exchangeCheckList.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("is_checked", entry.getValue().toString());
            String whereClause = "name = ?";
            String[] whereArgs = { entry.getKey() };
            db.update(
                    "ExchangeMarkets",
                    values,
                    whereClause,
                    whereArgs);
        }
    }
    /**
     * Upserts a fetched coin list into the exchange's coin table inside one transaction and
     * returns a log of per-coin failures, empty when all succeeded. A coin counts as existing when
     * its pair symbol and symbol appear in a snapshot taken before the loop; existing rows are
     * updated by that pair, others inserted. Coins inserted during the loop are not added to the
     * snapshot, so a pair repeated within coinsList is inserted once per occurrence. On success
     * the exchange's update_date becomes the current UTC time.
     */
    public String saveExchangeCoinsList(String exchangeName, List<CoinTable> coinsList) {
        // Read before beginTransaction; the map is keyed by pair symbol, each holding the set of
        // coin symbols stored under it.
        Map<String, Set<String>> exchangeCoinsSymbols = getExchangeCoinsSymbolsWithPairs(exchangeName);
        db.beginTransaction();
        String errLog = "";
        try {
            String insertSQL = buildInsertSql(exchangeName);
            // Both statements are compiled once and rebound per coin; every placeholder is bound
            // on each pass, so no value from the previous coin survives.
            SQLiteStatement statement = db.compileStatement(insertSQL);

            String updateSQL = buildUpdateSql(exchangeName);
            SQLiteStatement statementUpdate = db.compileStatement(updateSQL);

            for (CoinTable coin : coinsList) {
                // Coins without a pair symbol are skipped with no errLog entry, since the pair is
                // part of the key the update matches on.
                if (coin == null || coin.getPairSymbol() == null) continue;

                String coinSymbol = coin.getSymbol();
                String pairSymbol = coin.getPairSymbol();
                Set<String> existingCoins = exchangeCoinsSymbols.get(pairSymbol);

                // containsKey guards the get above, which returns null for an unknown pair.
                // Example: snapshot {USDT=[BTC, ETH]}; ETH-USDT updates, while ETH-BTC and
                // XRP-USDT insert.
                boolean shouldUpdate = exchangeCoinsSymbols.containsKey(pairSymbol)
                        && existingCoins.contains(coinSymbol);

                if (shouldUpdate) {
                    bindUpdateParameters(statementUpdate, coin, exchangeName);
                    long result = statementUpdate.executeUpdateDelete();
                    // Zero rows changed means no row matched that symbol and pair when the update
                    // ran; the coin is logged, not inserted.
                    if (result == 0) {
                        errLog += "Update failed for " + coinSymbol + "-" + pairSymbol + "; ";
                    }
                } else {
                    bindInsertParameters(statement, coin, exchangeName);
                    long result = statement.executeInsert();
                    // A -1 result is logged and the loop continues. An exception from
                    // executeInsert or executeUpdateDelete instead leaves the transaction
                    // unmarked, so endTransaction rolls back every coin of this call and
                    // updateExchangeDate is not reached.
                    if (result == -1) {
                        errLog += "Insert failed for " + coinSymbol + "-" + pairSymbol + "; ";
                    }
                }
            }
            // setTransactionSuccessful must run before endTransaction in the finally block for the
            // writes to be committed.
            statement.close();
            statementUpdate.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Runs after the transaction has ended, as its own write, and is skipped when the loop
        // threw.
        updateExchangeDate(exchangeName, TimeUtils.getCurrentDateTimeUTC().toString("yyyy-MM-dd HH:mm:ss"));
        return errLog;
    }

    /**
     * The table name is the exchange name. The sixteen columns here must stay in the order
     * bindInsertParameters binds them: index 11 is percent_change_7h and index 16 is pair_symbol.
     */
    private String buildInsertSql(String tableName) {
        return "INSERT INTO " + tableName +
                " (name, symbol, table_name, volume_24h, volume_24h_value, total_supply," +
                " available_supply, max_supply, percent_change_1h, percent_change_24h," +
                " percent_change_7h, last_update_date, last_price_usd, last_price_btc," +
                " change_price_24h_btc, pair_symbol) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Fifteen SET placeholders then two WHERE placeholders, seventeen in all, in the order
     * bindUpdateParameters binds them. name is not among the SET columns, so an update never
     * changes a stored coin name.
     */
    private String buildUpdateSql(String tableName) {
        return "UPDATE " + tableName + " SET " +
                "symbol=?, table_name=?, volume_24h=?, volume_24h_value=?, " +
                "total_supply=?, available_supply=?, max_supply=?, percent_change_1h=?, " +
                "percent_change_24h=?, percent_change_7h=?, last_update_date=?, " +
                "last_price_usd=?, last_price_btc=?, change_price_24h_btc=?, pair_symbol=? " +
                "WHERE symbol=? AND pair_symbol=?";
    }

    /**
     * Fills the sixteen insert placeholders. Empty and zero values are stored as NULL rather than
     * 0: a name that is null, empty or the text "null", and each volume, supply and percent field
     * equal to 0. exchangeName is not used.
     */
    private void bindInsertParameters(SQLiteStatement statement, CoinTable coin, String exchangeName) {
        if (coin.getName() != null && !coin.getName().equals("") && !coin.getName().equals("null")) {
            statement.bindString(1, coin.getName());
        } else {
            statement.bindNull(1);
        }
        // bindString rejects null, so symbol and table name must be non-null; pair symbol was
        // already checked by the caller.
        statement.bindString(2, coin.getSymbol());
        statement.bindString(3, coin.getTableName());
        // A genuine 0 is not told apart from an absent value here; percentChange1h of 0.0, for
        // example, is stored as NULL.
        if (coin.getVolume24h() != 0) {
            statement.bindDouble(4, coin.getVolume24h());
        } else statement.bindNull(4);

        if (coin.getVolume24hValue() != 0) {
            statement.bindDouble(5, coin.getVolume24hValue());
        } else statement.bindNull(5);

        if (coin.getTotalSupply() != 0) {
            statement.bindLong(6, coin.getTotalSupply());
        } else statement.bindNull(6);

        if (coin.getAvailableSupply() != 0) {
            statement.bindLong(7, coin.getAvailableSupply());
        } else statement.bindNull(7);

        if (coin.getMaxSupply() != 0) {
            statement.bindLong(8, coin.getMaxSupply());
        } else statement.bindNull(8);

        if (coin.getPercentChange1h() != 0) {
            statement.bindDouble(9, coin.getPercentChange1h());
        } else statement.bindNull(9);

        if (coin.getPercentChange24h() != 0) {
            statement.bindDouble(10, coin.getPercentChange24h());
        } else statement.bindNull(10);

        if (coin.getPercentChange7d() != 0) {
            statement.bindDouble(11, coin.getPercentChange7d());
        } else statement.bindNull(11);

        if (coin.getLastUpdateDate()!=null)
            statement.bindString(12, coin.getLastUpdateDate().toString("yyyy-MM-dd HH:mm:ss"));
        else statement.bindNull(12);

        // Prices are bound as given even when 0, unlike the fields above.
        statement.bindDouble(13, coin.getLastPriceUsd());
        statement.bindDouble(14, coin.getLastPriceBtc());
        // Negative values become NULL while 0 is kept, the reverse of the zero rule above: -0.5
        // stores NULL, 0.0 stores 0.0.
        if (coin.getChangePrice24hBTC() >= 0) {
            statement.bindDouble(15, coin.getChangePrice24hBTC());
        } else statement.bindNull(15);
        statement.bindString(16, coin.getPairSymbol());
    }

    /**
     * Same NULL rules as bindInsertParameters, with every index one lower because name is not
     * updated; exchangeName is not used.
     */
    private void bindUpdateParameters(SQLiteStatement statement, CoinTable coin, String exchangeName) {
        statement.bindString(1, coin.getSymbol());
        statement.bindString(2, coin.getTableName());

        if (coin.getVolume24h() != 0) {
            statement.bindDouble(3, coin.getVolume24h());
        }else statement.bindNull(3);

        if (coin.getVolume24hValue() != 0) {
            statement.bindDouble(4, coin.getVolume24hValue());
        }else statement.bindNull(4);

        if (coin.getTotalSupply() != 0) {
            statement.bindLong(5, coin.getTotalSupply());
        }else statement.bindNull(5);

        if (coin.getAvailableSupply() != 0) {
            statement.bindLong(6, coin.getAvailableSupply());
        }else statement.bindNull(6);

        if (coin.getMaxSupply() != 0) {
            statement.bindLong(7, coin.getMaxSupply());
        }else statement.bindNull(7);

        if (coin.getPercentChange1h() != 0) {
            statement.bindDouble(8, coin.getPercentChange1h());
        }else statement.bindNull(8);

        if (coin.getPercentChange24h() != 0) {
            statement.bindDouble(9, coin.getPercentChange24h());
        }else statement.bindNull(9);

        if (coin.getPercentChange7d() != 0) {
            statement.bindDouble(10, coin.getPercentChange7d());
        }else statement.bindNull(10);

        if (coin.getLastUpdateDate()!=null)
            statement.bindString(11, coin.getLastUpdateDate().toString("yyyy-MM-dd HH:mm:ss"));
        else statement.bindNull(11);

        statement.bindDouble(12, coin.getLastPriceUsd());
        statement.bindDouble(13, coin.getLastPriceBtc());

        if (coin.getChangePrice24hBTC() >= 0) {
            statement.bindDouble(14, coin.getChangePrice24hBTC());
        }else statement.bindNull(14);

        // Index 15 sets pair_symbol to the value it is matched on, and indexes 16 and 17 are the
        // WHERE symbol and pair_symbol, so an update never moves a row to another pair.
        statement.bindString(15, coin.getPairSymbol());
        statement.bindString(16, coin.getSymbol());

        statement.bindString(17, coin.getPairSymbol());
    }

    /**
     * Groups every row of the exchange's coin table by pair_symbol. Example: rows (BTC, USDT),
     * (ETH, USDT), (ETH, BTC) give {USDT=[BTC, ETH], BTC=[ETH]}. Rows with a NULL pair_symbol fall
     * under the null key, which HashMap allows. The table must exist or the query throws.
     */
    public Map<String, Set<String>> getExchangeCoinsSymbolsWithPairs(String exchangeName) {
        Map<String, Set<String>> coinsMap = new HashMap<>();
        String[] columns = { "symbol", "pair_symbol" };
        Cursor cursor = db.query(exchangeName, columns, null, null, null, null, null);

        while (cursor.moveToNext()) {
            String symbol = cursor.getString(cursor.getColumnIndexOrThrow("symbol"));
            String pairSymbol = cursor.getString(cursor.getColumnIndexOrThrow("pair_symbol"));

            Set<String> symbols;
            if (coinsMap.containsKey(pairSymbol))
                symbols = coinsMap.get(pairSymbol);
            else {
                symbols = new HashSet<>();
                coinsMap.put(pairSymbol, symbols);
            }
            symbols.add(symbol);
        }
        cursor.close();
        return coinsMap;
    }

    /**
     * Parses a JSON object shaped {"status":"ok","data":{percent_change_1h, percent_change_24h,
     * percent_change_7d}} and writes the three values to every row of coinSymbol. Returns "" on
     * success, the "error" field when status is anything else, or the exception message when a key
     * is missing or not numeric, including a non-ok reply that lacks "error".
     */
    public String saveCoinPercentChange(String exchangeName, String coinSymbol, String strJson) {
        try {
            JSONObject mJsonObject = new JSONObject(strJson);
            if (mJsonObject.getString("status").equals("ok")) {
                JSONObject percentObject = mJsonObject.getJSONObject("data");
                double proc_l_hour = percentObject.getDouble("percent_change_1h");
                double proc_d_day = percentObject.getDouble("percent_change_24h");
                double proc_w_day = percentObject.getDouble("percent_change_7d");
                updateCoinPercentChange(exchangeName, coinSymbol, proc_l_hour, proc_d_day, proc_w_day);
            } else {
                return mJsonObject.getString("error");
            }
        } catch (JSONException err) {
            err.printStackTrace();
            return err.getMessage();
        }
        return "";
    }
    /**
     * Same write as the JSON overload but from a parsed DTO, and nothing is returned.
     */
    public void saveCoinPercentChange(String exchangeName, String coinSymbol, CoinPercentsDto coinPercentsDto) {
        Log.d(TAG, "----------> saveCoinPercentChange() "
                +"exchange_name = " + exchangeName
                +" | coin_symbol = " + coinSymbol);
        // Each value passes through float before widening back to double, so only about seven
        // significant digits survive: 1.23456789 is stored as roughly 1.2345679.
        updateCoinPercentChange(exchangeName, coinSymbol,
                coinPercentsDto.getPercentChange1h().floatValue(),
                coinPercentsDto.getPercentChange24h().floatValue(),
                coinPercentsDto.getPercentChange7d().floatValue());
    }
    /**
     * Reports whether the stored EUR rate counts as current. No EUR row gives false. With a row,
     * the result is false only when TimeUtils reports at least one day since update_date_server
     * and the clock two hours ahead of UTC is Monday 16:00 or later, or any day from Tuesday to
     * Sunday; every other case gives true.
     */
    public boolean checkRatesUpdated() {
        RatesTable eurTable = getRatesTable("EUR");
        if (eurTable!=null) {
            int ukrHourTimeDiff = 2;
            // Joda numbers days Monday=1 to Sunday=7, so the shifted time's weekday and hour
            // decide both branches below.
            DateTime cetTime = TimeUtils.getCurrentDateTimeUTC().plusHours(ukrHourTimeDiff);
            Log.d(TAG, "------------> checkRatesUpdated: "
                    +"CET time = "+cetTime.toString()
                    +" | ourOfDay = "+cetTime.getHourOfDay()
                    +" | dayOfWeek = "+cetTime.getDayOfWeek()
            );
            Log.d(TAG, "------------> eurTable.getUpdateDateServer() = "+eurTable.getUpdateDateServer());

            // Current time in the device's default zone, compared with the stored server date by
            // TimeUtils, while the weekday test uses the UTC-based shifted time.
            long nowMillis = Calendar.getInstance().getTimeInMillis();
            DateTime dateTimeNow = new DateTime(nowMillis);
            int updateDiffDays = TimeUtils.getTimeDiffDays(eurTable.getUpdateDateServer(), dateTimeNow);
            Log.d(TAG, "------------> updateDiffDays: "+updateDiffDays);
            // Example: server date two days old. Shifted time Monday 15:00 falls through to true;
            // Monday 17:00 hits the first branch and Tuesday 09:00 the second, both false. With a
            // difference of 0 days the result is true on any day.
            if (updateDiffDays>=1) {
                if (cetTime.getDayOfWeek()==DateTimeConstants.MONDAY&&cetTime.getHourOfDay()>=16){
                    Log.i(TAG, "-----> return false; #1");
                   return false;
                } else if (cetTime.getDayOfWeek()>DateTimeConstants.MONDAY){
                    Log.i(TAG, "-----> return false; #2");
                    return false;
                }
            }
            Log.i(TAG, "-----> return true; #4");
            return true;
        } else {
            return false;
        }
    }
    /**
     * Adds a registry row whose table_name equals its name, with a fixed initial update_date and
     * is_checked as the text "true" or "false". Returns the new row id, or -1 when
     * SQLiteDatabase.insert fails, which initExchangeMarkets checks before creating the coin
     * table.
     */
    public long insertExchangeMarket(String name, String siteUrl, boolean isChecked) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("table_name", name);
        values.put("update_date", "2019-01-01 00:00:00");
        values.put("site_url", siteUrl);
        values.put("is_checked", String.valueOf(isChecked));
        return db.insert("ExchangeMarkets", null, values);
    }
    /**
     * Stores one price point unless a row with exactly the same update_date text already exists.
     * Returns the new row id, the existing row's id for a duplicate, or -1 when the insert failed.
     * The table's UNIQUE update_date would reject the duplicate anyway; the lookup turns that case
     * into a returned id.
     */
    public long insertCoinChartData(String exchange_name, CoinPriceDto coinPriceDto) {
        long newRowId = 0;
        ContentValues values = new ContentValues();
        values.put("price_usd", coinPriceDto.getPriceUsd());
        values.put("price_btc", coinPriceDto.getPriceBtc());
        values.put("update_date", coinPriceDto.getUpdateDate());
        int lastRowId = getCoinChartDataIdByDate(exchange_name, coinPriceDto.getUpdateDate());
        if (lastRowId == -1) {// не позволяет записывать повторы данных
            // Inserting Row
            newRowId = db.insert(exchange_name, null, values);
        } else {
            newRowId = lastRowId;
        }
        return newRowId;
    }
    /**
     * Saves a batch of price points: dates already in the table are filtered out with a few IN
     * queries, and only the rest are inserted in one transaction. An empty or fully known list
     * writes nothing.
     */
    public void saveCoinChartData2(String exchange_name, CoinValuesResponseDto coinValuesDto) {
        List<CoinPriceDto> values = coinValuesDto.getValues();
        // Only dates already stored are removed; a date repeated within the incoming list passes,
        // and the UNIQUE update_date column rejects its second insert.
        List<CoinPriceDto> filteredValues = filterExistingRecords(exchange_name, values);
        if (filteredValues.isEmpty()) return;
        try {
            batchInsertCoinChartData(exchange_name, filteredValues);
        } catch (SQLiteConstraintException e) {
            Log.e(TAG, "---------> SQLiteConstraintException = "+e.getMessage());
        }
    }
    /**
     * Keeps the input order and drops each item whose update_date text matches a stored row
     * exactly, seconds included.
     */
    private List<CoinPriceDto> filterExistingRecords(String exchange_name, List<CoinPriceDto> allValues) {
        List<CoinPriceDto> newValues = new ArrayList<>();
        List<String> updateDates = new ArrayList<>();
        for (CoinPriceDto item : allValues)
            updateDates.add(item.getUpdateDate());
        Set<String> existingDates = getExistingDates(exchange_name, updateDates);
        Log.d(TAG, "----------> existingDates.size = "+existingDates.size());
        for (CoinPriceDto item : allValues) {
            if (!existingDates.contains(item.getUpdateDate()))
                newValues.add(item);
        }
        return newValues;
    }
    // Получение существующих дат пакетным запросом
    private Set<String> getExistingDates(String exchange_name, List<String> dates) {
        // Returns the subset of dates present in the table, querying at most 900 per statement so
        // each statement stays under SQLite's host parameter limit. Example: 2000 dates run three
        // queries with 900, 900 and 200 placeholders.
        Set<String> existingDates = new HashSet<>();
        if (dates.isEmpty()) return existingDates;
        int batchSize = 900; // Ограничение SQLite
        for (int i = 0; i < dates.size(); i += batchSize) {
            // subList is a view of dates, only read while this batch is turned into an argument
            // array.
            List<String> batch = dates.subList(i, Math.min(i + batchSize, dates.size()));
            String[] placeholdersArr = new String[batch.size()];
            Arrays.fill(placeholdersArr, "?");
            String placeholders = TextUtils.join(",", placeholdersArr);
            String sql = "SELECT update_date FROM " + exchange_name +
                    " WHERE update_date IN (" + placeholders + ")";
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, batch.toArray(new String[0]));
                while (cursor != null && cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex("update_date");
                    if (columnIndex >= 0) {
                        existingDates.add(cursor.getString(columnIndex));
                    }
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return existingDates;
    }
    // Пакетная вставка в одной транзакции
    private void batchInsertCoinChartData(String exchangeName, List<CoinPriceDto> data) {
        // Inserts every row in one transaction. SQLiteDatabase.insert reports a failed row, such
        // as a duplicate update_date, by returning -1 instead of throwing, so the other rows still
        // commit.
        db.beginTransaction();
        try {
            for (CoinPriceDto dto : data) {
                ContentValues values = new ContentValues();
                values.put("price_usd", dto.getPriceUsd());
                values.put("price_btc", dto.getPriceBtc());
                values.put("update_date", dto.getUpdateDate());
                db.insert(exchangeName, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    // Batch Insert с использованием SQL-компиляции
    private void batchInsertWithStatement(String exchangeName, List<CoinPriceDto> data)
            throws SQLiteConstraintException {
        // Same insert as batchInsertCoinChartData through one compiled statement. Here
        // executeInsert throws on a failed row, such as a duplicate update_date; the transaction
        // is then never marked successful, so endTransaction rolls back every row of the batch and
        // the exception reaches the caller.
        String sql = "INSERT INTO " + exchangeName +
                " (price_usd, price_btc, update_date) VALUES (?, ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        try {
            for (CoinPriceDto dto : data) {
                // Clears the previous row's values before binding; bindString requires a non-null
                // update date.
                statement.clearBindings();
                statement.bindDouble(1, dto.getPriceUsd());
                statement.bindDouble(2, dto.getPriceBtc());
                statement.bindString(3, dto.getUpdateDate());
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            statement.close();
            db.endTransaction();
        }
    }
    /**
     * Prices are stored as JSON text, and the REAL column affinity converts numeric text to
     * numbers. Returns -1 without inserting when the JSON lacks a price or the date.
     */
    public long insertCoinChartData(String exchange_name, JSONObject coinChartObject) {
        long newRowId = 0;
        int lastRowId;
        ContentValues values = new ContentValues();
        try {
            values.put("price_usd", coinChartObject.getString("price_usd"));
            values.put("price_btc", coinChartObject.getString("price_btc"));
            values.put("update_date", coinChartObject.getString("update_date"));
            lastRowId = getCoinChartDataIdByDate(exchange_name, coinChartObject.getString("update_date"));
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        // Same dedupe as the DTO overload: an existing row with that exact update_date text
        // returns its id and nothing is written.
        if (lastRowId == -1) {
            // Inserting Row
            newRowId = db.insert(exchange_name, null, values);
        } else {
            newRowId = lastRowId;
        }
        return newRowId;
    }
    /**
     * Inserts without the duplicate lookup the other overloads make, so a repeated update_date is
     * rejected by the UNIQUE column and the call returns -1. The date text is formatted from
     * getUpdateDateUTC.
     */
    public long insertCoinChartData(String exchange_name, CoinChartTable coinChart) {
        ContentValues values = new ContentValues();
        values.put("price_usd", coinChart.getPriceUsd());
        values.put("price_btc", coinChart.getPriceBtc());
        values.put("update_date", coinChart.getUpdateDateUTC().toString("yyyy-MM-dd HH:mm:ss"));
        // Inserting Row
        return db.insert(exchange_name, null, values);
    }
    /**
     * Inserts name, symbol, pair and table name for each coin, leaving other columns NULL. Returns
     * 1 when every insert succeeded and -1 when any failed; rows already inserted stay because
     * there is no transaction. An empty list returns 1, since 0 equals a size of 0.
     */
    public long insertMarketCoinsNames(String exchange_name, List<CoinTable> coinsList) {
        Log.d(TAG,"------------> insertMarketCoinsNames()");
        long res = 0;
        for (CoinTable coin : coinsList) {
            ContentValues values = new ContentValues();
            values.put("name", coin.getName());
            values.put("symbol", coin.getSymbol());
            values.put("pair_symbol", coin.getPairSymbol());
            values.put("table_name", coin.getTableName());
            if (db.insert(exchange_name, null, values)!=-1) ++res;
        }
        if (res==coinsList.size())
            return 1;
        else
            return -1;
    }
    /**
     * Writes update_date as a day only and update_date_server with time, matching what updateRates
     * writes. The long row id is turned into an int via its text, so a failure still returns -1.
     */
    public int insertRates(RatesTable ratesTable) {
        ContentValues values = new ContentValues();
        values.put("base_symbol", ratesTable.getBaseSymbol());
        values.put("rates_symbol", ratesTable.getRatesSymbol());
        values.put("price_value", ratesTable.getPrice());
        values.put("update_date", ratesTable.getUpdateDate().toString("yyyy-MM-dd"));
        values.put("update_date_server", ratesTable.getUpdateDateServer().toString("yyyy-MM-dd HH:mm:ss"));
        return Integer.parseInt(String.valueOf(db.insert("RatesTable", null, values)));
    } // insertRates()
    /**
     * Returns the new row id narrowed to int, -1 on failure; there is no check for an existing
     * symbol, which updateCoinIconVersion does first.
     */
    public int insertCoinIconVersion(CoinIconTable coinIcon) {
        ContentValues values = new ContentValues();
        values.put("symbol", coinIcon.getSymbol());
        values.put("version", coinIcon.getVersion());
        return (int) db.insert("CoinIcons", null, values);
    }
    /**
     * Like insertCoinIconVersion, for a name-value pair; updateAppConfig checks for an existing
     * name first.
     */
    public int insertAppConfig(AppConfigTable appConfig) {
        ContentValues values = new ContentValues();
        values.put("name", appConfig.getName());
        values.put("value", appConfig.getValue());
        return (int) db.insert("AppConfigs", null, values);
    }
    /**
     * Appends a token row inside a transaction. bindString rejects null, so all five model values
     * must be non-null. Rows are only added here; selectJwtToken reads the one with the highest
     * id.
     */
    public void insertJwtToken(JwtResponseModel jwtResponseModel) {
        String preparedSQL = "INSERT INTO JwtResponse(token, refresh_token," +
                " expire_date, refresh_expire_date, generated_login)" +
                " VALUES (?, ?, ?, ?, ?)";
        db.beginTransactionNonExclusive();
        SQLiteStatement statement = db.compileStatement(preparedSQL);
        statement.bindString(1, jwtResponseModel.getAccessToken());
        statement.bindString(2, jwtResponseModel.getRefreshToken());
        statement.bindString(3, jwtResponseModel.getExpireDate());
        statement.bindString(4, jwtResponseModel.getRefreshExpireDate());
        statement.bindString(5, jwtResponseModel.getGeneratedLogin());
        statement.execute();
        statement.clearBindings();
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    /**
     * Matches the row on tag and sets both name and table_name to the JSON name. Returns the
     * number of rows changed, 0 when the JSON lacks one of the four keys.
     */
    public int updateExchangeMarket(String tag, JSONObject exchangeObject) {
        ContentValues values = new ContentValues();
        try {
            values.put("name", exchangeObject.getString("name"));
            values.put("table_name", exchangeObject.getString("name"));
            values.put("update_date", exchangeObject.getString("update_date"));
            values.put("site_url", exchangeObject.getString("site_url"));
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
        String whereClause = "name = ?";
        String[] whereArgs = { tag };
        return db.update(
                "ExchangeMarkets",
                values,
                whereClause,
                whereArgs);
    }
    /**
     * Sets update_date on the registry row whose name matches and returns the number of rows
     * changed, 0 when the market is not registered.
     */
    public int updateExchangeDate(String marketName, String update_date) {
        ContentValues values = new ContentValues();
        values.put("update_date", update_date);
        String whereClause = "name = ?";
        String[] whereArgs = { marketName };
        return db.update(
                "ExchangeMarkets",
                values,
                whereClause,
                whereArgs);
    }
    /**
     * Matches on symbol alone, so every row of that symbol in the exchange table changes, across
     * all pair symbols.
     */
    public void updateCoinIsShowGraph(String marketName, String coinSymbol, int isShowGraph) {
        ContentValues values = new ContentValues();
        values.put("is_show_graph", isShowGraph);
        String whereClause = "symbol = ?";
        String[] whereArgs = { coinSymbol };
        db.update(marketName, values, whereClause, whereArgs
        );
    }
    /**
     * Same symbol-only match as updateCoinIsShowGraph: marking ETH favorite marks ETH-USDT and
     * ETH-BTC alike, and getMarketCoinsShortList then lists those rows first.
     */
    public void updateCoinIsFavorite(String marketName, String coinSymbol, int isFavorite) {
        ContentValues values = new ContentValues();
        values.put("is_favorite", isFavorite);
        String whereClause = "symbol = ?";
        String[] whereArgs = { coinSymbol };
        db.update(
                marketName,
                values,
                whereClause,
                whereArgs);
    }
    /**
     * Writes the weekly value into the percent_change_7h column, the name the coin table uses, for
     * every row of that symbol.
     */
    public void updateCoinPercentChange7d(String marketName, String coinSymbol, double proc_week) {
        ContentValues values = new ContentValues();
        values.put("percent_change_7h", proc_week);
        String whereClause = "symbol = ?";
        String[] whereArgs = { coinSymbol };
        db.update(
                marketName,
                values,
                whereClause,
                whereArgs);
    }
    /**
     * Symbol-only match; changes percent_change_1h for each pair row of the coin.
     */
    public void updateCoinPercentChange1h(String marketName, String coinSymbol, double proc_min_hour) {
        ContentValues values = new ContentValues();
        values.put("percent_change_1h", proc_min_hour);
        String whereClause = "symbol = ?";
        String[] whereArgs = { coinSymbol };
        db.update(
                marketName,
                values,
                whereClause,
                whereArgs);
    }
    /**
     * Writes all three percentages at once for every row of the symbol, whatever its pair; both
     * saveCoinPercentChange overloads end here.
     */
    public void updateCoinPercentChange(String marketName, String coinSymbol,
                                        double proc_1_hour, double proc_24_day, double proc_week) {
        ContentValues values = new ContentValues();
        values.put("percent_change_1h", proc_1_hour);
        values.put("percent_change_24h", proc_24_day);
        values.put("percent_change_7h", proc_week);
        String whereClause = "symbol = ?";
        String[] whereArgs = { coinSymbol };
        db.update(marketName, values, whereClause, whereArgs
        );
    }
    /**
     * Upserts by rates_symbol. The update changes the price and both dates but not base_symbol.
     * The return value differs by path: rows changed on update, the new row id or -1 on insert.
     */
    public int updateRates(RatesTable ratesTable) {
        if (getRatesTable(ratesTable.getRatesSymbol()) != null) {
            ContentValues values = new ContentValues();
            values.put("price_value", ratesTable.getPrice());
            values.put("update_date", ratesTable.getUpdateDate().toString("yyyy-MM-dd"));
            values.put("update_date_server", ratesTable.getUpdateDateServer().toString("yyyy-MM-dd HH:mm:ss"));

            Log.d("UpdateRates", "ratesTable.getUpdateDate().toString(\"yyyy-MM-dd\") = "+ratesTable.getUpdateDate().toString("yyyy-MM-dd"));
            Log.d("UpdateRates", "ratesTable.getUpdateDateServer().toString(\"yyyy-MM-dd\") = "+ratesTable.getUpdateDateServer().toString("yyyy-MM-dd"));

            String whereClause = "rates_symbol = ?";
            String[] whereArgs = { ratesTable.getRatesSymbol() };
            return db.update("RatesTable", values, whereClause, whereArgs);
        } else {
            return insertRates(ratesTable);
        }
    }
    /**
     * Upserts by symbol, with the same mixed return as updateRates: rows changed when the symbol
     * existed, else the new row id or -1.
     */
    public int updateCoinIconVersion(CoinIconTable coinIcon) {
        if (getCoinIconTable(coinIcon.getSymbol()) != null) {
            ContentValues values = new ContentValues();
            values.put("symbol", coinIcon.getSymbol());
            values.put("version", coinIcon.getVersion());
            String whereClause = "symbol = ?";
            String[] whereArgs = { coinIcon.getSymbol() };
            return db.update("CoinIcons", values, whereClause, whereArgs);
        } else {
            return insertCoinIconVersion(coinIcon);
        }
    }
    /**
     * Upserts by name, returning rows changed, or the new row id or -1 when the name was absent.
     */
    public int updateAppConfig(AppConfigTable appConfig) {
        if (getAppConfigTable(appConfig.getName()) != null) {
            ContentValues values = new ContentValues();
            values.put("name", appConfig.getName());
            values.put("value", appConfig.getValue());
            String whereClause = "name = ?";
            String[] whereArgs = { appConfig.getName() };
            return db.update("AppConfigs", values, whereClause, whereArgs);
        }else{
            return insertAppConfig(appConfig);
        }
    }
    /**
     * Updates the token row matched on generated_login and returns rows changed; 0 means no row
     * for that login, and nothing is inserted then.
     */
    public int updateJwtTokenModel(JwtResponseModel jwtResponseModel) {
        ContentValues values = new ContentValues();
        values.put("token", jwtResponseModel.getAccessToken());
        values.put("refresh_token", jwtResponseModel.getRefreshToken());
        values.put("expire_date", jwtResponseModel.getExpireDate());
        values.put("refresh_expire_date", jwtResponseModel.getRefreshExpireDate());
        String whereClause = "generated_login = ?";
        String[] whereArgs = { jwtResponseModel.getGeneratedLogin() };
        return db.update("JwtResponse", values, whereClause, whereArgs);
    }

    /**
     * Creates an exchange's coin table named after the market. is_show_graph and is_favorite start
     * NULL for coins saved by saveExchangeCoinsList, which does not set them. There is no unique
     * key on symbol and pair, which is why saveExchangeCoinsList checks its snapshot before
     * inserting. IF NOT EXISTS leaves an existing table and its rows as they are.
     */
    public void createMarketCoinsTable(String market_name) {
        String SqlText = "CREATE TABLE IF NOT EXISTS "+market_name
                +" (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, symbol TEXT, pair_symbol TEXT," +
                " table_name TEXT, volume_24h REAL, volume_24h_value REAL, total_supply INTEGER," +
                " available_supply INTEGER, max_supply INTEGER, percent_change_1h REAL," +
                " percent_change_24h REAL, percent_change_7h REAL, last_update_date TEXT," +
                " last_price_usd REAL, last_price_btc REAL,is_show_graph INTEGER," +
                "is_favorite INTEGER,change_price_24h_btc REAL)";
        db.execSQL(SqlText);
    }
    /**
     * Creates the price table for one coin. The UNIQUE update_date is what makes duplicate
     * timestamps fail, and the fixed-width date text written by the insert methods keeps text
     * order equal to time order.
     */
    public void createCoinChartTable(String coin_name) {
        String SqlText = "CREATE TABLE IF NOT EXISTS "+coin_name
                +" (id INTEGER PRIMARY KEY AUTOINCREMENT, price_usd REAL, price_btc REAL, update_date TEXT UNIQUE)";
        db.execSQL(SqlText);
    }

    /**
     * Lists every table name from sqlite_master, which also holds SQLite's own sqlite_sequence
     * table once any AUTOINCREMENT table has had rows.
     */
    public List<String> getTables() {
        List<String> tablesList = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (cursor.moveToNext()) {
            tablesList.add(cursor.getString(0));
        }
        cursor.close();
        return tablesList;
    }
    /**
     * True when a table with this exact name is recorded in sqlite_master.
     */
    public boolean checkTableExists(String table_name) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{ String.valueOf(table_name) });
        boolean isExists = cursor.moveToNext();
        cursor.close();
        return isExists;
    }
    /**
     * Counts registry rows; the aggregate always returns one row, so count is 0 only for an empty
     * table.
     */
    public int getCountExchangeMarkets() {
        int count = 0;
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM ExchangeMarkets", null);
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }
    /**
     * Returns every registry row in table order, each turned into a model by its Cursor
     * constructor from the six projected columns.
     */
    public List<ExchangeMarketTable> getExchangeMarkets() {
        List<ExchangeMarketTable> exchangeMarketList = new ArrayList<>();
        String[] projection = {
                "id",
                "name",
                "table_name",
                "update_date",
                "site_url",
                "is_checked"
        };
        Cursor cursor = db.query(
                "ExchangeMarkets",   // таблица
                projection,             // столбцы
                null,              // столбцы для условия WHERE
                null,          // значения для условия WHERE
                null,                   // Don't group the rows
                null,                   // Don't filter by row groups
                null               // порядок сортировки
        );
        while (cursor.moveToNext()) {
            exchangeMarketList.add(new ExchangeMarketTable(cursor));
        }
        cursor.close();
        return exchangeMarketList;
    }
    /**
     * Names only, in table order.
     */
    public List<String> getExchangeMarketsNames() {
        List<String> exchangeMarketList = new ArrayList<>();
        String[] projection = {
                "name"
        };
        Cursor cursor = db.query(
                "ExchangeMarkets",   // таблица
                projection,             // столбцы
                null,              // столбцы для условия WHERE
                null,          // значения для условия WHERE
                null,                   // Don't group the rows
                null,                   // Don't filter by row groups
                null               // порядок сортировки
        );
        while (cursor.moveToNext()) {
            exchangeMarketList.add(cursor.getString(0));
        }
        cursor.close();
        return exchangeMarketList;
    }
    /**
     * The name DESC ordering is lost because results go into a HashMap. Any is_checked text other
     * than "true" ignoring case reads as false, NULL included.
     */
    public HashMap<String,Boolean> getExchangesCheckedList() {
        HashMap<String, Boolean> exchangeCheckedMap = new HashMap<String, Boolean>();
        String[] projection = {
                "name",
                "is_checked"
        };
        Cursor cursor = db.query(
                "ExchangeMarkets",   // таблица
                projection,             // столбцы
                null,              // столбцы для условия WHERE
                null,          // значения для условия WHERE
                null,                   // Don't group the rows
                null,                   // Don't filter by row groups
                "name DESC"               // порядок сортировки
        );
        while (cursor.moveToNext()) {
            exchangeCheckedMap.put(cursor.getString(0), Boolean.parseBoolean(cursor.getString(1)));
        }
        cursor.close();
        return exchangeCheckedMap;
    }
    /**
     * Full rows of an exchange's coin table; the false flag is the one used with this full
     * projection, while getMarketCoinsShortList passes true with its nine columns.
     */
    public List<CoinTable> getMarketCoins(String exchangeName) {
        List<CoinTable> coinList = new ArrayList<>();
        String[] projection = {
                "id", "name", "symbol", "table_name", "volume_24h",
                "volume_24h_value", "total_supply", "available_supply", "max_supply",
                "percent_change_1h", "percent_change_24h", "percent_change_7h",
                "last_update_date", "last_price_usd", "last_price_btc",
                "is_show_graph","is_favorite","change_price_24h_btc",
                "pair_symbol"
        };
        Cursor cursor = db.query(
                exchangeName,   // таблица
                projection,             // столбцы
                null,              // столбцы для условия WHERE
                null,          // значения для условия WHERE
                null,                   // группы строк
                null,                   // фильтр по группам строк
                null               // порядок сортировки
        );
        while (cursor.moveToNext()) {
            coinList.add(new CoinTable(cursor,false));
        }
        cursor.close();
        return coinList;
    }
    // короткий список монет для списка в адаптере
    public List<CoinTable> getMarketCoinsShortList(String exchangeName, boolean isFiltered, String quoteTicker) {
        // Builds the list shown for one exchange and quote ticker: rows whose pair_symbol matches
        // quoteTicker, optionally narrowed by the static search filter, sorted by the static
        // SettingsModel choice, with favorites moved ahead of the rest. A null or empty exchange
        // name returns an empty list without querying.
        Log.d(TAG, "----------> getMarketCoinsShortList()"
                +" | for:"+exchangeName
                +" | search_filter: '"+search_filter
                +"' | pairSymbol = "+quoteTicker
                +" | is_filtered = "+isFiltered
        );
        List<CoinTable> coinList = new ArrayList<>();
        List<CoinTable> coinFavoritsList = new ArrayList<>();
        if (exchangeName!=null&&!exchangeName.isEmpty()) {
            String[] columns = {
                    "id", "name", "symbol", "percent_change_24h",
                    "last_update_date",
                    "last_price_usd", "last_price_btc", "is_favorite",
                    "pair_symbol"
            };
            String whereClause;
            String[] whereArgs;

            if (isFiltered) {
                // LIKE without wildcards acts as equality that ignores ASCII case, so "usdt" also
                // matches USDT rows; the filter matches anywhere in the symbol, so "TH" finds ETH.
                whereClause = "symbol LIKE ? AND pair_symbol LIKE ?";
                whereArgs = new String[]{"%" + search_filter + "%", quoteTicker};
            } else {
                whereClause = "pair_symbol LIKE ?";
                whereArgs = new String[]{quoteTicker};
            }

            String sortOrder = "";
            // isUpSort picks ASC, otherwise DESC; the direction applies to the column picked from
            // sort_by_code below.
            String sort_direction_asc = SettingsModel.isUpSort ? "ASC" : "DESC";
            switch (SettingsModel.sort_by_code) {
                case SettingsModel.SORT_BY_SYMBOL:
                    sortOrder = "symbol";
                    break;
                case SettingsModel.SORT_BY_PRICE_BTC:
                    sortOrder = "last_price_btc";
                    break;
                case SettingsModel.SORT_BY_PRICE_USD:
                    sortOrder = "last_price_usd";
                    break;
                case SettingsModel.SORT_BY_PERCENT:
                    sortOrder = "percent_change_24h";
                    break;
            }
            sortOrder = sortOrder + " " + sort_direction_asc;

            Cursor cursor = db.query(
                    exchangeName,
                    columns,
                    whereClause,
                    whereArgs,
                    null,
                    null,
                    sortOrder
            );

            while (cursor.moveToNext()) {
                CoinTable coin = new CoinTable(cursor, true);
                // Favorites are rows with is_favorite equal to 1; NULL or 0 goes to the main list.
                if (coin.getIsFavorite() == 1) coinFavoritsList.add(coin);
                else coinList.add(coin);
            }
            // addAll at index 0 keeps the query order inside each group: sorted A (favorite), B, C
            // (favorite) becomes A, C, B.
            cursor.close();
            // Добавляем избранные монеты в начало списка
            coinList.addAll(0, coinFavoritsList);
        }
        return coinList;
    }
    /**
     * Counts all rows of the named table; the table must exist.
     */
    public int countMarketCoins(String exchangeName) {
        int count = 0;
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM "+exchangeName, null);
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }
    /**
     * Counts chart rows in the half-open range from start inclusive to end exclusive, comparing
     * formatted text with stored update_date. Example: start at 00:00:00 and end at 00:00:00 the
     * next day counts one calendar day of rows.
     */
    public int countCoinChartValues(String exchangeName, DateTime dateTimeStart, DateTime dateTimeEnd) {
        int count = 0;
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM "+exchangeName
                +" WHERE update_date >= '"+dateTimeStart.toString("yyyy-MM-dd HH:mm:ss")+"'"
                +" AND update_date < '"+dateTimeEnd.toString("yyyy-MM-dd HH:mm:ss")+"'", null);
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }
    /**
     * First registry row with this exact name, or null.
     */
    public ExchangeMarketTable getMarketDetails(String name) {
        ExchangeMarketTable exchangeMarket = null;
        String[] projection = {
                "id",
                "name",
                "table_name",
                "update_date",
                "site_url",
                "is_checked"
        };
        String whereClause = "name = ?";
        String[] whereArgs = { name };
        Cursor cursor = db.query(
                "ExchangeMarkets",   // таблица
                projection,             // столбцы
                whereClause,              // столбцы для условия WHERE
                whereArgs,          // значения для условия WHERE
                null,                   // группы строк
                null,                   // фильтр по группам строк
                null               // порядок сортировки
        );
        if (cursor.moveToNext()) {
            exchangeMarket = new ExchangeMarketTable(cursor);
        }
        cursor.close();
        return exchangeMarket;
    }
    /**
     * True when at least one registry row has this exact name; initExchangeMarkets uses it to
     * avoid a second row per market.
     */
    public boolean checkMarketExists(String name) {
        boolean isExist = false;
        String[] projection = {
                "id"
        };
        String whereClause = "name = ?";
        String[] whereArgs = { name };
        Cursor cursor = db.query(
                "ExchangeMarkets",   // таблица
                projection,             // столбцы
                whereClause,              // столбцы для условия WHERE
                whereArgs,          // значения для условия WHERE
                null,                   // группы строк
                null,                   // фильтр по группам строк
                null               // порядок сортировки
        );
        if (cursor.moveToNext()) {
            isExist = true;
        }
        cursor.close();
        return isExist;
    }

    /**
     * First coin row matching symbol and pair, or null.
     */
    public CoinTable getCoinDetails(String exchange_name, String symbol, String currency) {
        CoinTable coin = null;
        String[] projection = {
                "id", "name", "symbol", "table_name", "volume_24h",
                "volume_24h_value", "total_supply", "available_supply", "max_supply",
                "percent_change_1h", "percent_change_24h", "percent_change_7h",
                "last_update_date", "last_price_usd", "last_price_btc",
                "is_show_graph","is_favorite","change_price_24h_btc", "pair_symbol"
        };
        // LIKE makes both matches ignore ASCII case, and a % or _ in either argument acts as a
        // wildcard.
        String whereClause = "symbol LIKE ?"+" AND pair_symbol LIKE ?";
        String[] whereArgs = { symbol, currency };

        Cursor cursor = db.query(
                exchange_name,   // таблица
                projection,             // столбцы
                whereClause,              // столбцы для условия WHERE
                whereArgs,          // значения для условия WHERE
                null,                   // группы строк
                null,                   // фильтр по группам строк
                null               // порядок сортировки
        );
        if (cursor.moveToNext()) {
            coin = new CoinTable(cursor,false);
        }
        cursor.close();
        return coin;
    }

    /**
     * All rows of a coin's chart table with no ORDER BY, so the order is whatever SQLite returns.
     */
    public List<CoinChartTable> getCoinChartData(String exchange_name) {
        List<CoinChartTable> coinList = new ArrayList<>();
        String[] projection = {
                "id", "price_usd", "price_btc", "update_date"
        };
        Cursor cursor = db.query(
                exchange_name,   // таблица
                projection,             // столбцы
                null,              // столбцы для условия WHERE
                null,          // значения для условия WHERE
                null,                   // группы строк
                null,                   // фильтр по группам строк
                null               // порядок сортировки
        );
        while (cursor.moveToNext()) {
            coinList.add(new CoinChartTable(cursor));
        }
        cursor.close();
        return coinList;
    }
    /**
     * Id of the row whose update_date text equals updateDate exactly, seconds included, or -1 when
     * none; the insert methods treat -1 as not yet stored.
     */
    public int getCoinChartDataIdByDate(String exchange_name, String updateDate) {
        int id = -1;
        String[] projection = {
                "id"
        };
        String whereClause = "update_date == ?";
        String[] whereArgs = { updateDate };
        Cursor cursor = db.query(
                exchange_name,   // таблица
                projection,             // столбцы
                whereClause,              // столбцы для условия WHERE
                whereArgs,          // значения для условия WHERE
                null,                   // группы строк
                null,                   // фильтр по группам строк
                null               // порядок сортировки
        );
        if (cursor.moveToNext()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * Returns chart points from dateFrom on, oldest first, thinned so consecutive kept points are
     * at least the period's interval apart, plus the table's newest point when it is later than
     * the last kept one. An empty range returns an empty list.
     */
    public List<CoinChartTable> getCoinChartData(String exchange_name, DateTime dateFrom, String typePeriod) {
        List<CoinChartTable> coinChartList = new ArrayList<>();
        List<CoinChartTable> filteredList = new ArrayList<>();
        String[] projection = {"id", "price_usd", "price_btc", "update_date"};
        // Text comparison with the full "yyyy-MM-dd HH:mm:ss" form works because stored dates use
        // the same fixed-width format.
        String whereClause = "update_date >= ?";
        String[] whereArgs = { dateFrom.toString("yyyy-MM-dd HH:mm:ss") };
        String sortOrder = "update_date ASC";
        Cursor cursor = db.query(
                exchange_name,
                projection,
                whereClause,
                whereArgs,
                null,
                null,
                sortOrder
        );
        while (cursor.moveToNext()) {
            coinChartList.add(new CoinChartTable(cursor));
        }
        cursor.close();
        // Фильтруем данные в зависимости от типа периода
        if (!coinChartList.isEmpty()) {
            // Сортируем по дате (на всякий случай, хотя запрос уже отсортировал)
            Collections.sort(coinChartList, (o1, o2) -> o1.getUpdateDateUTC().compareTo(o2.getUpdateDateUTC()));
            // Интервал в минутах для фильтрации
            int intervalMinutes = "30min".equals(typePeriod) ? 30 : ("1min".equals(typePeriod) ? 1 : 5);
            // typePeriod "30min" gives 30 minutes, "1min" gives 1, and any other value, null
            // included, gives 5. Example at 5: points 10:00, 10:02, 10:05, 10:09, 10:11 keep
            // 10:00, 10:05 and 10:11, since 10:09 is only 4 minutes after the last kept 10:05.
            DateTime lastDateTime = null;
            for (CoinChartTable coin : coinChartList) {
                if (lastDateTime == null) {
                    // Берем первую точку
                    filteredList.add(coin);
                    lastDateTime = coin.getUpdateDateUTC();
                } else {
                    // Проверяем, прошло ли достаточно времени
                    long diffMinutes = TimeUtils.getTimeDiffMinutes(coin.getUpdateDateUTC(), lastDateTime);
                    // Measured from the last kept point, not the previous row, so short steps add
                    // up until the interval is reached.
                    if (diffMinutes >= intervalMinutes) {
                        filteredList.add(coin);
                        lastDateTime = coin.getUpdateDateUTC();
                    }
                }
            }
            // Добавляем последнюю точку, если она свежее последней в фильтрованном списке
            CoinChartTable lastCoinChartItem = getLastCoinChartData(exchange_name);
            // Queries the newest row of the whole table, which can equal the last row read; it is
            // appended only when at least two points were kept and its time is strictly later than
            // the last kept one, so a final point dropped by thinning comes back.
            if (lastCoinChartItem!=null&&filteredList.size()>1) {
                Log.d(TAG, "----------> lastCoinChartItem.updateDate = "+lastCoinChartItem.getUpdateDateUTC());
                final DateTime lastDateTime_ = filteredList.get(filteredList.size() - 1).getUpdateDateUTC();
                if (lastDateTime_.getMillis() < lastCoinChartItem.getUpdateDateUTC().getMillis())
                    filteredList.add(lastCoinChartItem);
            }
        }
        return filteredList;
    }

    /**
     * The date is formatted to the minute and compared with the first 16 characters of the stored
     * update_date text, so a row stored with seconds matches its minute.
     */
    public CoinChartTable getCoinChartDataByDate(String exchange_name, DateTime date_time) {
        CoinChartTable coinChart = null;
        String[] projection = {
                "id", "price_usd", "price_btc", "update_date"
        };
        String whereClause = "substr(update_date, 1, 16) == ?";
        String[] whereArgs = { date_time.toString("yyyy-MM-dd HH:mm") };
        Cursor cursor = db.query(
                exchange_name,   // таблица
                projection,             // столбцы
                whereClause,              // столбцы для условия WHERE
                whereArgs,          // значения для условия WHERE
                null,                   // группы строк
                null,                   // фильтр по группам строк
                null               // порядок сортировки
        );
        if (cursor.moveToNext()) {
            coinChart = new CoinChartTable(cursor);
        }
        cursor.close();
        return coinChart;
    }

    /**
     * Newest row by update_date text, or null for an empty table; LIMIT rides in the orderBy
     * argument because query places it right after ORDER BY.
     */
    public CoinChartTable getLastCoinChartData(String exchange_name) {
        CoinChartTable coinChart = null;
        String[] projection = {
                "id", "price_usd", "price_btc", "update_date"
        };
        Cursor cursor = db.query(
                exchange_name,   // таблица
                projection,             // столбцы
                null,              // столбцы для условия WHERE
                null,          // значения для условия WHERE
                null,                   // группы строк
                null,                   // фильтр по группам строк
                "update_date DESC LIMIT 1"               // порядок сортировки
        );
        if (cursor.moveToNext()) {
            coinChart = new CoinChartTable(cursor);
        }
        cursor.close();
        return coinChart;
    }

    /**
     * Highest price since dateFrom: price_usd when currency is "BTC" or pairSymbol contains "USD",
     * otherwise price_btc. The aggregate query always returns one row.
     */
    public double getMaxCoinPrice(String exchange_name, DateTime dateFrom, String currency, String pairSymbol) {
        double maxPrice = 0;
        String[] projection = null;
        if (currency.equals("BTC")||pairSymbol.contains("USD"))
            projection = new String[] { "MAX(price_usd)" };
        else
            projection = new String[] { "MAX(price_btc)" };


        String whereClause = "update_date >= ?";
        // dateFrom is cut to the minute; since "HH:mm" text sorts before any "HH:mm:ss" of that
        // minute, rows from the start of that minute on are included, so 10:05 admits 10:05:00 and
        // 10:05:40.
        String[] whereArgs = { dateFrom.toString("yyyy-MM-dd HH:mm")};

        Cursor cursor = db.query(
                exchange_name,
                projection,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );
        if (cursor.moveToNext()) {
            maxPrice = cursor.getDouble(0);
        }
        cursor.close();
        return maxPrice;
    }
    /**
     * Lowest price since dateFrom, choosing the column and cutting the date to the minute exactly
     * as getMaxCoinPrice does.
     */
    public double getMinCoinPrice(String exchange_name, DateTime dateFrom,
                                  String currency, String pairSymbol) {
        double minPrice = 0;
        String[] dbFieldName = null;
        if (currency.equals("BTC")||pairSymbol.contains("USD"))
            dbFieldName = new String[] { "MIN(price_usd)" };
        else
            dbFieldName = new String[] { "MIN(price_btc)" };


        String whereClause = "update_date >= ?";
        String[] whereArgs = { dateFrom.toString("yyyy-MM-dd HH:mm")};

        Cursor cursor = db.query(
                exchange_name,
                dbFieldName,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );
        if (cursor.moveToNext()) {
            minPrice = cursor.getDouble(0);
        }
        cursor.close();
        return minPrice;
    }

    /**
     * Finds time ranges with no chart data, as [start, end] pairs of DateTime. The range starts at
     * dateFrom's day and ends at today's date, both shifted by TimeUtils.getTimeZoneOffset. With
     * no rows in that range the whole range is returned. Otherwise it returns a leading gap before
     * the first row, each gap over 30 minutes between neighbouring rows, and, only when no other
     * gap was found, the stretch from the last row to the end.
     */
    public List<List<DateTime>> getDateIntervalsForUpdate(String exchange_name, DateTime dateFrom) {
        DateTime dateFromDB = null;
        List<List<DateTime>> dateIntervalsList = new ArrayList<>();
        // Formatting to a day and parsing back gives midnight of dateFrom's date in the default
        // zone, which is then shifted back by the offset TimeUtils supplies.
        dateFromDB = new DateTime(dateFrom.toString("yyyy-MM-dd"));
        dateFromDB = dateFromDB.minus(TimeUtils.getTimeZoneOffset());
        final DateTime dateNowDB = new DateTime(TimeUtils.getCurrentDateTimeUTC().toString("yyyy-MM-dd"))
                .minus(TimeUtils.getTimeZoneOffset());
        // The count uses the half-open range up to dateNowDB, while the query below has no upper
        // bound, so rows later than dateNowDB are also walked.
        if (countCoinChartValues(exchange_name, dateFromDB, dateNowDB) > 0) {
            CoinChartTable coinTemp2 = null;
            String[] projection = {
                    "id", "price_usd", "price_btc", "update_date"
            };
            String whereClause = "update_date >= ?";
            String[] whereArgs = { dateFromDB.toString("yyyy-MM-dd HH:mm")};
            String sortOrder = "update_date ASC";

            Cursor cursor = db.query(
                    exchange_name,
                    projection,
                    whereClause,
                    whereArgs,
                    null,
                    null,
                    sortOrder
            );

            // The leading gap is measured from the caller's dateFrom, not from the day start, yet
            // the added interval starts at dateFromDB.
            if (cursor.moveToNext()) {
                coinTemp2 = new CoinChartTable(cursor);
                if (TimeUtils.getTimeDiffMinutes(coinTemp2.getUpdateDateUTC(), dateFrom)>30)
                    dateIntervalsList.add(Arrays.asList(dateFromDB, coinTemp2.getUpdateDateUTC()));
                // Steps back before the first row so the loop below starts again at row 0 and
                // compares it with row 1.
                cursor.moveToPrevious();
            }
            // Each pass reads row i, peeks at row i+1 and steps back, so every adjacent pair is
            // compared once. Example: rows at 10:00, 10:20 and 11:10 yield one interval, [10:20,
            // 11:10], for the 50-minute gap. At the last row the peek leaves the cursor after the
            // end, which ends the loop once the trailing gap is checked.
            while (cursor.moveToNext()) {
                CoinChartTable coinTemp = new CoinChartTable(cursor);
                if (cursor.moveToNext()) {
                    coinTemp2 = new CoinChartTable(cursor);
                    if (TimeUtils.getTimeDiffMinutes(coinTemp2.getUpdateDateUTC(),
                            coinTemp.getUpdateDateUTC())>30)
                        dateIntervalsList.add(Arrays.asList(coinTemp.getUpdateDateUTC(), coinTemp2.getUpdateDateUTC()));
                    cursor.moveToPrevious();
                }
                // isAfterLast is only true after the peek past the last row, so this runs once,
                // with coinTemp holding the last row.
                if (cursor.isAfterLast()) { //если дошли до конца и промежутков небыло
                    if (dateIntervalsList.size() == 0) {
                        // Example: last row at 08:00, dateNowDB at 09:00 and no earlier gaps gives
                        // [08:00, 09:00]; if any gap was already found, this tail is not added.
                        if (TimeUtils.getTimeDiffMinutes(dateNowDB, coinTemp.getUpdateDateUTC())>30) {
                            dateIntervalsList.add(Arrays.asList(coinTemp.getUpdateDateUTC(), dateNowDB));
                        }
                    }
                }
            }
            cursor.close();
        } else {
            dateIntervalsList.add(Arrays.asList(dateFromDB, dateNowDB)); // если нет даных в ДБ то качаем все
        }
        return dateIntervalsList;
    }

    /**
     * Percent change between the given point and the latest stored row at least an hour older,
     * rounded to two decimals. Uses USD prices when currency is "BTC", BTC prices otherwise.
     * Returns 0 when no such older row exists.
     */
    public double getCoinPercentChange1h(String exchange_name, String currency, CoinChartTable coinChart) {
        double percentChange = 0;
        CoinChartTable coinChartRemote = null;
        DateTime dateTimeRemote = coinChart.getUpdateDateUTC().minusHours(1);
        String[] projection = {
                "id", "price_usd", "price_btc", "update_date"
        };

        String whereClause = "update_date <= ?";
        // Cut to the minute, so the "<=" text comparison excludes every row inside that minute:
        // for a point at 11:05:30 the target is 10:05, a row at 10:05:10 is skipped and one at
        // 10:04:50 is taken.
        String[] whereArgs = { dateTimeRemote.toString("yyyy-MM-dd HH:mm") };
        String sortOrder = "update_date DESC LIMIT 1"; // одна запись - самая последняя с учетом условия

        Cursor cursor = db.query(
                exchange_name,   // таблица
                projection,             // столбцы
                whereClause,              // столбцы для условия WHERE
                whereArgs,          // значения для условия WHERE
                null,                   // группы строк
                null,                   // фильтр по группам строк
                sortOrder               // порядок сортировки
        );
        if (cursor.moveToNext()) {
            coinChartRemote = new CoinChartTable(cursor);
        }
        cursor.close();

        if (coinChartRemote!=null) {
            double curPrice = coinChart.getPriceBtc();
            double prePrice = coinChartRemote.getPriceBtc();

            if (currency.equals("BTC")) {
                curPrice = coinChart.getPriceUsd();
                prePrice = coinChartRemote.getPriceUsd();
            }
            // Example: current 110 against hour-old 100 gives 10.0; current 101.2345 gives 1.2345,
            // rounded half up to 1.23 below.
            percentChange = (curPrice - prePrice) * 100 / prePrice;
            // округляем долю изменения
            BigDecimal bd = new BigDecimal(percentChange);
            bd = bd.setScale(2, RoundingMode.HALF_UP);
            percentChange = bd.doubleValue();
        }
        return percentChange;
    }

    /**
     * First RatesTable row for this rates symbol, or null; updateRates and checkRatesUpdated treat
     * null as absent.
     */
    public RatesTable getRatesTable(String ratesSymbol) {
        RatesTable ratesTable = null;
        String[] projection = {
                "id",
                "base_symbol",
                "rates_symbol",
                "price_value",
                "update_date",
                "update_date_server"
        };
        String whereClause = "rates_symbol = ?";
        String[] whereArgs = { ratesSymbol };
        Cursor cursor = db.query(
                "RatesTable",   // таблица
                projection,             // столбцы
                whereClause,              // столбцы для условия WHERE
                whereArgs,          // значения для условия WHERE
                null,                   // группы строк
                null,                   // фильтр по группам строк
                null               // порядок сортировки
        );
        if (cursor.moveToNext()) {
            ratesTable = new RatesTable(cursor);
        }
        cursor.close();
        return ratesTable;
    }
    /**
     * First icon row for the symbol, or null; updateCoinIconVersion inserts on null.
     */
    public CoinIconTable getCoinIconTable(String symbol) {
        CoinIconTable coinIconTable = null;
        String[] projection = {
                "id",
                "symbol",
                "version"
        };
        String whereClause = "symbol = ?";
        String[] whereArgs = { symbol };
        Cursor cursor = db.query(
                "CoinIcons",   // таблица
                projection,             // столбцы
                whereClause,              // столбцы для условия WHERE
                whereArgs,          // значения для условия WHERE
                null,                   // группы строк
                null,                   // фильтр по группам строк
                null               // порядок сортировки
        );
        if (cursor.moveToNext()) {
            coinIconTable = new CoinIconTable(cursor);
        }
        cursor.close();
        return coinIconTable;
    }
    /**
     * First config row for the name, or null; updateAppConfig inserts on null.
     */
    public AppConfigTable getAppConfigTable(String name) {
        AppConfigTable appConfigTable = null;
        String[] projection = {
                "id",
                "name",
                "value"
        };
        String whereClause = "name = ?";
        String[] whereArgs = { name };
        Cursor cursor = db.query(
                "AppConfigs",   // таблица
                projection,             // столбцы
                whereClause,              // столбцы для условия WHERE
                whereArgs,          // значения для условия WHERE
                null,                   // группы строк
                null,                   // фильтр по группам строк
                null               // порядок сортировки
        );
        if (cursor.moveToNext()) {
            appConfigTable = new AppConfigTable(cursor);
        }
        cursor.close();
        return appConfigTable;
    }
    /**
     * Newest token row by id, or null when none is stored; the model reads its columns from the
     * SELECT * cursor.
     */
    public JwtResponseModel selectJwtToken() {
        JwtResponseModel jwtTokenModel = null;
        String sql = "SELECT * FROM JwtResponse ORDER BY id DESC LIMIT 1";
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToNext()) {
            jwtTokenModel = new JwtResponseModel(c);
        }
        c.close();
        return jwtTokenModel;
    }
    /**
     * Removes every token row, so selectJwtToken returns null until insertJwtToken runs again.
     */
    public void deleteJwtToken() {
        String clearSQL = "DELETE FROM JwtResponse";
        SQLiteStatement statement = db.compileStatement(clearSQL);
        statement.execute();
        statement.close();
    }
    /**
     * Empties an exchange's coin table but keeps the table; with AUTOINCREMENT, new rows get ids
     * after the highest ever used, not from 1.
     */
    public void deleteMarketCoins(String exchangeName) {
        String clearSQL = "DELETE FROM "+exchangeName;
        SQLiteStatement statement = db.compileStatement(clearSQL);
        statement.execute();
        statement.close();
    }
}
