/*
 * Sample exchange markets for Compose previews. The two named objects can stand in as a selected
 * exchange, and the four-entry list starts with those same two instances.
 */
package com.sellalin.elegant.coinalarm.UI.IntialScreens

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.ExchangeMarketTable

object PreviewExchangesData {
    val exchangePreviewBinance = ExchangeMarketTable().apply {
        this.name = "Binance"
    }
    val exchangePreviewKucoin = ExchangeMarketTable().apply {
        this.name = "Kucoin"
    }
    val exchanges = listOf(exchangePreviewBinance,exchangePreviewKucoin,ExchangeMarketTable().apply{
        this.name = "Bitfinex"
    },ExchangeMarketTable().apply{
        this.name = "Poloniex"
    })
}
