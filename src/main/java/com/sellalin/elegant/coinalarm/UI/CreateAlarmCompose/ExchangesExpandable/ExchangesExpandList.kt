/*
 * Renders the exchange markets as one expandable section inside a LazyColumn, titled with the
 * market count and the current choice. The caller holds the selected exchange. The click callback
 * goes to ExpandableSection unchanged, so the title only updates once the new selection comes back
 * through selectedExchange.
 */
package com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose.ExchangesExpandable

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.ExchangeMarketTable
import com.sellalin.elegant.coinalarm.R
import com.sellalin.elegant.coinalarm.widgets.mycomposable.ExpandableItem
import com.sellalin.elegant.coinalarm.widgets.mycomposable.ExpandableSection

@Composable
fun ExchangesExpandList(
    exchanges: List<ExchangeMarketTable>,
    onExchangeSelected:(ExchangeMarketTable?) -> Unit,
    selectedExchange:ExchangeMarketTable?
){
    val localContext = LocalContext.current
    // The title shows the market count and, once chosen, the selected exchange
    val titleList = if(selectedExchange != null){
        // With four markets and Binance chosen, this is the count string formatted for four,
        // followed by ": Binance".
        localContext.getString(R.string.exchange_market_title,exchanges.size)+ ": "+selectedExchange.name
    }else localContext.getString(R.string.exchange_market_title,exchanges.size)
    val exchangesList = ExpandableItem(titleList,exchanges)
    LazyColumn(){
        // The whole list sits in one lazy item.
        item {
            ExpandableSection(
                item = exchangesList,
                { exchange -> Text(text = exchange.name) },
                onItemClick = onExchangeSelected
            )
        }
    }
}
