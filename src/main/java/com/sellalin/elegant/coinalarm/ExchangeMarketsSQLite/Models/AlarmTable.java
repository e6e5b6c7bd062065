/*
 * Holds one price alarm in the row shape of the Alarms SQLite table, with on/off options stored as
 * 0/1 ints and column-name constants for building queries. Each constructor first writes the same
 * defaults and then fills fields through the setters, from a Cursor row, an AlarmModel, an
 * AlertResponseDto or raw form strings. Validating setters return false on bad input and store a
 * localized message for getErrorMsg, but only when a Context was supplied. The price-limit setters
 * also overwrite last_price_limit, so the order in which they are called decides its final value.
 */
package com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sellalin.elegant.coinalarm.AlarmsData.AlarmModel;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Utils.AppConstants;
import com.sellalin.elegant.coinalarm.api.models.AlertResponseDto;

public class AlarmTable {

    private int id;
    private String title;
    private String coin_track_symbol;
    /**
     * Derived only inside setTaskIntervalMin(long) as minutes × 60000. Until that call succeeds it
     * keeps its constructor value of 0, even though task_interval_min starts at 5.
     */
    private long task_interval_min;
    private long task_interval_msec;
    /**
     * The 0/1 flag ints are what the table stores; the getters treat any non-zero value as true.
     */
    private int is_track_high_price;
    private int is_track_low_price;
    private int is_alarm_active;
    private int is_wake_alarm;
    private int is_track_percent;
    private double limit_high_price;
    private double limit_low_price;
    /**
     * Holds whichever limit was written last by setLimitHighPrice or setLimitLowPrice, or by
     * setLastPriceLimit.
     */
    private double last_price_limit;
    private String high_limit_currency_symbol;
    private String low_limit_currency_symbol;
    private String exchange_name;
    private double percent_change_limit;
    private String percent_limit_sign;
    /**
     * -1 means no recognised period; the string constructor maps "1h", "24h" and "7d" to
     * AppConstants values and leaves anything else at -1.
     */
    private int percent_limit_period;
    private String pair_symbol;

    /**
     * There is no constant for the id column, and the last three columns below have no matching
     * field here; the Cursor constructor reads by position, not by these names.
     */
    public static final String TABLE_NAME = "Alarms";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_PAIR_SYMBOL = "pair_symbol";
    public static final String COLUMN_COIN_TRACK_SYMBOL = "coin_track_symbol";
    public static final String COLUMN_TASK_INTERVAL_MIN = "task_interval_min";
    public static final String COLUMN_IS_TRACK_HIGH_PRICE = "is_track_high_price";
    public static final String COLUMN_IS_TRACK_LOW_PRICE = "is_track_low_price";
    public static final String COLUMN_IS_ALARM_ACTIVE = "is_alarm_active";
    public static final String COLUMN_IS_WAKE_ALARM = "is_wake_alarm";
    public static final String COLUMN_LIMIT_HIGH_PRICE = "limit_high_price";
    public static final String COLUMN_LIMIT_LOW_PRICE = "limit_low_price";
    public static final String COLUMN_HIGH_LIMIT_CURRENCY_SYMBOL = "high_limit_currency_symbol";
    public static final String COLUMN_LOW_LIMIT_CURRENCY_SYMBOL = "low_limit_currency_symbol";
    public static final String COLUMN_EXCHANGE_NAME = "exchange_name";
    public static final String COLUMN_IS_TRACK_PERCENT = "is_track_percent";
    public static final String COLUMN_PERCENT_CHANGE_LIMIT = "percent_change_limit";
    public static final String COLUMN_PERCENT_LIMIT_SIGN = "percent_limit_sign";
    public static final String COLUMN_PERCENT_LIMIT_PERIOD = "percent_limit_period";
    public static final String COLUMN_IS_NOTIF_SEND = "is_notif_send";
    public static final String COLUMN_IS_SHOW_PERIOD = "is_show_period";
    public static final String COLUMN_LAST_UPDATE_DATE = "last_update_date";

    /**
     * Set only by the Context constructor. Every other constructor leaves it null, so on those
     * instances failed setters return false but errorMsg stays empty.
     */
    private Context cntx;
    private String errorMsg;

