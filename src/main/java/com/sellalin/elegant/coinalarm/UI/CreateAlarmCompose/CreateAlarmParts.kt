/*
 * Holds the building blocks of the alarm editor's screen: the top bar, the coin icon, the block
 * showing the chosen exchange and coin, and the row of price changes. They hold no state of their
 * own; everything comes in as parameters, with clicks handed back through the lambdas. CoinIcon
 * bridges to the view-based GFXUtils loader, and both SelectedInfoSection and CoinItem use it, so
 * icons appear the same in both places.
 */
package com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose

import android.widget.ImageView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinTable
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.ExchangeMarketTable
import com.sellalin.elegant.coinalarm.R
import com.sellalin.elegant.coinalarm.Utils.AppExecutors
import com.sellalin.elegant.coinalarm.Utils.GFXUtils
import com.sellalin.elegant.coinalarm.Utils.formatCryptoPrice

/**
 * The editor's top bar: back, the title (new or edit) and, for an existing alarm, delete.
 */
@Composable
fun TopBarView(isNewAlarm: Boolean, onBackClick: () -> Unit, onDeleteClick: () -> Unit) {
    // The 24dp top padding keeps the bar below the status bar area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBackClick) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
        }
        Text(
            text = stringResource(if (isNewAlarm) R.string.new_notification else R.string.edit_notification),
            modifier = Modifier.weight(1f),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        // Delete appears only when editing an existing alarm; a new one has nothing to delete yet.
        if (!isNewAlarm) {
            IconButton(onClick = onDeleteClick) {
                Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.action_delete))
            }
        }
    }
}

/**
 * The coin's icon, loaded through GFXUtils like the list screens; the placeholder shows until it
 * arrives.
 */
@Composable
fun CoinIcon(symbol: String, iconVersion: Int, dbController: DatabaseController?, modifier: Modifier = Modifier) {
    // The loader fills a classic ImageView, so Compose hosts one through AndroidView. factory runs
    // once per view and sets the placeholder; update runs after creation and again on
    // recompositions with changed arguments, each time handing the same ImageView to
    // DownloadCoinIcon. The symbol is lowercased to build the icon name, e.g. "BTC" becomes "btc".
    AndroidView(
        factory = { context -> ImageView(context).apply { setImageResource(R.drawable.ic_placeholder) } },
        modifier = modifier,
        update = { imageView ->
            val coinName = symbol.lowercase()
            GFXUtils.DownloadCoinIcon(coinName, "https://icons.example/coin_icons_v2/$coinName.png",
                iconVersion, dbController, AppExecutors.getInstanse(), imageView)
        }
    )
}

/**
 * What is selected so far: the exchange, and the coin with its pair and last prices.
 */
@Composable
fun SelectedInfoSection(
    selectedExchange: ExchangeMarketTable?,
    selectedCoin: CoinTable?,
    iconVersion: Int,
    dbController: DatabaseController?
) {
    // With neither selection nothing is emitted at all, not even the column's padding.
    if (selectedExchange == null && selectedCoin == null) return
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 8.dp)) {
        // The exchange line and the coin row are independent, so either may show alone.
        selectedExchange?.let {
            Text(text = "${stringResource(R.string.exchange_name)}: ${it.name}", fontSize = 16.sp)
        }
        selectedCoin?.let { coin ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                CoinIcon(coin.symbol, iconVersion, dbController, Modifier.size(32.dp))
                Spacer(modifier = Modifier.width(8.dp))
                Column {
                    Text(text = "${coin.symbol}/${coin.pairSymbol} ${coin.name ?: ""}", fontWeight = FontWeight.Bold)
                    // A BTC pair shows lastPriceBtc followed by "BTC"; any other pair shows
                    // lastPriceUsd followed by the pair symbol, e.g. "… USDT" for ETH/USDT.
                    Text(text = "${stringResource(R.string.current_price)}: " +
                            if (coin.pairSymbol == "BTC") "${coin.lastPriceBtc.formatCryptoPrice()} BTC"
                            else "${coin.lastPriceUsd.formatCryptoPrice()} ${coin.pairSymbol}")
                }
            }
        }
    }
}

/**
 * The selected coin's 7d, 24h and 1h changes, green up and red down.
 */
@Composable
fun PriceChangesRow(percent7d: Float?, percent24h: Float?, percent1h: Float?) {
    // SpaceBetween spreads the three columns across the width in the order 7d, 24h, 1h.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        PercentText(stringResource(R.string.days_7), percent7d)
        PercentText(stringResource(R.string.hours_24), percent24h)
        PercentText(stringResource(R.string.hour_1), percent1h)
    }
}

/**
 * A null percent is treated as 0.0 for the colour, so it shows "-" uncoloured; exactly 0 is
 * uncoloured too. For example 2.5 is drawn green and -1.2 red, both formatted by
 * GFXUtils.getPercentText.
 */
@Composable
private fun PercentText(label: String, percent: Float?) {
    val value = percent?.toDouble() ?: 0.0
    val color = when {
        value > 0 -> colorResource(R.color.bg_price_up)
        value < 0 -> colorResource(R.color.bg_price_down)
        else -> Color.Unspecified
    }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = label, fontSize = 12.sp)
        Text(text = if (percent == null) "-" else GFXUtils.getPercentText(value), color = color)
    }
}
