/*
 * Builds a scrollable coin picker: coins are filtered by search text, grouped by symbol, ordered
 * by a USD price per group and by pair within each group, then shown in one expandable section.
 * The section title counts the listed entries and adds the selected symbol when there is one. When
 * a database controller is given, an icon version is read from its config and passed to each row,
 * and taps go back through onCoinSelected.
 */
package com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose.CoinsExpandable

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinTable
import com.sellalin.elegant.coinalarm.R
import com.sellalin.elegant.coinalarm.widgets.mycomposable.ExpandableItem
import com.sellalin.elegant.coinalarm.widgets.mycomposable.ExpandableSection

@Composable
fun CoinsExpandList(coins: List<CoinTable>,
                    onCoinSelected: (CoinTable) -> Unit, selectedCoin: CoinTable?, searchQuery: String ="", dbController: DatabaseController?){
    // Сортировка монет с сохранением всех пар
    val sortedCoins = remember(coins, searchQuery) {
        // Сначала фильтруем напрямую по searchQuery если он передан
        val directlyFiltered = if (searchQuery.isNotBlank()) {
            // Matching ignores case, and a coin whose name is null can only match on its symbol.
            coins.filter { coin ->
                coin.symbol.contains(searchQuery, ignoreCase = true) ||
                        (coin.name?.contains(searchQuery, ignoreCase = true) == true)
            }
        } else {
            coins
        }

        // Сначала группируем по монете (symbol)
        val groupedBySymbol = directlyFiltered.groupBy { it.symbol }

        // Затем сортируем группы по цене
        groupedBySymbol
            .map { (_, coinList) ->
                // Берем USDT пару как основную для расчета цены в USD
                val usdtPair = coinList.find { it.pairSymbol == "USDT" }
                // The group's price is the USDT pair's price, else the first pair's, else 0.0; for
                // example, ETH/BTC at 3000 and ETH/USDT at 3100 rank the group by 3100.
                val usdPrice = usdtPair?.lastPriceUsd
                    ?: coinList.firstOrNull()?.lastPriceUsd
                    ?: 0.0

                // Groups are sorted by that price, highest first. Within each group the pairs go
                // USDT, then BTC, then the rest by pair symbol, so ADA, USDT, BTC becomes USDT,
                // BTC, ADA.
                usdPrice to coinList
            }
            .sortedByDescending { (price, _) -> price }
            // Внутри каждой группы сортируем пары (USDT первым)
            .flatMap { (_, coinList) ->
                coinList.sortedWith(
                    compareBy<CoinTable> { coin ->
                        when (coin.pairSymbol) {
                            "USDT" -> 0
                            "BTC" -> 1
                            else -> 2
                        }
                    }.thenBy { it.pairSymbol }
                )
            }
    }

    val context = LocalContext.current

    // The count is of all listed pairs after filtering, not of distinct symbols.
    val title = if (selectedCoin != null) {
        "${context.getString(R.string.available_coins, sortedCoins.size)}: ${selectedCoin.symbol}"
    } else {
        context.getString(R.string.available_coins, sortedCoins.size)
    }
    val item = ExpandableItem(
        title = title,
        items = sortedCoins,
    )

    // Stays 1 when no controller is given; otherwise the stored config value must parse as an
    // integer.
    var iconVersion: Int = 1
    if (dbController != null) {
        iconVersion = dbController.getAppConfigTable("CONFIG_ICON_VERSION").value.toInt()
    }

    LazyColumn() {

        item {

            // A row counts as selected when its id equals the selected coin's id, even if it is a
            // different object.
            ExpandableSection(item = item, content = {coin ->
                val isSelected = selectedCoin != null && coin.id == selectedCoin.id

                CoinItem(coin, isSelected, dbController!!, iconVersion)
            }, onItemClick = {coin ->
                onCoinSelected(coin)
            }, maxHeight = 400.dp)
        }
    }

}
