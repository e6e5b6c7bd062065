/*
 * Holds one coin row from the local SQLite store: the public constants name its columns, and the
 * private fields hold the values read from a Cursor row or set through the setters. The Cursor
 * constructor fills the object in one of two ways, a full read by fixed position or a partial read
 * of a reduced column set, and leaves every field it does not read at its default. The getters
 * hand the stored values back unchanged, except that the update date is kept as a parsed Joda
 * DateTime rather than as the database text.
 */
package com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models;

import android.database.Cursor;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CoinTable
{

    public static final String COLUMN_NAME = "name"; // name of coins
    public static final String COLUMN_SYMBOL = "symbol";
    public static final String COLUMN_TABLE_NAME = "table_name";
    public static final String COLUMN_VOLUME_24H = "volume_24h";
    public static final String COLUMN_VOLUME_24H_VALUE = "volume_24h_value";
    public static final String COLUMN_TOTAL_SUPPLY = "total_supply";
    public static final String COLUMN_AVAILABLE_SUPPLY = "available_supply";
    public static final String COLUMN_MAX_SUPPLY = "max_supply";
    public static final String COLUMN_PERCENT_CHANGE_1H = "percent_change_1h";
    public static final String COLUMN_PERCENT_CHANGE_24H = "percent_change_24h";
    public static final String COLUMN_PERCENT_CHANGE_7D = "percent_change_7h";
    public static final String COLUMN_LAST_UPDATE_DATE = "last_update_date";
    public static final String COLUMN_LAST_PRICE_USD = "last_price_usd";
    public static final String COLUMN_LAST_PRICE_BTC = "last_price_btc";
    public static final String COLUMN_IS_SHOW_GRAPH = "is_show_graph";
    public static final String COLUMN_IS_FAVORITE = "is_favorite";
    public static final String COLUMN_CHANGE_PRICE_24H_BTC = "change_price_24h_btc"; // if change_price_24h_btc < 0 then data not init in current coin table
    public static final String COLUMN_PAIR_SYMBOL = "pair_symbol";

    private int id;
    private String name; // name of coins
    private String symbol;
    private String table_name;
    /**
     * Numeric fields start at zero, so a row loaded through the partial path reports 0 for
     * volumes, supplies and the 1h and 7d changes it never reads.
     */
    private double volume_24h = 0.0;
    private double volume_24h_value = 0.0;
    private long total_supply = 0;
    private long available_supply = 0;
    private long max_supply = 0;
    private double percent_change_1h = 0.0;
    private double percent_change_24h = 0.0;
    private double percent_change_7d = 0.0;
    /**
     * Stays null until setLastUpdateDate receives a string it can parse, so callers of
     * getLastUpdateDate must handle null.
     */
    private DateTime last_update_date;
    private double last_price_usd = 0.0;
    private double last_price_btc = 0.0;
    /**
     * Held as ints and copied straight from the database integer; a new object reports 1 for
     * show-graph and 0 for favorite until a setter or the full Cursor path overwrites them.
     */
    private int is_show_graph = 1;
    private int is_favorite = 0;
    /**
     * The partial Cursor path never sets this field, so any object built that way keeps -1.0 here.
     */
    private double change_price_24h_btc = -1.0;
    private String pairSymbol;

    public CoinTable()
    {

    }

    /**
     * The cursor must already sit on a row; the flag picks which column layout is expected, the
     * full one or the reduced one, and nothing checks the column count first.
     */
    public CoinTable(Cursor cursor, boolean isPartialInitialization)
    {
        if (!isPartialInitialization) {

            // Every column is taken by position 0 to 18, so the query must return the columns in
            // exactly this order; moving one column would put its value into another field.
            setId(cursor.getInt(0));
            setName(cursor.getString(1));
            setSymbol(cursor.getString(2));
            setTableName(cursor.getString(3));
            setVolume24h(cursor.getDouble(4));
            setVolume24hValue(cursor.getDouble(5));
            setTotalSupply(cursor.getLong(6));
            setAvailableSupply(cursor.getLong(7));
            setMaxSupply(cursor.getLong(8));
            setPercentChange1h(cursor.getDouble(9));
            setPercentChange24h(cursor.getDouble(10));
            setPercentChange7d(cursor.getDouble(11));
            setLastUpdateDate(cursor.getString(12));
            setLastPriceUsd(cursor.getDouble(13));
            setLastPriceBtc(cursor.getDouble(14));
            setIsShowGraph(cursor.getInt(15));
            setIsFavorite(cursor.getInt(16));
            setChangePrice24hBTC(cursor.getDouble(17));
            setPairSymbol(cursor.getString(18));

        } else { // partial initialization from a reduced set of columns

            // Only the id is looked up by the name "id"; name, symbol, 24h change, update date,
            // USD price, BTC price, favorite flag and pair symbol must still sit at positions 1 to
            // 8 of the reduced query.
            setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            setName(cursor.getString(1));
            setSymbol(cursor.getString(2));
            setPercentChange24h(cursor.getDouble(3));
            setLastUpdateDate(cursor.getString(4));
            setLastPriceUsd(cursor.getDouble(5));
            setLastPriceBtc(cursor.getDouble(6));
            setIsFavorite(cursor.getInt(7));
            setPairSymbol(cursor.getString(8));
        }
    }

    //----------------------------------------------------------------------------------------------

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTableName(String tableName) {
        this.table_name = tableName;
    }

    public void setVolume24h(double volume24h) {
        this.volume_24h = volume24h;
    }

    public void setVolume24hValue(double volume24hValue) {
        this.volume_24h_value = volume24hValue;
    }

    public void setTotalSupply(long totalSupply) {
        this.total_supply = totalSupply;
    }

    public void setAvailableSupply(long availableSupply) {
        this.available_supply = availableSupply;
    }

    public void setMaxSupply(long maxSupply) {
        this.max_supply = maxSupply;
    }

    public void setPercentChange1h(double percentChange1h) {
        this.percent_change_1h = percentChange1h;
    }

    public void setPercentChange24h(double percentChange24h) {
        this.percent_change_24h = percentChange24h;
    }

    public void setPercentChange7d(double percentChange7d) {
        this.percent_change_7d = percentChange7d;
    }

    /**
     * Turns the stored text into a DateTime; a null argument or the literal text "null" leaves the
     * field as it was, which is null for a freshly built object.
     */
    public void setLastUpdateDate(String utcDateString)
    {
        // A new formatter is built on every call; the pattern expects a date and a time joined by
        // a single space, with no zone or fraction part.
        DateTimeFormatter utcFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

        if ((utcDateString != null) && (!utcDateString.equals("null"))) {

            // Joda throws IllegalArgumentException for text that does not match the pattern, and
            // because neither pattern nor formatter sets a zone, the result carries the JVM
            // default time zone.
            this.last_update_date = utcFormatter.parseDateTime(utcDateString);
        }
    }

    public void setLastPriceUsd(double lastPriceUsd) {
        this.last_price_usd = lastPriceUsd;
    }

    public void setLastPriceBtc(double lastPriceBtc)
    {
        this.last_price_btc = lastPriceBtc;
    }

    public void setIsShowGraph(int isShowGraph) {
        this.is_show_graph = isShowGraph;
    }

    public void setIsFavorite(int isFavorite) {
        this.is_favorite = isFavorite;
    }


    public void setChangePrice24hBTC(double changePrice24hBTC) {
        this.change_price_24h_btc = changePrice24hBTC;
    }

    public void setPairSymbol(String pairSymbol) {
        this.pairSymbol = pairSymbol;
    }

    //----------------------------------------------------------------------------------------------

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTableName() {
        return table_name;
    }

    public double getVolume24h() {
        return volume_24h;
    }

    public double getVolume24hValue() {
        return volume_24h_value;
    }

    public long getTotalSupply() {
        return total_supply;
    }

    public long getAvailableSupply() {
        return available_supply;
    }

    public long getMaxSupply() {
        return max_supply;
    }

    public double getPercentChange1h() {
        return percent_change_1h;
    }

    public double getPercentChange24h() {
        return percent_change_24h;
    }

    public double getPercentChange7d() {
        return percent_change_7d;
    }

    public DateTime getLastUpdateDate() {
        return last_update_date;
    }

    public double getLastPriceUsd() {
        return last_price_usd;
    }

    public double getLastPriceBtc() {
        return last_price_btc;
    }

    public int getIsShowGraph() {
        return is_show_graph;
    }

    public int getIsFavorite() {
        return is_favorite;
    }

    public double getChangePrice24hBTC() {
        return change_price_24h_btc;
    }

    public String getPairSymbol() {
        return pairSymbol;
    }
}
