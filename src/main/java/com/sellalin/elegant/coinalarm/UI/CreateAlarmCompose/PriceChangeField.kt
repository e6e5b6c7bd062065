/*
 * Compose text field for entering an alarm price. It keeps its own TextFieldValue (text plus
 * cursor) in step with a String held by the caller. Changes from outside are copied in by a
 * LaunchedEffect, and edits go back out through onValueChange. The first time an empty field gains
 * focus, it is filled with the selected coin's last price. A private helper picks the leading icon
 * from the coin's pair symbol.
 */
package com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinTable
import com.sellalin.elegant.coinalarm.R
import com.sellalin.elegant.coinalarm.Utils.formatCryptoPrice

@Composable
fun PriceChangeField(
    value: String,
    onValueChange: (String) -> Unit,
    onFocusChanged: (FocusState) -> Unit = {},
    selectedCoin: CoinTable?,
    modifier: Modifier = Modifier
) {
    // Remembered once without a key, so later changes to value reach this state only through the
    // effect below; the cursor starts after the last character.
    var textFieldValue by remember {
        mutableStateOf(TextFieldValue(value, selection = TextRange(value.length)))
    }
    // Holds the focus state seen by the previous focus callback, so the prefill below runs only on
    // the change from unfocused to focused.
    var isFocused by remember { mutableStateOf(false) }
    // Sync external value; keep the cursor position while the user is editing
    LaunchedEffect(value) {
        if (!isFocused) {
            textFieldValue = TextFieldValue(value, selection = TextRange(value.length))
        } else {
            textFieldValue = textFieldValue.copy(text = value)
        }
    }

    TextField(
        value = textFieldValue,
        onValueChange = {
            textFieldValue = it
            onValueChange(it.text)
        },
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 8.dp)
            .onFocusChanged { focusState ->
                onFocusChanged(focusState)
                // Only an empty field is prefilled; a field that already has text keeps it.
                if (focusState.isFocused && !isFocused) {
                    if (selectedCoin != null && textFieldValue.text.isEmpty()) {
                        // The match is case-sensitive: only a pair symbol of exactly BTC uses
                        // lastPriceBtc, and every other symbol uses lastPriceUsd.
                        val price = if (selectedCoin.pairSymbol.equals("BTC"))
                            selectedCoin.lastPriceBtc.formatCryptoPrice()
                        else
                            selectedCoin.lastPriceUsd.formatCryptoPrice()
                        textFieldValue = textFieldValue.copy(
                            text = price,
                            selection = TextRange(price.length)
                        )
                    }
                    // Runs on every focus gain, prefilled or not, so the caller gets the price
                    // that was inserted without the user typing.
                    onValueChange(textFieldValue.text)
                }
                // Updated after the check above, so that check compares against the previous focus
                // state.
                isFocused = focusState.isFocused
            },
        label = {
            Text("Price")
        },
        placeholder = {
            Text("Updating Price")
        },
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Next
        ),
        leadingIcon = {
            Icon(
                painter = painterResource(id = getCoinIconResource(selectedCoin)),
                contentDescription = "Search",
                modifier = Modifier
                    .size(32.dp).padding(end = 4.dp)
            )
        },
        trailingIcon = {
            if (textFieldValue.text.isNotEmpty()) {
                // Shown only while there is text; it empties the field, puts the cursor at 0 and
                // tells the caller.
                IconButton(onClick = {
                    textFieldValue = TextFieldValue("", TextRange.Zero)
                    onValueChange("")
                }) {
                    Icon(
                        imageVector = Icons.Default.Clear,
                        contentDescription = "Clear"
                    )
                }
            }
        }
    )
}

/**
 * A pair symbol equal to BTC, in any letter case, gives the BTC drawable. Every other case,
 * including a null coin (the contains branch falls back to true), gives the USDT drawable.
 */
private fun getCoinIconResource(coin: CoinTable?): Int {
    return when {
        coin?.pairSymbol.equals("BTC", ignoreCase = true) -> R.drawable.ic_currency_btc
        coin?.pairSymbol?.contains(
            "USD",
            ignoreCase = true
        ) ?: true -> R.drawable.ic_currency_usdt

        else -> R.drawable.ic_currency_usdt
    }
}
