/*
 * Maps one row of RatesTable, which holds the price of a base symbol against a rates symbol
 * together with two update times, the local one and the one from the server. The Cursor
 * constructor reads six columns by position and sends both date strings through the same two-step
 * parse. That parse tries the ISO parser first and falls back to a plain date-and-time pattern.
 * Dates can also be set directly as DateTime values through the setUpdateDate overload.
 */
package com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models;

import android.database.Cursor;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class RatesTable
{
    public static final String TABLE_NAME = "RatesTable";
    public static final String COLUMN_BASE_SYMBOL = "base_symbol";
    public static final String COLUMN_RATES_SYMBOL = "rates_symbol";
    public static final String COLUMN_PRICE = "price_value";
    public static final String COLUMN_DATE = "update_date";
    public static final String COLUMN_DATE_SERVER = "update_date_server";

    private int id; // index primary key
    private String base_symbol; // 'BASE' symbol for 'RATES'
    private String rates_symbol; // 'RATES' symbol for 'BASE'
    private double price; // exchange price value between 'BASE' and 'RATES' symbols
    private DateTime update_date; // last update date
    private DateTime updated_date_server; // update date from server



    public RatesTable() {
    }

    /**
     * Expects id, base symbol, rates symbol, price, update date and server date at positions 0 to
     * 5 of the cursor row.
     */
    public RatesTable(Cursor cursor)
    {
        this.setId(cursor.getInt(0));
        this.setBaseSymbol(cursor.getString(1));
        this.setRatesSymbol(cursor.getString(2));
        this.setPrice(cursor.getDouble(3));
        this.setUpdateDate(cursor.getString(4));
        this.setUpdateDateFromServer(cursor.getString(5));
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBaseSymbol(String base_symbol) {
        this.base_symbol = base_symbol;
    }

    public void setRatesSymbol(String rates_symbol) {
        this.rates_symbol = rates_symbol;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Stores the DateTime as given, with no parsing, so a null argument clears the field.
     */
    public void setUpdateDate(DateTime update_date) {
        this.update_date = update_date;
    }

    /**
     * A null argument or the literal text "null" leaves update_date as it was; any other text goes
     * through the two parsers below.
     */
    public void setUpdateDate(String utcDateString)
    {
        if ( (utcDateString != null) && (!utcDateString.equals("null")) )
        {
            try {
                // The ISO parser needs a 'T' between the date and the time, so text with a space
                // in that place fails here and moves on to the fallback.
                DateTimeFormatter formatter = ISODateTimeFormat.dateTimeParser();
                this.update_date = formatter.parseDateTime(utcDateString);
            }catch (IllegalArgumentException e){

                // If the space-separated pattern also fails, its IllegalArgumentException is not
                // caught and reaches the caller, including the Cursor constructor.
                DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                this.update_date = formatter.parseDateTime(utcDateString);
            }
        }

    }

    /**
     * Follows the same null check and the same ISO-then-pattern order as setUpdateDate, but writes
     * the server date field instead.
     */
    public void setUpdateDateFromServer(String utcDateString)
    {
        if ( (utcDateString != null) && (!utcDateString.equals("null")) ) {

            try {
                DateTimeFormatter formatter = ISODateTimeFormat.dateTimeParser();
                this.updated_date_server = formatter.parseDateTime(utcDateString);
            }catch (IllegalArgumentException e){

                DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                this.updated_date_server = formatter.parseDateTime(utcDateString);
            }
        }

    }

    //-------------------------------------------------------------------------------------------------------------

    public int getId() {
        return id;
    }

    public String getBaseSymbol() {
        return base_symbol;
    }

    public String getRatesSymbol() {
        return rates_symbol;
    }

    public double getPrice() {
        return price;
    }

    public  DateTime getUpdateDate() {
        return update_date;
    }

    public DateTime getUpdateDateServer()
    {
        return updated_date_server;
    }
}
