/*
 * Holds one exchange rate: two currency symbols, the rate value and its update time, kept as an
 * unparsed string. @Data adds setters, equals, hashCode and toString. Only the four-argument
 * constructor is declared, so no no-arg constructor exists. The rate is a boxed Double and may be
 * null.
 */
package com.sellalin.elegant.coinalarm.api.models;

import lombok.Data;

@Data
public class CurrencyRateDto {
    private String currencySymbol;
    private String ratesSymbol;
    private Double ratesValue;
    private String updateDate;

    public CurrencyRateDto(String currencySymbol, String ratesSymbol, Double ratesValue, String updateDate) {
        this.currencySymbol = currencySymbol;
        this.ratesSymbol = ratesSymbol;
        this.ratesValue = ratesValue;
        this.updateDate = updateDate;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getRatesSymbol() {
        return ratesSymbol;
    }

    public Double getRatesValue() {
        return ratesValue;
    }

    public String getUpdateDate() {
        return updateDate;
    }
}
