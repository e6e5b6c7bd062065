/*
 * Draws one row of the coin list from a CoinTable: the shared CoinIcon, a label of symbol/pair
 * followed by the coin's name, and the last price at the right end. Selection only changes the
 * label's weight and colour; the caller decides which row is selected.
 */
package com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose.CoinsExpandable

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinTable
import com.sellalin.elegant.coinalarm.R
import com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose.CoinIcon
import com.sellalin.elegant.coinalarm.Utils.formatCryptoPrice

/**
 * One pair of the coin list: icon, symbol/pair, name and last price; the selected pair is bold.
 */
@Composable
fun CoinItem(coin: CoinTable, isSelected: Boolean, dbController: DatabaseController, iconVersion: Int) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Uses CoinIcon from CreateAlarmParts, so icons in the list load the same way as in the
        // selected-coin section.
        CoinIcon(coin.symbol, iconVersion, dbController, Modifier.size(28.dp))
        Spacer(modifier = Modifier.width(8.dp))
        // weight(1f) gives the label all width the icon and price leave, which pushes the price to
        // the end; a null name leaves only the two trailing spaces after the pair.
        Text(
            text = "${coin.symbol}/${coin.pairSymbol}  ${coin.name ?: ""}",
            modifier = Modifier.weight(1f),
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            color = if (isSelected) colorResource(R.color.colorAccent) else colorResource(R.color.titleOnSurface)
        )
        // BTC pairs show the BTC price and every other pair the USD price, e.g. ETH/BTC shows
        // lastPriceBtc and ETH/USDT lastPriceUsd; no currency suffix is added here.
        val price = if (coin.pairSymbol == "BTC") coin.lastPriceBtc else coin.lastPriceUsd
        Text(text = price.formatCryptoPrice())
    }
}
