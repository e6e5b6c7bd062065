/*
 * Builds one row of an alarm form where the user sets a percent change, a direction and a time
 * interval. The caller owns all three values: each control shows the string it is given and
 * reports a new choice through its callback, so the row changes only when the caller passes the
 * new value back in. The percent field takes whatever width is left over, and the two dropdown
 * buttons keep fixed widths. The only state kept here is which of the two menus is open.
 */
package com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.sellalin.elegant.coinalarm.R

/**
 * Neither button checks its value against its menu's options, so a value outside the list is still
 * shown as it stands.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PercentChangeRow(
    percentChange: String,
    onPercentChanged: (String) -> Unit,
    selectedDirection: String,
    onDirectionChanged: (String) -> Unit,
    selectedTimeInterval: String,
    onTimeIntervalChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keeping one flag per menu lets each open and close on its own. remember keeps them across
    // recompositions, and each is set true by its button and false by a dismissal or a pick.
    var isDirectionMenuExpanded by remember { mutableStateOf(false) }
    var isIntervalMenuExpanded by remember { mutableStateOf(false) }

    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val coroutineScope = rememberCoroutineScope()

    Row(
        modifier = modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // % Value Input Field
        PercentChangeField(
            currentPercent = percentChange,
            onPercentChanged = onPercentChanged,
            modifier = Modifier
                .weight(1f)
        )
        Spacer(modifier = Modifier.width(8.dp))

        // Direction Dropdown
        Box(
            modifier = Modifier
                .width(100.dp)
                .height(56.dp)
                .wrapContentSize(Alignment.TopStart)
        ) {
            // The button fills its fixed box, and the box is the shared parent that the menu is
            // placed against, so the menu opens at the button.
            OutlinedButton(
                onClick = { isDirectionMenuExpanded = true },
                modifier = Modifier.fillMaxSize(),
                shape = RoundedCornerShape(4.dp),
            ) {
                Text(selectedDirection)
            }
            // The menu is capped at 200dp high; with only two entries it stays below that cap.
            DropdownMenu(
                expanded = isDirectionMenuExpanded,
                onDismissRequest = { isDirectionMenuExpanded = false },
                modifier = Modifier.heightIn(max = 200.dp)
            ) {
                // The labels are read from string resources on each composition, so they follow
                // the device language. The label itself is what goes to onDirectionChanged, so the
                // caller gets the translated text rather than a fixed code.
                val directions = listOf(
                    LocalContext.current.getString(R.string.up),
                    LocalContext.current.getString(R.string.down)
                )
                // A pick reports the choice first and then closes the menu. Picking the value that
                // is already selected still calls the callback.
                directions.forEach { direction ->
                    DropdownMenuItem(
                        text = { Text(direction) },
                        onClick = {
                            onDirectionChanged(direction)
                            isDirectionMenuExpanded = false
                        }
                    )
                }
            }
        }
        Spacer(modifier = Modifier.width(8.dp))
        // Time Interval Dropdown
        Box(
            modifier = Modifier
                .width(80.dp)
                .height(56.dp)
                .wrapContentSize(Alignment.TopStart)
        ) {
            // These interval labels are fixed literals and are not translated; a choice such as
            // "24H" reaches onTimeIntervalChanged exactly as written here.
            val timeIntervals = listOf("1H", "24H", "7D")
            OutlinedButton(
                onClick = { isIntervalMenuExpanded = true },
                modifier = Modifier.fillMaxSize(),
                shape = RoundedCornerShape(4.dp),
            ) {
                Text(selectedTimeInterval)
            }
            DropdownMenu(
                expanded = isIntervalMenuExpanded,
                onDismissRequest = { isIntervalMenuExpanded = false },
                modifier = Modifier.heightIn(max = 200.dp)
            ) {
                // This works like the direction menu: report the chosen interval, then close the
                // menu.
                timeIntervals.forEach { interval ->
                    DropdownMenuItem(
                        text = { Text(interval) },
                        onClick = {
                            onTimeIntervalChanged(interval)
                            isIntervalMenuExpanded = false
                        }
                    )
                }
            }
        }
    }
}
