/*
 * Draws one tappable row for an exchange market, with a checkbox and the market name. The checked
 * state comes only from the shared set of selected ids, and both the row and the checkbox hand the
 * market id to the view model's toggleSelection, so the row keeps no selection state of its own.
 */
package com.sellalin.elegant.coinalarm.UI.IntialScreens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.ExchangeMarketTable
import com.sellalin.elegant.coinalarm.ViewModels.ExchangesViewModel

// Row content for one exchange market in the selection list.
@Composable
fun ExchangeMarketItem(
    exchange: ExchangeMarketTable,
    viewModel: ExchangesViewModel,
    selectedExchangeIds: State<Set<Int>>
) {
    val item: ExchangeMarketTable = exchange
    // Reading the State's value during composition redraws the row when the set changes; with the
    // set {3, 7} and id 7, the box shows checked.
    val isSelected = selectedExchangeIds.value.contains(item.id)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                viewModel.toggleSelection(item.id)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(
            checked = isSelected,
            onCheckedChange = {
                viewModel.toggleSelection(item.id)
            }
        )
        Text(
            text = item.name,
            modifier = Modifier.padding(start = 8.dp)
        )
    }
}
