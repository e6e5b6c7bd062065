/*
 * Bundles a list of price samples with one percent-change set; its only constructor takes both,
 * list first.
 */
package com.sellalin.elegant.coinalarm.api.models.exchanges;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Setter;

@AllArgsConstructor()
@Data
@Setter
public class CoinValuesResponseDto {
    private List<CoinPriceDto> values;
    private CoinPercentsDto coinPercentsDto;
}
