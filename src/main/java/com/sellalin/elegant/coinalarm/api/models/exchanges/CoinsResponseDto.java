/*
 * Wraps Coin entities with a last-update timestamp; the no-argument constructor leaves both null
 * until setters run.
 */
package com.sellalin.elegant.coinalarm.api.models.exchanges;

import com.sellalin.elegant.coinalarm.api.entity.Coin;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Setter
public class CoinsResponseDto {
    List<Coin> coinsList;
    LocalDateTime lastUpdateDate;
}
