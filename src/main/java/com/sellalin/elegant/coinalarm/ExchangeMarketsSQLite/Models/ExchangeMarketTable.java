/*
 * Maps one row of the ExchangeMarkets table, which gives an exchange's display name, the name of
 * its own table, a site URL, a checked flag and its last update time. The Cursor constructor reads
 * the row by position and parses the stored update text into a DateTime. getIsTimeUpdate compares
 * that time with the current UTC time through TimeUtils and with the update interval from
 * SettingsModel, which tells the caller whether the market's data is due for a refresh.
 */
package com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models;

import android.database.Cursor;
import android.util.Log;

import com.sellalin.elegant.coinalarm.Settings.SettingsModel;
import com.sellalin.elegant.coinalarm.Utils.TimeUtils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ExchangeMarketTable
{
    public static final String TABLE_NAME = "ExchangeMarkets";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_TABLE_NAME = "table_name";
    public static final String COLUMN_UPDATE_DATE = "update_date";
    public static final String COLUMN_SITE_URL = "site_url";
    public static final String COLUMN_IS_CHECKED = "is_checked";


    private static final String TAG = "ExchangeMarketTable";
    private int id; // index primary key
    private String name;
    private DateTime update_date; // last update date
    private String table_name; // name  table
    private String site_url; // site url
    private boolean is_checked; // flag for checked or invisible exchange market

    public ExchangeMarketTable() {

    }

    /**
     * Columns are read by position 0 to 5, so the query must return id, name, table name, update
     * date, site URL and checked flag in that order.
     */
    public ExchangeMarketTable(Cursor cursor)
    {
        this.setId(cursor.getInt(0));
        this.setName(cursor.getString(1));
        this.setTableName(cursor.getString(2));
        this.setUpdateDateUTC(cursor.getString(3));
        this.setSiteUrl(cursor.getString(4));
        // The flag is stored as text: Boolean.parseBoolean yields true only for "true" in any
        // letter case, so any other value, null included, gives false.
        this.setIsChecked(Boolean.parseBoolean(cursor.getString(5)));

    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTableName(String name) {
        this.table_name = name;
    }

    public void setUpdateDateUTC(String utcDateString)
    {
        DateTimeFormatter utcFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

        // Unlike the coin model, there is no null check here, and text that does not match the
        // space-separated pattern makes Joda throw IllegalArgumentException, which would also
        // abort the Cursor constructor.
        this.update_date = utcFormatter.parseDateTime(utcDateString);
    }

    public void setSiteUrl(String site_url) {
        this.site_url = site_url;
    }

    public void setIsChecked(boolean is_checked) {
        this.is_checked = is_checked;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTableName() {
        return table_name;
    }

    public DateTime getUpdateDateUTC() {
        return update_date;
    }

    /**
     * Adds the offset from TimeUtils to the stored time; the update date must already be set,
     * because it is dereferenced without a check.
     */
    public DateTime getUpdateDateLocal()
    {
        return update_date.plus(TimeUtils.getTimeZoneOffset());
    }

    public String getSiteUrl() {
        return site_url;
    }

    public boolean getIsChecked() {
        return is_checked;
    }

    /**
     * Asks TimeUtils for the minutes between now in UTC and the stored update time, logs both
     * times, and compares the result with the configured interval.
     */
    public boolean getIsTimeUpdate()
    {
        DateTime curr_dateTimeUTC = TimeUtils.getCurrentDateTimeUTC();
        long diff_minutes = TimeUtils.getTimeDiffMinutes(curr_dateTimeUTC, this.getUpdateDateUTC());

        Log.d(TAG,"--------> getIsTimeUpdate: '" + this.getName() + "' diff_minutes = " + diff_minutes + " | curr_date: " + curr_dateTimeUTC + " | update_date: " + this.getUpdateDateUTC());

        // Inclusive check: with an interval of 15, a difference of 20 or 15 returns true and a
        // difference of 10 returns false.
        return (diff_minutes >= SettingsModel.getUpdateIntervalMin());
    }
}
