package com.sellalin.elegant.coinalarm.api.entity;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An exchange as the backend describes it.
 */
@Data
@NoArgsConstructor
public class ExchangeMarket {
    private String name;
    private String siteUrl;
}
