/*
 * Maps rows of the SQLite table "Alarms" to and from AlarmTable objects through a SQLiteDatabase
 * that setDatabase can swap. Most methods return a neutral value (-1, null, false or an empty
 * list) when no database is set; the two count queries use the database without that check.
 * updateAlertsFromServer replaces the whole table with the alerts from the server: it deletes
 * every row, then inserts one row per DTO.
 */
package com.sellalin.elegant.coinalarm.AlarmsData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.AlarmTable;
import com.sellalin.elegant.coinalarm.api.models.AlertResponseDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AlarmsDataProviderSQLite {
    /**
     * May be null; the insert, update, query and delete methods check it before each use.
     */
    private SQLiteDatabase db;

    public AlarmsDataProviderSQLite(SQLiteDatabase db_) {
        db = db_;
    }

    public void setDatabase(SQLiteDatabase db_) {
        db = db_;
    }

    /**
     * Writes the id explicitly, so the row's id comes from the AlarmTable. Returns what
     * SQLiteDatabase.insert returns, the new row ID or -1 on error, and also -1 when no database
     * is set.
     */
    public long insertAlarm(AlarmTable alarmTable) {
        if (db != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", alarmTable.getId());
            contentValues.put("title", alarmTable.getTitle());
            contentValues.put("coin_track_symbol", alarmTable.getCoinTrackSymbol());
            contentValues.put("pair_symbol", alarmTable.getPairSymbol());
            contentValues.put("task_interval_min", alarmTable.getTaskIntervalMin());
            // Boolean values are stored by SQLite as 1 or 0, and getCountActiveAlarms relies on
            // that.
            contentValues.put("is_track_high_price", alarmTable.getIsTrackHighPrice());
            contentValues.put("is_track_low_price", alarmTable.getIsTrackLowPrice());
            contentValues.put("is_track_percent", alarmTable.getIsTrackPercent());
            contentValues.put("is_alarm_active", alarmTable.getIsActive());
            contentValues.put("is_wake_alarm", alarmTable.getIsWakeAlarm());
            contentValues.put("limit_high_price", alarmTable.getHighPriceLimit());
            contentValues.put("limit_low_price", alarmTable.getLowPriceLimit());
            contentValues.put("high_limit_currency_symbol", alarmTable.getHighLimitCurrencySymbol());
            contentValues.put("low_limit_currency_symbol", alarmTable.getLowLimitCurrencySymbol());
            contentValues.put("exchange_name", alarmTable.getExchangeName());
            contentValues.put("percent_change_limit", alarmTable.getPercentChangeLimit());
            contentValues.put("percent_limit_sign", alarmTable.getPercentLimitSign());
            contentValues.put("percent_limit_period", alarmTable.getPercentLimitPeriod());

            return db.insert("Alarms", null, contentValues);
        }

        return -1;
    }

    /**
     * Writes every column except id, which only selects the row. Returns the number of rows
     * changed, so 0 means no row has this id and -1 means no database is set.
     */
    public int updateAlarmData(AlarmTable alarmTable) {
        if (db != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", alarmTable.getTitle());
            contentValues.put("coin_track_symbol", alarmTable.getCoinTrackSymbol());
            contentValues.put("pair_symbol", alarmTable.getPairSymbol());
            contentValues.put("task_interval_min", alarmTable.getTaskIntervalMin());
            contentValues.put("is_track_high_price", alarmTable.getIsTrackHighPrice());
            contentValues.put("is_track_low_price", alarmTable.getIsTrackLowPrice());
            contentValues.put("is_track_percent", alarmTable.getIsTrackPercent());
            contentValues.put("is_alarm_active", alarmTable.getIsActive());
            contentValues.put("is_wake_alarm", alarmTable.getIsWakeAlarm());
            contentValues.put("limit_high_price", alarmTable.getHighPriceLimit());
            contentValues.put("limit_low_price", alarmTable.getLowPriceLimit());
            contentValues.put("high_limit_currency_symbol", alarmTable.getHighLimitCurrencySymbol());
            contentValues.put("low_limit_currency_symbol", alarmTable.getLowLimitCurrencySymbol());
            contentValues.put("exchange_name", alarmTable.getExchangeName());
            contentValues.put("percent_change_limit", alarmTable.getPercentChangeLimit());
            contentValues.put("percent_limit_sign", alarmTable.getPercentLimitSign());
            contentValues.put("percent_limit_period", alarmTable.getPercentLimitPeriod());

            // The id is bound through whereArgs rather than written into the clause.
            String whereClause = "id = ?";
            String[] whereArgs = {String.valueOf(alarmTable.getId())};

            return db.update("Alarms", contentValues, whereClause, whereArgs);
        }

        return -1;
    }

    public List<AlarmTable> getAllAlarms() {
        List<AlarmTable> alarms = new ArrayList<>();
        if (db != null) {
            // Without a selection this reads every row, and each row becomes one AlarmTable.
            Cursor cursor = db.query("Alarms", new String[] {"id", "title",
                            "coin_track_symbol", "task_interval_min", "is_track_high_price",
                            "is_track_low_price",  "is_track_percent", "is_alarm_active",
                            "is_wake_alarm", "limit_high_price", "limit_low_price",
                            "high_limit_currency_symbol", "low_limit_currency_symbol",
                            "exchange_name", "percent_change_limit",
                            "percent_limit_sign", "percent_limit_period",
                            "pair_symbol"}, null, null, null, null, null);

            // The cursor starts before the first row, so an empty table leaves the list empty.
            while (cursor.moveToNext()) {
                alarms.add(new AlarmTable(cursor));
            }

            cursor.close();
        }

        return alarms;
    }

    public AlarmTable getAlarm(int id) {
        if (db != null) {
            String[] projection = {"id", "title", "coin_track_symbol",
                    "task_interval_min", "is_track_high_price", "is_track_low_price",
                    "is_track_percent", "is_alarm_active", "is_wake_alarm",
                    "limit_high_price", "limit_low_price",  "high_limit_currency_symbol",
                    "low_limit_currency_symbol", "exchange_name",
                    "percent_change_limit", "percent_limit_sign",
                    "percent_limit_period", "pair_symbol"};

            AlarmTable alarm = null;

            String selectionClause = "id = ?";

            String[] selectionArgs = { String.valueOf(id) };

            Cursor cursor = db.query("Alarms", projection, selectionClause, selectionArgs, null, null, null);

            // Only the first matching row is used; null is returned when no row has this id.
            while (cursor.moveToNext()) {
                alarm = new AlarmTable(cursor);
                break;
            }

            cursor.close();

            return alarm;
        }

        return null;
    }

    public int getCountAlarms() {
        int count = 0;

        // COUNT(*) yields exactly one row, so the count is read from column 0 of that row.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM Alarms", null);
        if (c.moveToNext()) {
            count = c.getInt(0);
        }

        c.close();

        return count;
    }

    public int getCountActiveAlarms() {
        int count = 0;

        // An alarm counts as active when the stored value equals 1, the form in which true is
        // written.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM Alarms WHERE is_alarm_active = 1", null);
        if (c.moveToNext()) {
            count = c.getInt(0);
        }

        c.close();

        return count;
    }

    public boolean deleteAlarm(int alarmId) {
        if (db != null) {
            String deleteClause = "id = ?";
            String[] deleteArgs = {String.valueOf(alarmId)};
            int deletedRows = db.delete("Alarms", deleteClause, deleteArgs);

            // Returns false both when no row matched the id and when no database is set.
            return deletedRows > 0;
        }

        return false;
    }

    public void deleteAllAlarms() {
        List<AlarmTable> alarms = getAllAlarms();

        // Issues one delete per row returned by getAllAlarms.
        for (AlarmTable alarmTable : alarms)
            deleteAlarm(alarmTable.getId());
    }

    public void updateAlertsFromServer(Set<AlertResponseDto> alertResponseDtos) {

        // clear before insert
        List<AlarmTable> alarms = getAllAlarms();
        // Clearing first means any local alarm missing from the server set disappears, and an
        // empty set leaves the table empty.
        for (AlarmTable alarmTable : alarms)
            deleteAlarm(alarmTable.getId());

        // insert new data from server
        for (AlertResponseDto alertResponseDto : alertResponseDtos) {
            AlarmTable alarmTable = new AlarmTable(alertResponseDto);
            Log.d("AlarmsDataProvider", "----------> insert: " + alarmTable.getId()
                    + " | alarmTable.getHighPriceLimit() = " + alarmTable.getHighPriceLimit()
                    + " | alertResponseDto.getLimitHighPrice() = " + alertResponseDto.getLimitHighPrice()
                    + " | symbol = " + alertResponseDto.getCoinSymbol()
                    + " | pairSymbol = " + alertResponseDto.getPairSymbol());
            // The insert result is ignored, so a failed row does not stop the remaining inserts.
            insertAlarm(alarmTable);
        }
    }
}
