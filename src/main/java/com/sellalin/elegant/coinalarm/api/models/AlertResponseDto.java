/*
 * Flat, field-by-field copy of one alert: coin, pair, exchange, title, which checks are on, their
 * high, low and percent limits, and whether it is active. It can be built empty, from a stored
 * AlarmTable row, or from all seventeen values. Plain getters and setters expose every field.
 */
package com.sellalin.elegant.coinalarm.api.models;

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.AlarmTable;
import com.google.gson.annotations.SerializedName;

/**
 * Declares no equals or hashCode, so two instances count as equal only when they are the same
 * object.
 */
public class AlertResponseDto {
    private Integer id;
    private String coinSymbol;
    private String pairSymbol;
    private String exchangeName;
    private String title;
    /**
     * The JSON keys drop the "is" prefix, so the key "wakeAlarm" fills the isWakeAlarm field; the
     * same holds for the next three flags and for "active".
     */
    @SerializedName("wakeAlarm")
    private boolean isWakeAlarm;
    @SerializedName("trackHighPrice")
    private boolean isTrackHighPrice;
    @SerializedName("trackLowPrice")
    private boolean isTrackLowPrice;
    @SerializedName("trackPercent")
    private boolean isTrackPercent;
    /**
     * Price and percent limits are boxed Doubles, so they stay null when unset, unlike the boolean
     * and int fields.
     */
    private Double limitHighPrice;
    private Double limitLowPrice;
    private String highLimitCurrencySymbol;
    private String lowLimitCurrencySymbol;
    private String percentSign;
    /**
     * The period is a primitive int, so it reads as 0 rather than null when never set.
     */
    private int percentPeriod;
    private Double percentLimit;
    @SerializedName("active")
    private boolean isActive;


    /**
     * Leaves the boxed fields null and the booleans and int at false and 0 until setters or a
     * deserializer fill them.
     */
    public AlertResponseDto() {
    }

    /**
     * Copies every column of the stored alarm. Several names differ between the two: coinSymbol
     * comes from getCoinTrackSymbol, limitHighPrice from getHighPriceLimit, limitLowPrice from
     * getLowPriceLimit, percentSign from getPercentLimitSign, percentPeriod from
     * getPercentLimitPeriod and percentLimit from getPercentChangeLimit.
     */
    public AlertResponseDto(AlarmTable alarmTable) {
        id = alarmTable.getId();
        coinSymbol = alarmTable.getCoinTrackSymbol();
        pairSymbol = alarmTable.getPairSymbol();
        exchangeName = alarmTable.getExchangeName();
        title = alarmTable.getTitle();
        isWakeAlarm = alarmTable.getIsWakeAlarm();
        isTrackHighPrice = alarmTable.getIsTrackHighPrice();
        isTrackLowPrice = alarmTable.getIsTrackLowPrice();
        isTrackPercent = alarmTable.getIsTrackPercent();
        limitHighPrice = alarmTable.getHighPriceLimit();
        limitLowPrice = alarmTable.getLowPriceLimit();
        highLimitCurrencySymbol = alarmTable.getHighLimitCurrencySymbol();
        lowLimitCurrencySymbol = alarmTable.getLowLimitCurrencySymbol();
        percentSign = alarmTable.getPercentLimitSign();
        percentPeriod = alarmTable.getPercentLimitPeriod();
        percentLimit = alarmTable.getPercentChangeLimit();
        isActive = alarmTable.getIsActive();
    }


