/*
 * Opens the app's SQLite database under one fixed file name and version and, when that file does
 * not exist yet, builds all of its fixed tables in one onCreate pass. Most table and column names
 * come from constants on the model classes, so renaming a constant there changes the schema
 * created here. CoinIcons and AppConfigs are the exceptions, written with literal names, and their
 * positional readers in CoinIconTable and AppConfigTable expect id, then the two data columns in
 * the order given.
 */
package com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.AlarmTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.ExchangeMarketTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.RatesTable;
import com.sellalin.elegant.coinalarm.models.JwtResponseModel;

/**
 * Creates the fixed tables of the app's database. Column order follows the Cursor constructors of
 * the models, which read by position. The per-market coin tables and the chart tables are created
 * by DatabaseController.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The database file name; a different value would make the helper open, and create, a separate
     * empty database.
     */
    private static final String DATABASE_NAME = "coinalarm.db";
    /**
     * Passed to SQLiteOpenHelper, which compares it with the version stored in an existing file; a
     * higher value makes it call onUpgrade there instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        // A null cursor factory makes queries return the platform's default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this once, when the database file is first created, so edits to these
     * statements only reach fresh installs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The exchange name is UNIQUE, so inserting a second row with the same name fails on the
        // constraint; the checked flag is stored as TEXT, not as an integer.
        db.execSQL("CREATE TABLE " + ExchangeMarketTable.TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ExchangeMarketTable.COLUMN_NAME + " TEXT UNIQUE, " + ExchangeMarketTable.COLUMN_TABLE_NAME + " TEXT, "
                + ExchangeMarketTable.COLUMN_UPDATE_DATE + " TEXT, " + ExchangeMarketTable.COLUMN_SITE_URL + " TEXT, "
                + ExchangeMarketTable.COLUMN_IS_CHECKED + " TEXT)");
        // Prices are REAL; both dates are kept as TEXT, one for the device's time and one for the
        // server's.
        db.execSQL("CREATE TABLE " + RatesTable.TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RatesTable.COLUMN_BASE_SYMBOL + " TEXT, " + RatesTable.COLUMN_RATES_SYMBOL + " TEXT, "
                + RatesTable.COLUMN_PRICE + " REAL, " + RatesTable.COLUMN_DATE + " TEXT, "
                + RatesTable.COLUMN_DATE_SERVER + " TEXT)");
        db.execSQL("CREATE TABLE CoinIcons (id INTEGER PRIMARY KEY AUTOINCREMENT, symbol TEXT, version INTEGER)");
        // Nothing in the schema makes name unique, so more than one row per config name can exist.
        db.execSQL("CREATE TABLE AppConfigs (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT)");
        // Tokens and both expiry dates are stored as TEXT.
        db.execSQL("CREATE TABLE " + JwtResponseModel.TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + JwtResponseModel.COLUMN_TOKEN + " TEXT, " + JwtResponseModel.COLUMN_REFRESH_TOKEN + " TEXT, "
                + JwtResponseModel.COLUMN_EXPIRE_DATE + " TEXT, " + JwtResponseModel.COLUMN_REFRESH_EXPIRE_DATE
                + " TEXT, " + JwtResponseModel.COLUMN_GENERATED_LOGIN + " TEXT)");
        // Unlike the other tables, id has no AUTOINCREMENT: an insert that gives an id keeps it,
        // and one that doesn't gets a rowid SQLite picks, which may reuse the id of a deleted
        // alarm. Flags are stored as INTEGER 0/1 and the percent period as one of the AppConstants
        // codes.
        db.execSQL("CREATE TABLE " + AlarmTable.TABLE_NAME + " (id INTEGER PRIMARY KEY, "
                + AlarmTable.COLUMN_TITLE + " TEXT, " + AlarmTable.COLUMN_COIN_TRACK_SYMBOL + " TEXT, "
                + AlarmTable.COLUMN_TASK_INTERVAL_MIN + " INTEGER, " + AlarmTable.COLUMN_IS_TRACK_HIGH_PRICE + " INTEGER, "
                + AlarmTable.COLUMN_IS_TRACK_LOW_PRICE + " INTEGER, " + AlarmTable.COLUMN_IS_TRACK_PERCENT + " INTEGER, "
                + AlarmTable.COLUMN_IS_ALARM_ACTIVE + " INTEGER, " + AlarmTable.COLUMN_IS_WAKE_ALARM + " INTEGER, "
                + AlarmTable.COLUMN_LIMIT_HIGH_PRICE + " REAL, " + AlarmTable.COLUMN_LIMIT_LOW_PRICE + " REAL, "
                + AlarmTable.COLUMN_HIGH_LIMIT_CURRENCY_SYMBOL + " TEXT, " + AlarmTable.COLUMN_LOW_LIMIT_CURRENCY_SYMBOL
                + " TEXT, " + AlarmTable.COLUMN_EXCHANGE_NAME + " TEXT, " + AlarmTable.COLUMN_PERCENT_CHANGE_LIMIT
                + " REAL, " + AlarmTable.COLUMN_PERCENT_LIMIT_SIGN + " TEXT, " + AlarmTable.COLUMN_PERCENT_LIMIT_PERIOD
                + " INTEGER, " + AlarmTable.COLUMN_PAIR_SYMBOL + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
