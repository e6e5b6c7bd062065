/*
 * Wraps a list of ExchangeMarket entities; Lombok supplies both constructors, accessors, equality
 * and a toString that includes the list.
 */
package com.sellalin.elegant.coinalarm.api.models.exchanges;

import com.sellalin.elegant.coinalarm.api.entity.ExchangeMarket;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Setter
@ToString
public class ExchangesResponseDto {
    List<ExchangeMarket> exchangeMarketsList;
}
