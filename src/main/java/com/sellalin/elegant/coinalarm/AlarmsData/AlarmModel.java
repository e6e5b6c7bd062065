/*
 * Holds one price alarm for a coin: the limits to watch, the polling interval, several flags and
 * bookkeeping such as its file name and last update time. A model is built either fresh, where the
 * constructors stamp a new file name and creation time, or from a JSONObject whose keys match
 * those written by getJSONObject, so the two form a round trip. The validating setters return
 * false on bad input and store a localized message for getErrorMsg only when a Context was
 * supplied; the plain setters always return true. Both limit setters also overwrite
 * last_price_limit, so restoring that value must come after them.
 */
package com.sellalin.elegant.coinalarm.AlarmsData;

import android.content.Context;

import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmModel {
    /**
     * Last failure message. It stays empty unless a setter failed while a Context was present, or
     * a date string failed to parse, and no successful call clears it.
     */
    private String errorMsg = "";

    int id;
    String title;
    String coin_track_symbol;
    long task_interval_min = 5;   // in minutes
    /**
     * Derived only inside setTaskIntervalMin, so it stays 0 on a new model until that setter
     * succeeds, even though the minute field defaults to 5.
     */
    long task_interval_msec;
    boolean is_track_high_price = false;
    boolean is_track_low_price = false;
    boolean is_show_period= false;
    boolean is_alarm_active = false;
    boolean is_wake_alarm = false;
    double limit_high_price = 0;
    double limit_low_price = 0;
    String alarm_filename;
    String date_creation;
    Date last_update_time;
    double last_price_limit = 0;
    String exchange_name = "";
    String high_limit_currency_symbol= "BTC";
    String low_limit_currency_symbol= "BTC";
    String pair_symbol;

    /**
     * Used only to look up error strings; when null, failing setters still return false but leave
     * errorMsg untouched.
     */
    Context cntx = null;

    public AlarmModel() {
        alarm_filename = generateFileName();
        date_creation = TimeUtils.getCurrentDateTime();
    }

    public AlarmModel(Context cntx) {
        this.cntx = cntx;

        alarm_filename = generateFileName();
        date_creation = TimeUtils.getCurrentDateTime();
    }

    /**
     * Reads every field with getString and then parses it, which works because org.json coerces
     * the numbers and booleans written by getJSONObject to strings. A missing key throws
     * JSONException, which is caught and printed, so the fields after it keep their defaults. A
     * non-numeric value throws NumberFormatException, which is not caught here. cntx stays null,
     * so setter failures during loading set no message.
     */
    public AlarmModel(JSONObject jalarm) {
        try {
            this.setId(Integer.parseInt(jalarm.getString("id")));
            this.setTitle(jalarm.getString("title"));
            this.setCoinTrackSymbol(jalarm.getString("coin_track_symbol"));
            this.setPairSymbol(jalarm.getString("pair_symbol"));
            this.setTaskIntervalMin(Integer.parseInt(jalarm.getString("task_interval_min")));
            this.setIsTrackHighPrice(Boolean.parseBoolean(jalarm.getString("is_track_high_price")));
            this.setIsTrackLowPrice(Boolean.parseBoolean(jalarm.getString("is_track_low_price")));
            this.setIsShowPeriod(Boolean.parseBoolean(jalarm.getString("is_show_period")));
            this.setIsAlarmActive(Boolean.parseBoolean(jalarm.getString("is_alarm_active")));
            this.setIsWakeAlarm(Boolean.parseBoolean(jalarm.getString("is_wake_alarm")));
            this.setLimitHighPrice(Double.parseDouble(jalarm.getString("limit_high_price")));
            this.setLimitLowPrice(Double.parseDouble(jalarm.getString("limit_low_price")));
            this.setDateCreation(jalarm.getString("date_creation"));
            this.setFilename(jalarm.getString("alarm_filename"));
            // The stored string must be in the dd.MM.yyyy HH:mm form produced by
            // getLastUpdateTimeString; otherwise the field keeps its previous value.
            this.setLastUpdateTime(jalarm.getString("last_update_time"));
            // Must follow both limit setters, because each of them overwrites last_price_limit
            // with its own limit.
            this.setLastPriceLimit(Double.parseDouble(jalarm.getString("last_price_limit")));
            this.setExchangeName(jalarm.getString("exchange_name"));
            this.setHighLimitCurrencySymbol(jalarm.getString("high_limit_currency_symbol"));
            this.setLowLimitCurrencySymbol(jalarm.getString("low_limit_currency_symbol"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Sets
    public boolean setId(int alarm_id) {
        id = alarm_id;
        return true;
    }

    public boolean setTitle(String alarm_title) {
        // Calling isEmpty on null throws NullPointerException, so callers must pass a non-null
        // title.
        if (!alarm_title.isEmpty()) {
            title = alarm_title;
            return true;
        } else  if (cntx != null)
            errorMsg = cntx.getResources().getString(R.string.err_empty_alarm_title);

        return false;
    }

    public boolean setCoinTrackSymbol(String coin_symbol) {
        // Only null is rejected; an empty string is accepted.
        if (coin_symbol == null) {
            if (cntx != null)
                errorMsg = cntx.getResources().getString(R.string.err_empty_coin);
            return false;
        }

        coin_track_symbol = coin_symbol;
        return true;
    }

    public boolean setTaskIntervalMin(long timer) {
        // Negative values and zero get different messages; because the value is a long, the second
        // check only catches 0.
        if (timer < 0) {
            if (cntx != null)
                errorMsg = cntx.getResources().getString(R.string.err_negative_time_period);
            return false;
        }
        if (timer < 1) {
            if (cntx != null)
                errorMsg = cntx.getResources().getString(R.string.err_low_time_period);
            return false;
        }

        task_interval_min = timer;
        // For example, 5 minutes gives 5 * 60 * 1000 = 300000 ms, computed in long arithmetic
        // because task_interval_min is a long.
        task_interval_msec = task_interval_min * 60 * 1000;
        return true;
    }

    public boolean setTaskIntervalMin(String strTimer) {
        if (!strTimer.isEmpty()) {
            // A non-numeric string makes Long.parseLong throw NumberFormatException, which reaches
            // the caller; only an empty string is reported through errorMsg.
            return setTaskIntervalMin(Long.parseLong(strTimer));
        } else  if (cntx != null)
            errorMsg = cntx.getResources().getString(R.string.err_empty_timer_field);

        return false;
    }

    public boolean setLimitHighPrice(double high_price) {
        if (high_price < 0) {
            if (cntx != null)
                errorMsg = cntx.getResources().getString(R.string.err_negative_price);
            return false;
        }
        limit_high_price = high_price;
        // Whichever limit was set most recently, high or low, becomes last_price_limit: setting
        // high to 50 and then low to 40 leaves it at 40.
        last_price_limit = limit_high_price;
        return true;
    }

    public boolean setLimitHighPrice(String strHighPrice) {
        if (!strHighPrice.isEmpty()) {
            // Double.parseDouble ignores surrounding whitespace and throws NumberFormatException
            // for non-numeric text.
            double high_price = Double.parseDouble(strHighPrice);
            return setLimitHighPrice(high_price);
        } else  if (cntx != null)
            errorMsg = cntx.getResources().getString(R.string.err_empty_high_limit);

        return false;
    }

    public boolean setLimitLowPrice(double low_price) {
        if (low_price < 0) {
            if (cntx != null)
                errorMsg = cntx.getResources().getString(R.string.err_negative_price);
            return false;
        }
        limit_low_price = low_price;
        last_price_limit = limit_low_price;
        return true;
    }

    public boolean setLimitLowPrice(String strLowPrice) {
        if (!strLowPrice.isEmpty()) {
            double low_price = Double.parseDouble(strLowPrice);
            return setLimitLowPrice(low_price);
        } else  if (cntx != null)
            errorMsg = cntx.getResources().getString(R.string.err_empty_low_limit);

        return false;
    }

    public void setExchangeName(String exchange_name_) {
        exchange_name = exchange_name_;
    }

    public boolean setIsTrackHighPrice(boolean is_track_high_price_) {
        is_track_high_price = is_track_high_price_;
        return true;
    }

    public boolean setIsTrackLowPrice(boolean is_track_low_price_) {
        is_track_low_price = is_track_low_price_;
        return true;
    }

    public boolean setIsShowPeriod(boolean is_show_period_) {
        is_show_period = is_show_period_;
        return true;
    }

    public boolean setIsAlarmActive(boolean is_alarm_active_) {
        is_alarm_active = is_alarm_active_;
        return true;
    }

    public boolean setIsWakeAlarm(boolean is_wake_alarm) {
        this.is_wake_alarm = is_wake_alarm;
        return true;
    }

    public boolean setDateCreation(String date) {
        date_creation = date;
        return true;
    }

    public boolean setFilename(String file_name) {
        alarm_filename = file_name;
        return true;
    }

    public boolean setLastUpdateTime(String date) {
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between threads; it uses the device's default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");

        // Parse string date in dd.MM.yyyy HH:mm format
        try {
            last_update_time = df.parse(date);
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
            // Unlike the validating setters, this records the message even when there is no
            // Context.
            errorMsg = e.getMessage();
        }

        return false;
    }

    public boolean setLastUpdateTime(Date date) {
        last_update_time = date;
        return true;
    }

    public boolean setLastPriceLimit(double last_price) {
        last_price_limit = last_price;
        return true;
    }

    public boolean setHighLimitCurrencySymbol(String high_limit_currency_symbol_) {
        high_limit_currency_symbol = high_limit_currency_symbol_;
        return true;
    }

    public boolean setLowLimitCurrencySymbol(String low_limit_currency_symbol_) {
        low_limit_currency_symbol = low_limit_currency_symbol_;
        return true;
    }

    public void setPairSymbol(String pair_symbol_) {
        pair_symbol = pair_symbol_;
    }

    // Gets
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoinTrackSymbol() {
        return coin_track_symbol;
    }

    public boolean getIsTrackHighPrice() {
        return is_track_high_price;
    }

    public boolean getIsTrackLowPrice() {
        return is_track_low_price;
    }

    public boolean getIsShowPeriod() {
        return is_show_period;
    }

    public boolean getIsActive() {
        return is_alarm_active;
    }

    public boolean getIsWakeAlarm() {
        return is_wake_alarm;
    }

    public double getLowPriceLimit() {
        return limit_low_price;
    }

    public double getHighPriceLimit() {
        return limit_high_price;
    }

    public long getTaskIntervalMin() {
        return task_interval_min;
    }

    public long getTaskIntervalMSec() {
        return task_interval_msec;
    }

    public String getFilename() {
        return alarm_filename;
    }

    public String getDateCreation() {
        return date_creation;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Date getLastUpdateTime() {
        return last_update_time;
    }

    public String getLastUpdateTimeString() {
        // Requires last_update_time to be set: formatting null throws NullPointerException, which
        // getJSONObject does not catch.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(last_update_time);
    }

    public double getLastPriceLimit() {
        return last_price_limit;
    }

    public String getHighLimitCurrencySymbol() {
        return high_limit_currency_symbol;
    }

    public String getLowLimitCurrencySymbol() {
        return low_limit_currency_symbol;
    }

    public String getPairSymbol() {
        return pair_symbol;
    }


    // Serializer
    public JSONObject getJSONObject() {
        // Writes numbers and booleans as native JSON values under the same keys the JSONObject
        // constructor reads, with last_update_time as a formatted string. A JSONException from
        // put, thrown for NaN or infinite doubles, is only printed, so the returned object may be
        // partly filled.
        JSONObject jalarm = new JSONObject();
        try {
            jalarm.put("id", id);
            jalarm.put("title", title);
            jalarm.put("coin_track_symbol", coin_track_symbol);
            jalarm.put("pair_symbol", pair_symbol);
            jalarm.put("task_interval_min", task_interval_min);
            jalarm.put("is_track_high_price", is_track_high_price);
            jalarm.put("is_track_low_price", is_track_low_price);
            jalarm.put("is_show_period", is_show_period);
            jalarm.put("is_alarm_active", is_alarm_active);
            jalarm.put("is_wake_alarm", is_wake_alarm);
            jalarm.put("limit_high_price", limit_high_price);
            jalarm.put("limit_low_price", limit_low_price);
            jalarm.put("date_creation", date_creation);
            jalarm.put("alarm_filename", alarm_filename);
            jalarm.put("last_update_time", getLastUpdateTimeString());
            jalarm.put("last_price_limit", last_price_limit);
            jalarm.put("exchange_name", exchange_name);
            jalarm.put("high_limit_currency_symbol", high_limit_currency_symbol);
            jalarm.put("low_limit_currency_symbol", low_limit_currency_symbol);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jalarm;
    }

    public String getExchangeName() {
        return exchange_name;
    }

    public String generateFileName() {
        // The name is "1", then ten digits for month, day, hour, minute and second, then ".json".
        // The year is not included, and two models created in the same second get the same name
        // and would share one file.
        Calendar c = Calendar.getInstance();
        String currentTime = new SimpleDateFormat("MMddHHmmss").format(c.getTime());

        return "1"+currentTime+".json";
    }
}
