/*
 * Holds three boxed Float percent changes, labelled 1h, 24h and 7d; the fields are public, so
 * Lombok accessors are optional.
 */
package com.sellalin.elegant.coinalarm.api.models.exchanges;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Data
public class CoinPercentsDto {
    public Float percentChange1h;
    public Float percentChange24h;
    public Float percentChange7d;

}