    public AlarmTable(){
        errorMsg = "";
        cntx = null;
        id = -1;
        task_interval_min = 5;
        task_interval_msec = 0;
        is_track_high_price = 0;
        is_track_low_price = 0;
        is_alarm_active = 1;
        is_wake_alarm = 0;
        is_track_percent = 0;
        limit_high_price = 0;
        limit_low_price = 0;
        exchange_name = "";
        high_limit_currency_symbol = "BTC";
        low_limit_currency_symbol = "BTC";
        percent_limit_sign = "";
        percent_limit_period = -1;
        last_price_limit = 0;
    }

    /**
     * The only constructor that keeps a Context, so validation messages from later setter calls
     * reach getErrorMsg.
     */
    public AlarmTable(Context _cntx){
        errorMsg = "";
        cntx = null;
        id = -1;
        task_interval_min = 5;
        task_interval_msec = 0;
        is_track_high_price = 0;
        is_track_low_price = 0;
        is_alarm_active = 1;
        is_wake_alarm = 0;
        is_track_percent = 0;
        limit_high_price = 0;
        limit_low_price = 0;
        exchange_name = "";
        high_limit_currency_symbol = "BTC";
        low_limit_currency_symbol = "BTC";
        percent_limit_sign = "";
        percent_limit_period = -1;
        last_price_limit = 0;
        cntx = _cntx;
    }

    /**
     * Reads columns by index, so the query must return them in this order: id, title, coin,
     * interval, high flag, low flag, percent flag, active, wake, high limit, low limit, high
     * currency, low currency, exchange, percent limit, sign, period, pair. A rejected value keeps
     * its default, for example an interval below 1 leaves 5 minutes and a null or empty title
     * leaves title null.
     */
    public AlarmTable(Cursor cursor){
        errorMsg = "";
        cntx = null;
        id = -1;
        task_interval_min = 5;
        task_interval_msec = 0;
        is_track_high_price = 0;
        is_track_low_price = 0;
        is_alarm_active = 1;
        is_wake_alarm = 0;
        is_track_percent = 0;
        limit_high_price = 0;
        limit_low_price = 0;
        exchange_name = "";
        high_limit_currency_symbol = "BTC";
        low_limit_currency_symbol = "BTC";
        percent_limit_sign = "";
        percent_limit_period = -1;
        last_price_limit = 0;
        setId(cursor.getInt(0));
        setTitle(cursor.getString(1));
        setCoinTrackSymbol(cursor.getString(2));
        setTaskIntervalMin(cursor.getLong(3));
        setIsTrackHighPrice(cursor.getInt(4) != 0);
        setIsTrackLowPrice(cursor.getInt(5) != 0);
        setIsTrackPercent(cursor.getInt(6) != 0);
        setIsAlarmActive(cursor.getInt(7) != 0);
        setIsWakeAlarm(cursor.getInt(8) != 0);
        setLimitHighPrice(cursor.getDouble(9));
        // Runs after the high limit, so last_price_limit ends up equal to the low limit read from
        // the row.
        setLimitLowPrice(cursor.getDouble(10));
        setHighLimitCurrencySymbol(cursor.getString(11));
        setLowLimitCurrencySymbol(cursor.getString(12));
        setExchangeName(cursor.getString(13));
        setPercentChangeLimit(cursor.getDouble(14));
        setPercentLimitSign(cursor.getString(15));
        setPercentLimitPeriod(cursor.getInt(16));
        setPairSymbol(cursor.getString(17));
    }

    /**
     * Copies no id, active flag or percent settings, so those keep their defaults: id -1, active,
     * percent tracking off and period -1.
     */
    public AlarmTable(AlarmModel alarm){
        errorMsg = "";
        cntx = null;
        id = -1;
        task_interval_min = 5;
        task_interval_msec = 0;
        is_track_high_price = 0;
        is_track_low_price = 0;
        is_alarm_active = 1;
        is_wake_alarm = 0;
        is_track_percent = 0;
        limit_high_price = 0;
        limit_low_price = 0;
        exchange_name = "";
        high_limit_currency_symbol = "BTC";
        low_limit_currency_symbol = "BTC";
        percent_limit_sign = "";
        percent_limit_period = -1;
        last_price_limit = 0;
        setTitle(alarm.getTitle());
        setCoinTrackSymbol(alarm.getCoinTrackSymbol());
        setPairSymbol(alarm.getPairSymbol());
        setTaskIntervalMin(alarm.getTaskIntervalMin());
        setIsTrackHighPrice(alarm.getIsTrackHighPrice());
        setIsTrackLowPrice(alarm.getIsTrackLowPrice());
        setIsWakeAlarm(alarm.getIsWakeAlarm());
        setLimitHighPrice(alarm.getHighPriceLimit());
        setLimitLowPrice(alarm.getLowPriceLimit());
        setHighLimitCurrencySymbol(alarm.getHighLimitCurrencySymbol());
        setLowLimitCurrencySymbol(alarm.getLowLimitCurrencySymbol());
        setExchangeName(alarm.getExchangeName());
    }

