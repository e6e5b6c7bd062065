/*
 * Supplies a fixed list of four exchanges without a database query, by subclassing
 * DatabaseController with a null argument and overriding only getExchangeMarkets.
 */
package com.sellalin.elegant.coinalarm.ViewModels

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.ExchangeMarketTable

// Фейковый контроллер с тестовыми данными, без обращения к базе
class FakeDatabaseController : DatabaseController(null) {
    /**
     * Builds a new list on each call; only id 2 is checked, so ExchangesViewModel.loadData would
     * set selectedIds to {2}.
     */
    override fun getExchangeMarkets(): List<ExchangeMarketTable> {
        return listOf(
            ExchangeMarketTable().apply { id = 1; name = "Binance"; isChecked = false },
            ExchangeMarketTable().apply { id = 2; name = "Coinbase"; isChecked = true },
            ExchangeMarketTable().apply { id = 3; name = "Kraken"; isChecked = false },
            ExchangeMarketTable().apply { id = 4; name = "KuCoin"; isChecked = false }
        )
    }
}
