/*
 * Builds fixed sample exchange and coin records for previews: two exchanges and one coin are held
 * as fields, and the lists reuse those same instances.
 */
package com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinTable
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.ExchangeMarketTable

object PreviewData {
    // Предустановленные биржи для Preview
    val exchangePreviewBinance = ExchangeMarketTable().apply { name = "Binance" }
    val exchangePreviewKucoin = ExchangeMarketTable().apply { name = "Kucoin" }
    val coinPreviewBTC        = CoinTable().apply {
        symbol = "BTC"
        name = "Bitcoin"
        lastPriceUsd = 102002.0
    }

    /**
     * Holds four exchanges in this order; the first two are the same objects as
     * exchangePreviewBinance and exchangePreviewKucoin, so changing either field changes the list
     * entry.
     */
    val exchanges = listOf(
        exchangePreviewBinance,
        exchangePreviewKucoin,
        ExchangeMarketTable().apply { name = "Bitfinex" },
        ExchangeMarketTable().apply { name = "Poloniex" }
    )

    // Предустановленные монеты для Preview
    val coins = listOf(coinPreviewBTC)
}