    /**
     * Task interval is not copied and stays at the 5-minute default, with msec still 0. Unlike the
     * AlarmModel path, the id and active flag come from the server response.
     */
    public AlarmTable(AlertResponseDto dto) {
        errorMsg = "";
        cntx = null;
        id = -1;
        task_interval_min = 5;
        task_interval_msec = 0;
        is_track_high_price = 0;
        is_track_low_price = 0;
        is_alarm_active = 1;
        is_wake_alarm = 0;
        is_track_percent = 0;
        limit_high_price = 0;
        limit_low_price = 0;
        exchange_name = "";
        high_limit_currency_symbol = "BTC";
        low_limit_currency_symbol = "BTC";
        percent_limit_sign = "";
        percent_limit_period = -1;
        last_price_limit = 0;
        setId(dto.getId());
        setTitle(dto.getTitle());
        setCoinTrackSymbol(dto.getCoinSymbol());
        setPairSymbol(dto.getPairSymbol());
        setIsTrackHighPrice(dto.isTrackHighPrice());
        setIsTrackLowPrice(dto.isTrackLowPrice());
        setIsTrackPercent(dto.isTrackPercent());
        setIsWakeAlarm(dto.isWakeAlarm());
        setLimitHighPrice(dto.getLimitHighPrice().doubleValue());
        setLimitLowPrice(dto.getLimitLowPrice().doubleValue());
        setHighLimitCurrencySymbol(dto.getHighLimitCurrencySymbol());
        setLowLimitCurrencySymbol(dto.getLowLimitCurrencySymbol());
        setExchangeName(dto.getExchangeName());
        // Only the percent limit is null-checked; when it is absent percent_change_limit keeps its
        // Java default of 0.0.
        if (dto.getPercentLimit() != null) {
            setPercentChangeLimit(dto.getPercentLimit().doubleValue());
        }
        setPercentLimitSign(dto.getPercentSign());
        setPercentLimitPeriod(dto.getPercentPeriod());
        setIsAlarmActive(dto.isActive());
    }

    /**
     * Builds an alarm from text fields. A non-empty price string turns on tracking for that side,
     * while an empty one turns it off and stores 0.0. Percent tracking is never switched on here,
     * so it stays off whatever percent is given.
     */
    public AlarmTable(String coinSymbol,
                      String pairSymbol,
                      String exchange,
                      String priceHigh,
                      String priceLow,
                      String percent,
                      String percentDirection,
                      String percentPeriod,
                      Boolean isWake
    ){
        errorMsg = "";
        cntx = null;
        id = -1;
        task_interval_min = 5;
        task_interval_msec = 0;
        is_track_high_price = 0;
        is_track_low_price = 0;
        is_alarm_active = 1;
        is_wake_alarm = 0;
        is_track_percent = 0;
        limit_high_price = 0;
        limit_low_price = 0;
        exchange_name = "";
        high_limit_currency_symbol = "BTC";
        low_limit_currency_symbol = "BTC";
        percent_limit_sign = "";
        percent_limit_period = -1;
        last_price_limit = 0;

        setCoinTrackSymbol(coinSymbol);
        setPairSymbol(pairSymbol);
        setExchangeName(exchange);
        setLimitHighPrice(priceHigh);
        // Runs after the high limit, so last_price_limit takes the low value. For priceHigh
        // "70000" and priceLow "", the high side is tracked at 70000, the low side is untracked,
        // and last_price_limit ends at 0.0.
        setLimitLowPrice(priceLow);
        setPercentChangeLimit(percent);
        // Direction is case-insensitive and any value other than "up" gives "<", so "Down", "" or
        // "sideways" all produce "<".
        setPercentLimitSign(percentDirection.equalsIgnoreCase("UP") ? ">" : "<");

        // 1h -> 0, 24h -> 1, 7d -> 2, anything else -> -1
        int valPeriod = -1;
        if (percentPeriod.equalsIgnoreCase("1h")){
            valPeriod = AppConstants.HOURS_1;
        } else if (percentPeriod.equalsIgnoreCase("24h")) {
            valPeriod = AppConstants.HOURS_24;
        } else if (percentPeriod.equalsIgnoreCase("7d")){
            valPeriod = AppConstants.DAYS_7;
        }
        setPercentLimitPeriod(valPeriod);
        setIsWakeAlarm(isWake);
    }

