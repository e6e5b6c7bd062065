/*
 * Draws the create or edit alarm screen without holding any state of its own. Every shown value
 * comes in as a parameter, and every user action goes out through a callback, so the caller owns
 * selection, search text, thresholds and the checkbox. A top bar stays fixed while the space below
 * shows either a centered spinner or one scrolling form. The form stacks, in order, the exchange
 * picker, coin search and coin list, selected-item info, optional recent price changes, the
 * trigger inputs, the checkbox and the save button. The icon version for the info section is read
 * from the database controller during composition.
 */
package com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinTable
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.ExchangeMarketTable
import com.sellalin.elegant.coinalarm.R
import com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose.CoinsExpandable.CoinsExpandList
import com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose.ExchangesExpandable.ExchangesExpandList
import com.sellalin.elegant.coinalarm.api.models.exchanges.CoinPercentsDto

/**
 * Takes each input as a value paired with its change callback. searchQuery goes to both the search
 * field and the coin list, so the list filters by whatever text the caller last stored. A null
 * dbController makes the icon version fall back to 1.
 */
@Composable
fun CreateAlarmContent(
    isNewAlarm: Boolean,
    exchanges: List<ExchangeMarketTable>,
    coins: List<CoinTable>,
    selectedExchange: ExchangeMarketTable?,
    selectedCoin: CoinTable?,
    isLoading: Boolean,
    error: String?,
    coinPercents: CoinPercentsDto?,
    onBackClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onExchangeSelected: (ExchangeMarketTable) -> Unit,
    onCoinSelected: (CoinTable) -> Unit,
    onSearchQueryChanged: (String) -> Unit,
    searchQuery: String = "",
    onPriceRisesAboveChanged: (String) -> Unit,
    priceRisesAbove: String = "",
    onPriceDropsBelowChanged: (String) -> Unit,
    priceDropsBelow: String = "",
    onPercentChanged: (String) -> Unit,
    percentChange: String = "",
    onDirectionChanged: (String) -> Unit,
    selectedDirection: String = "",
    onTimeIntervalChanged: (String) -> Unit,
    selectedTimeInterval: String = "",
    onPriceAboveFocusChanged: (FocusState) -> Unit = {},
    onPriceBelowFocusChanged: (FocusState) -> Unit = {},
    isAlarmChecked: Boolean = false,
    onAlarmCheckedChange: (Boolean) -> Unit = {},
    onSaveClick: () -> Unit = {},
    dbController: DatabaseController?,
    modifier: Modifier = Modifier
) {
    // The top bar takes its natural height, and the content box below takes the rest through
    // weight(1f).
    Column(modifier = modifier.fillMaxSize()) {
        TopBarView(
            isNewAlarm = isNewAlarm,
            onBackClick = onBackClick,
            onDeleteClick = onDeleteClick
        )

        // The spinner shows only while loading with no exchanges yet. Once exchanges exist, a
        // later load with isLoading true keeps the form on screen instead of blanking it.
        if (isLoading && exchanges.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f)
                    .navigationBarsPadding(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else {

            val nestedScrollConnection = remember {
                object : NestedScrollConnection {}
            }

            // imePadding on this weighted box shrinks the form area above the on-screen keyboard,
            // so the scrolling column can bring a focused field into view.
            Box(
                modifier = Modifier
                    .imePadding()
                    .weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // verticalScroll measures its children with unbounded height, so each expandable
                // list below is wrapped in a Box whose heightIn gives it a finite maximum.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 300.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // ExchangesExpandList reports a nullable exchange. Null is dropped here, so
                    // onExchangeSelected only ever receives a real ExchangeMarketTable.
                    ExchangesExpandList(
                        exchanges = exchanges,
                        onExchangeSelected = { it?.let(onExchangeSelected) },
                        selectedExchange = selectedExchange
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
                CoinSearchField(
                    searchQuery = searchQuery,
                    onSearchQueryChanged = onSearchQueryChanged
                )
                Spacer(modifier = Modifier.height(8.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 400.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    CoinsExpandList(
                        coins = coins,
                        onCoinSelected = onCoinSelected,
                        selectedCoin = selectedCoin,
                        searchQuery = searchQuery,
                        dbController = dbController
                    )
                }
                // Reads the icon version from the app config on every recomposition. The fallback
                // of 1 applies only when dbController is null. A stored value that is not an
                // integer string makes toInt throw a NumberFormatException.
                val iconVersion = dbController?.let {
                    it.getAppConfigTable("CONFIG_ICON_VERSION").value.toInt()
                } ?: 1
                SelectedInfoSection(
                    selectedExchange = selectedExchange,
                    selectedCoin = selectedCoin,
                    iconVersion = iconVersion,
                    dbController = dbController
                )
                // The price-change row is left out entirely while coinPercents is null. When it is
                // present, the 7d, 24h and 1h values map to the matching parameters.
                coinPercents?.let { percents ->
                    PriceChangesRow(
                        percent7d = percents.percentChange7d,
                        percent24h = percents.percentChange24h,
                        percent1h = percents.percentChange1h
                    )
                }
                Text(
                    text = stringResource(R.string.when_to_send),
                    modifier = Modifier.padding(start = 0.dp, top = 5.dp, end = 0.dp, bottom = 5.dp),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(text = stringResource(R.string.price_rises_above))
                // Both price fields get selectedCoin, so each can react to the current coin. Focus
                // changes are passed up separately for the above and below thresholds.
                PriceChangeField(
                    value = priceRisesAbove,
                    onValueChange = onPriceRisesAboveChanged,
                    onFocusChanged = onPriceAboveFocusChanged,
                    selectedCoin = selectedCoin
                )
                Text(text = stringResource(R.string.price_drops_below))
                PriceChangeField(
                    value = priceDropsBelow,
                    onValueChange = onPriceDropsBelowChanged,
                    onFocusChanged = onPriceBelowFocusChanged,
                    selectedCoin = selectedCoin
                )
                Text(text = stringResource(R.string.change_percent))
                // Amount, direction and time interval arrive and leave as plain strings, so the
                // caller interprets them.
                PercentChangeRow(
                    percentChange = percentChange,
                    onPercentChanged = onPercentChanged,
                    selectedDirection = selectedDirection,
                    onDirectionChanged = onDirectionChanged,
                    selectedTimeInterval = selectedTimeInterval,
                    onTimeIntervalChanged = onTimeIntervalChanged
                )
                // The checkbox is controlled. It shows isAlarmChecked and changes only when the
                // caller updates that value from onAlarmCheckedChange.
                CheckboxAlarm(
                    checked = isAlarmChecked,
                    onCheckedChange = onAlarmCheckedChange
                )
                // Builds the button colors during composition: the container color comes from a
                // color resource and the content color from the current Material theme.
                val buttonColors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(R.color.bg_button_create_alert),
                    contentColor = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // The button passes the click straight to onSaveClick and does no checking of the
                // entered values itself.
                Button(
                    onClick = onSaveClick,
                    modifier = Modifier.fillMaxWidth(),
                    colors = buttonColors,
                    content = {
                        Text(
                            text = "Сохранить",
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                )
                // This trailing spacer takes its size from the keyboard inset so the button can
                // scroll above the keyboard. The enclosing Box already applies imePadding and
                // consumes that inset, so this spacer may measure zero.
                Spacer(modifier = Modifier.imePadding())
                }
            }
        }
    }
}
