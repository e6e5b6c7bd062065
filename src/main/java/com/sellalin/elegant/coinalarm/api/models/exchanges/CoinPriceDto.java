/*
 * One price sample: boxed USD and BTC prices with an update date held as a string.
 */
package com.sellalin.elegant.coinalarm.api.models.exchanges;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class CoinPriceDto {
    private Double priceUsd;
    private Double priceBtc;
    private String updateDate;
}
