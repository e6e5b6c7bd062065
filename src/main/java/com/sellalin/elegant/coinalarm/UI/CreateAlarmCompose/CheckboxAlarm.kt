/*
 * Draws one row with an alarm icon, a localized label and a checkbox for turning an alarm on or
 * off. The row keeps no state of its own. The box shows whatever checked value the caller passes
 * and reports each tap through onCheckedChange, so the caller must store the new value and pass it
 * back before the tick changes.
 */
package com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.sellalin.elegant.coinalarm.R

/**
 * With the default arguments the box stays unticked and taps have no effect.
 */
@Composable
fun CheckboxAlarm(
    checked: Boolean = false,
    onCheckedChange: (Boolean) -> Unit = {}
) {
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Default.Alarm,
            contentDescription = "Alarm icon",
            modifier = Modifier.size(24.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        // The label is read from the current context's string resources on each recomposition.
        val context = LocalContext.current
        val text = context.getString(R.string.set_alarm)

        Text(text = text, modifier = Modifier)

        // Layout reserves 48dp, while scale only enlarges the drawing 1.5 times around its centre,
        // so the box looks larger without pushing its neighbours.
        Checkbox(
            checked = checked,
            onCheckedChange = { onCheckedChange(it) },
            modifier = Modifier
                .scale(1.5f)
                .size(48.dp),
            colors = CheckboxDefaults.colors(
                checkedColor = MaterialTheme.colorScheme.primary,
                uncheckedColor = MaterialTheme.colorScheme.outline,
                checkmarkColor = MaterialTheme.colorScheme.onPrimary
            )
        )
    }
}
