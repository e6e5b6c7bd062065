/*
 * Holds one coin's market snapshot as a mutable bean: name and symbol, 24h volume, supply figures,
 * percent changes over 1h, 24h and 7d, last USD and BTC prices, last update time, and the exchange
 * it came from. Each field is written only through its setter and read through its getter, with no
 * validation or derivation in between. Numbers are boxed Doubles, so any field never set reads
 * back as null.
 */
package com.sellalin.elegant.coinalarm.api.entity;

import java.time.LocalDateTime;

public class Coin {
    private String name;
    private String symbol;
    /**
     * Boxed types allow null, so unboxing a getter result into a double throws
     * NullPointerException when that field was never set.
     */
    private Double volume24h;
    private Double totalSupply;
    private Double availableSupply;
    private Double maxSupply;
    private Double percentChange1h;
    private Double percentChange24h;
    private Double percentChange7d;
    /**
     * LocalDateTime carries no time zone or offset, so the zone of this timestamp is not recorded
     * here.
     */
    private LocalDateTime lastUpdateDate;
    private Double lastPriceUsd;
    private Double lastPriceBtc;
    /**
     * The exchange is stored and returned as the same reference, so changes made through either
     * side show in both.
     */
    private ExchangeMarket exchange;

    public void setAvailableSupply(Double availableSupply) {
        this.availableSupply = availableSupply;
    }

    public void setExchange(ExchangeMarket exchange) {
        this.exchange = exchange;
    }

    public void setLastPriceBtc(Double lastPriceBtc) {
        this.lastPriceBtc = lastPriceBtc;
    }

    public void setLastPriceUsd(Double lastPriceUsd) {
        this.lastPriceUsd = lastPriceUsd;
    }

    public void setLastUpdateDate(LocalDateTime lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public void setMaxSupply(Double maxSupply) {
        this.maxSupply = maxSupply;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPercentChange1h(Double percentChange1h) {
        this.percentChange1h = percentChange1h;
    }

    public void setPercentChange24h(Double percentChange24h) {
        this.percentChange24h = percentChange24h;
    }

    public void setPercentChange7d(Double percentChange7d) {
        this.percentChange7d = percentChange7d;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTotalSupply(Double totalSupply) {
        this.totalSupply = totalSupply;
    }

    public void setVolume24h(Double volume24h) {
        this.volume24h = volume24h;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public Double getVolume24h() {
        return volume24h;
    }

    public Double getTotalSupply() {
        return totalSupply;
    }

    public Double getAvailableSupply() {
        return availableSupply;
    }

    public Double getMaxSupply() {
        return maxSupply;
    }

    public Double getPercentChange1h() {
        return percentChange1h;
    }

    public Double getPercentChange24h() {
        return percentChange24h;
    }

    public Double getPercentChange7d() {
        return percentChange7d;
    }

    public LocalDateTime getLastUpdateDate() {
        return lastUpdateDate;
    }

    public Double getLastPriceUsd() {
        return lastPriceUsd;
    }

    public Double getLastPriceBtc() {
        return lastPriceBtc;
    }

    public ExchangeMarket getExchange() {
        return exchange;
    }
}
