/*
 * Holds one chart sample for a coin: its USD and BTC prices and the UTC time they were recorded.
 * The Cursor constructor reads columns by position, in the order id, USD price, BTC price and date
 * text. Date text is parsed as ISO 8601 first, then as "yyyy-MM-dd HH:mm:ss". getUpdateDateLocal
 * shifts the stored UTC time into local time.
 */
package com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models;

import android.database.Cursor;

import com.sellalin.elegant.coinalarm.Utils.TimeUtils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class CoinChartTable {
    private int id;
    private DateTime update_date;
    private double price_usd;
    private double price_btc;

    public static final String COLUMN_UPDATE_DATE = "update_date";
    public static final String COLUMN_PRICE_USD = "price_usd";
    public static final String COLUMN_PRICE_BTC = "price_btc";

    /**
     * The query must return exactly this column order; the column-name constants are not used for
     * reading.
     */
    public CoinChartTable(Cursor cursor) {
        setId(cursor.getInt(0));
        setPriceUsd(cursor.getDouble(1));
        setPriceBtc(cursor.getDouble(2));
        setUpdateDateUTC(cursor.getString(3));
    }

    public CoinChartTable(){
    }

    public void setId(int _id){
        id = _id;
    }

    public void setPriceUsd(double price){
        price_usd = price;
    }

    public void setPriceBtc(double price) {
        price_btc = price;
    }

    /**
     * Null or the literal text "null" leaves update_date unchanged, which is null on a new
     * instance. Text that fits neither format makes the fallback parse throw
     * IllegalArgumentException to the caller.
     */
    public void setUpdateDateUTC(String date) {
        if (date != null && !date.equals("null")) {
            try {
                // ISO 8601 first
                DateTimeFormatter format = ISODateTimeFormat.dateTimeParser();
                update_date = format.parseDateTime(date);
            } catch (IllegalArgumentException e) {
                // fall back to "yyyy-MM-dd HH:mm:ss"
                DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                update_date = format.parseDateTime(date);
            }
        }
    }

    public void setUpdateDateUTC(DateTime date){
        update_date = date;
    }

    public int getId() { return id; }

    public double getPriceUsd(){
        return price_usd;
    }

    public double getPriceBtc(){
        return price_btc;
    }

    public DateTime getUpdateDateUTC() {
        return update_date;
    }

    /**
     * Requires update_date to be set; when the stored date was null or "null" this dereferences
     * null and throws.
     */
    public DateTime getUpdateDateLocal(){
        return update_date.plus(TimeUtils.getTimeZoneOffset());
    }
}
