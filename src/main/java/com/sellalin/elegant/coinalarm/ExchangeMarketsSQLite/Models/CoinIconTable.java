package com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models;

import android.database.Cursor;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Row model for the CoinIcons table: the icon version stored for a coin symbol.
 */
@Data
@NoArgsConstructor
public class CoinIconTable {
    private int id;
    private String symbol;
    private int version;

    public CoinIconTable(Cursor cursor) {
        this.id = cursor.getInt(0);
        this.symbol = cursor.getString(1);
        this.version = cursor.getInt(2);
    }
}
