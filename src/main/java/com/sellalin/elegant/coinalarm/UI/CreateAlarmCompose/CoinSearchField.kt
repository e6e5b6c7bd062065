/*
 * Shows a one-line search box for coin names and reports every edit and every clear to the caller.
 * The text on screen lives in the field's own remembered state. Each change updates that state
 * first and then goes to onSearchQueryChanged, so typing still shows even if the caller ignores
 * the callback.
 */
package com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Composable
fun CoinSearchField(
    searchQuery: String,
    onSearchQueryChanged: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Seeded from searchQuery only on first composition; later searchQuery values passed in do not
    // replace the text shown here.
    var internalSearchQuery by remember { mutableStateOf(searchQuery) }

    // singleLine keeps the text on one line, and ImeAction.Next shows a Next key on the keyboard
    // instead of a search or done key.
    TextField(
        value = internalSearchQuery,
        onValueChange = {
            internalSearchQuery = it
            onSearchQueryChanged(it)
        },
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 8.dp),
        label = { Text("Search coin") },
        placeholder = { Text("Enter coin name") },
        leadingIcon = {
            Icon(
                imageVector = Icons.Filled.Search,
                contentDescription = "Search"
            )
        },
        trailingIcon = {
            if (internalSearchQuery.isNotEmpty()) {
                // Shown only while there is text. A tap empties the local state and also sends an
                // empty string to the caller, so both copies stay in step.
                IconButton(onClick = {
                    internalSearchQuery = ""
                    onSearchQueryChanged("")
                }) {
                    Icon(
                        imageVector = Icons.Filled.Clear,
                        contentDescription = "Clear Search"
                    )
                }
            }
        },
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next
        ),
        singleLine = true
    )
}
