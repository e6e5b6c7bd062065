package com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models;

import android.database.Cursor;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Row model for the AppConfigs table: a named text value such as CONFIG_ICON_VERSION.
 */
@Data
@NoArgsConstructor
public class AppConfigTable {
    private int id;
    private String name;
    private String value;

    public AppConfigTable(Cursor cursor) {
        this.id = cursor.getInt(0);
        this.name = cursor.getString(1);
        this.value = cursor.getString(2);
    }
}