    public boolean setId(int _id){
        id = _id;
        return true;
    }

    /**
     * A null or empty title is rejected and the previous title, null on a fresh instance, is kept.
     */
    public boolean setTitle(String _title){
        if (_title == null || _title.isEmpty()) {
            if (cntx != null)
                errorMsg = cntx.getResources().getString(R.string.err_empty_alarm_title);
            return false;
        }else{
            title = _title;
            return true;
        }
    }

    /**
     * Only null is rejected; an empty symbol is stored.
     */
    public boolean setCoinTrackSymbol(String _symbol){
        if (_symbol == null) {
            if (cntx != null)
                errorMsg = cntx.getResources().getString(R.string.err_empty_coin);
            return false;
        }else{
            coin_track_symbol = _symbol;
            return true;
        }
    }

    /**
     * Negative and zero values fail with different messages and leave both interval fields
     * unchanged. For example, 15 stores 15 minutes and 900000 ms.
     */
    public boolean setTaskIntervalMin(long _taskTimer) {
        if (_taskTimer < 0){
            if (cntx != null)
                errorMsg = cntx.getResources().getString(R.string.err_negative_time_period);
            return false;
        }
        // the interval must be at least one minute
        if (_taskTimer < 1) {
            if (cntx != null)
                errorMsg = cntx.getResources().getString(R.string.err_low_time_period);
            return false;
        }else{
            task_interval_min = _taskTimer;
            task_interval_msec = task_interval_min * 60 * 1000;
            return true;
        }
    }

    /**
     * Non-numeric text such as "5m" makes Long.parseLong throw NumberFormatException instead of
     * returning false.
     */
    public boolean setTaskIntervalMin(String s) {
        if (!s.isEmpty()) {
            return setTaskIntervalMin(Long.parseLong(s));
        } else {
            if (cntx != null)
                errorMsg = cntx.getResources().getString(R.string.err_empty_timer_field);
            return false;
        }
    }

    /**
     * Always succeeds, with no range check, and also overwrites last_price_limit.
     */
    public boolean setLimitHighPrice(double _limit_price) {
        limit_high_price = _limit_price;
        last_price_limit = _limit_price;
        return true;
    }

    /**
     * A decimal comma is turned into a dot, so "1,5" parses to 1.5. Text that still isn't a number
     * throws NumberFormatException before the tracking flag changes. Empty input disables high
     * tracking, zeroes the limit and last_price_limit, and returns false.
     */
    public boolean setLimitHighPrice(String s) {
        if (!s.isEmpty()) {
            double price = Double.parseDouble(s.replace(",", "."));
            setIsTrackHighPrice(true);
            Log.d("AlarmTable", "------------> setLimitHighPrice() _limit_price is not Empty setIsTrackHighPrice to true");
            return setLimitHighPrice(price);
        } else {
            setIsTrackHighPrice(false);
            setLimitHighPrice(0.0);
            Log.d("AlarmTable", "------------> setLimitHighPrice() _limit_price.isEmpty setIsTrackHighPrice to false");
            if (cntx != null)
                errorMsg = cntx.getResources().getString(R.string.err_empty_high_limit);
            return false;
        }
    }

    public boolean setLimitLowPrice(double _limit_price) {
        limit_low_price = _limit_price;
        last_price_limit = _limit_price;
        return true;
    }

    /**
     * Mirrors the high-price string setter: a comma becomes a dot, non-empty input enables low
     * tracking, and empty input zeroes the limit, clears the flag and returns false.
     */
    public boolean setLimitLowPrice(String s) {
        if (!s.isEmpty()) {
            double price = Double.parseDouble(s.replace(",","."));
            setIsTrackLowPrice(true);
            return setLimitLowPrice(price);
        } else {
            setLimitLowPrice(0.0);
            setIsTrackLowPrice(false);
            if (cntx != null)
                errorMsg = cntx.getResources().getString(R.string.err_empty_low_limit);
            return false;
        }
    }