    /**
     * The arguments follow the field order exactly. Several neighbours share a type (four
     * booleans, two Doubles, three Strings), so a swapped argument still compiles.
     */
    public AlertResponseDto(Integer id, String coinSymbol, String pairSymbol, String exchangeName, String title, boolean isWakeAlarm, boolean isTrackHighPrice, boolean isTrackLowPrice, boolean isTrackPercent, Double limitHighPrice, Double limitLowPrice, String highLimitCurrencySymbol, String lowLimitCurrencySymbol, String percentSign, int percentPeriod, Double percentLimit, boolean isActive) {
        this.id = id;
        this.coinSymbol = coinSymbol;
        this.pairSymbol = pairSymbol;
        this.exchangeName = exchangeName;
        this.title = title;
        this.isWakeAlarm = isWakeAlarm;
        this.isTrackHighPrice = isTrackHighPrice;
        this.isTrackLowPrice = isTrackLowPrice;
        this.isTrackPercent = isTrackPercent;
        this.limitHighPrice = limitHighPrice;
        this.limitLowPrice = limitLowPrice;
        this.highLimitCurrencySymbol = highLimitCurrencySymbol;
        this.lowLimitCurrencySymbol = lowLimitCurrencySymbol;
        this.percentSign = percentSign;
        this.percentPeriod = percentPeriod;
        this.percentLimit = percentLimit;
        this.isActive = isActive;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCoinSymbol() {
        return coinSymbol;
    }

    public void setCoinSymbol(String coinSymbol) {
        this.coinSymbol = coinSymbol;
    }

    public String getExchangeName() {
        return exchangeName;
    }

    public void setExchangeName(String exchangeName) {
        this.exchangeName = exchangeName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Boolean getters and setters drop the field's "is" prefix: field isWakeAlarm is read by
     * isWakeAlarm() and written by setWakeAlarm().
     */
    public boolean isWakeAlarm() {
        return isWakeAlarm;
    }

    public void setWakeAlarm(boolean isWakeAlarm) {
        this.isWakeAlarm = isWakeAlarm;
    }

    public boolean isTrackHighPrice() {
        return isTrackHighPrice;
    }

    public void setTrackHighPrice(boolean isTrackHighPrice) {
        this.isTrackHighPrice = isTrackHighPrice;
    }

    public boolean isTrackLowPrice() {
        return isTrackLowPrice;
    }

    public void setTrackLowPrice(boolean isTrackLowPrice) {
        this.isTrackLowPrice = isTrackLowPrice;
    }

    public boolean isTrackPercent() {
        return isTrackPercent;
    }

    public void setTrackPercent(boolean isTrackPercent) {
        this.isTrackPercent = isTrackPercent;
    }

    public Double getLimitHighPrice() {
        return limitHighPrice;
    }

    public void setLimitHighPrice(Double limitHighPrice) {
        this.limitHighPrice = limitHighPrice;
    }

    public Double getLimitLowPrice() {
        return limitLowPrice;
    }

    public void setLimitLowPrice(Double limitLowPrice) {
        this.limitLowPrice = limitLowPrice;
    }

    public String getHighLimitCurrencySymbol() {
        return highLimitCurrencySymbol;
    }

    public void setHighLimitCurrencySymbol(String highLimitCurrencySymbol) {
        this.highLimitCurrencySymbol = highLimitCurrencySymbol;
    }

    public String getLowLimitCurrencySymbol() {
        return lowLimitCurrencySymbol;
    }

    public void setLowLimitCurrencySymbol(String lowLimitCurrencySymbol) {
        this.lowLimitCurrencySymbol = lowLimitCurrencySymbol;
    }

    public String getPercentSign() {
        return percentSign;
    }

    public void setPercentSign(String percentSign) {
        this.percentSign = percentSign;
    }

    public int getPercentPeriod() {
        return percentPeriod;
    }

    public void setPercentPeriod(int percentPeriod) {
        this.percentPeriod = percentPeriod;
    }

    public Double getPercentLimit() {
        return percentLimit;
    }

    public void setPercentLimit(Double percentLimit) {
        this.percentLimit = percentLimit;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * pairSymbol's accessors sit at the end, apart from the field order above.
     */
    public String getPairSymbol() {
        return pairSymbol;
    }

    public void setPairSymbol(String pairSymbol) {
        this.pairSymbol = pairSymbol;
    }
}