    public void setExchangeName(String s){
        exchange_name = s;
    }

    public boolean setPercentLimitSign(String s){
        percent_limit_sign = s;
        return true;
    }

    /**
     * Stores any value unchecked; -1 is the default meaning no period.
     */
    public boolean setPercentLimitPeriod(int period){
        percent_limit_period = period;
        return true;
    }

    public boolean setIsTrackPercent(boolean is_track){
        is_track_percent = is_track ? 1 : 0;
        return true;
    }

    public boolean setIsTrackHighPrice(boolean is_track){
        is_track_high_price = is_track ? 1 : 0;
        return true;
    }

    public boolean setIsTrackLowPrice(boolean is_track) {
        is_track_low_price = is_track ? 1 : 0;
        return true;
    }

    public boolean setIsAlarmActive(boolean is_active){
        is_alarm_active = is_active ? 1 : 0;
        return true;
    }

    public boolean setIsWakeAlarm(boolean is_wake){
        is_wake_alarm = is_wake ? 1 : 0;
        return true;
    }

    /**
     * Overwrites the value the limit setters last stored.
     */
    public boolean setLastPriceLimit(double price){
        last_price_limit = price;
        return true;
    }

    public boolean setHighLimitCurrencySymbol(String s){
        high_limit_currency_symbol = s;
        return true;
    }

    public boolean setLowLimitCurrencySymbol(String s){
        low_limit_currency_symbol = s;
        return true;
    }

    public boolean setPercentChangeLimit(double limit) {
        percent_change_limit = limit;
        return true;
    }

    /**
     * Empty input returns false without setting errorMsg and leaves the current limit unchanged. A
     * comma is accepted as the decimal point.
     */
    public boolean setPercentChangeLimit(String limit){
        if (!limit.isEmpty()){
            double val = Double.parseDouble(limit.replace(",","."));
            setPercentChangeLimit(val);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies only the pair symbol from the chosen CoinTable; a missing selection fails with a
     * message.
     */
    public boolean setPairSymbol(CoinTable selectedPair){
        if (selectedPair != null) {
            pair_symbol = selectedPair.getPairSymbol();
            return true;
        }else{
            if (cntx != null)
                errorMsg = cntx.getResources().getString(R.string.empty_selected_coin);
            return false;
        }
    }

    /**
     * Null is ignored silently and keeps the existing pair symbol, so constructors given a null
     * pair leave pair_symbol null.
     */
    public void setPairSymbol(String s){
        if (s != null)
            pair_symbol = s;
    }

    public int getId() { return id; }

    public String getTitle() { return title; }

    public String getCoinTrackSymbol() { return coin_track_symbol; }

    public boolean getIsTrackHighPrice() { return is_track_high_price != 0; }

    public boolean getIsTrackLowPrice() { return is_track_low_price != 0; }

    public boolean getIsActive() { return is_alarm_active != 0; }

    public boolean getIsWakeAlarm() { return is_wake_alarm != 0; }

    public double getLowPriceLimit() { return limit_low_price; }

    public double getHighPriceLimit() { return limit_high_price; }

    public long getTaskIntervalMin() { return task_interval_min; }

    /**
     * Stays 0 unless setTaskIntervalMin has succeeded at least once on this instance.
     */
    public long getTaskIntervalMSec() {return task_interval_msec; }

    /**
     * Empty unless a setter failed on an instance built with a Context; it holds only the most
     * recent failure message.
     */
    public String getErrorMsg() { return errorMsg; }

    public double getLastPriceLimit(){
        return last_price_limit;
    }

    public String getHighLimitCurrencySymbol() { return high_limit_currency_symbol; }

    public String getLowLimitCurrencySymbol(){
        return low_limit_currency_symbol;
    }

    public String getExchangeName(){
        return exchange_name;
    }

    public double getPercentChangeLimit(){
        return percent_change_limit;
    }

    public String getPercentLimitSign(){
        return percent_limit_sign;
    }

    public int getPercentLimitPeriod(){
        return percent_limit_period;
    }

    public boolean getIsTrackPercent(){
        return is_track_percent != 0;
    }

    public String getPairSymbol(){
        return pair_symbol;
    }
}
