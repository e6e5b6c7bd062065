/*
 * Generic Compose building block: a header row toggles a saved expanded flag, and while the flag
 * is set a height-capped lazy list renders each element through the caller's content slot and
 * reports taps through onItemClick.
 */
package com.sellalin.elegant.coinalarm.widgets.mycomposable

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A section title and the items it shows when expanded. */
data class ExpandableItem<T>(val title: String, val items: List<T>)

/**
 * A titled section that expands to list its items; a tap on an item reports it and collapses the
 * section. The list is bounded by maxHeight, since the section itself sits in a scrolling parent.
 */
@Composable
fun <T> ExpandableSection(
    item: ExpandableItem<T>,
    content: @Composable (T) -> Unit,
    onItemClick: (T) -> Unit,
    maxHeight: Dp = 300.dp
) {
    /**
     * rememberSaveable keeps the open or closed state across recomposition and activity recreation
     * such as rotation; a section starts collapsed.
     */
    var isExpanded by rememberSaveable { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { isExpanded = !isExpanded }
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title all the width the arrow leaves, so a long title wraps
            // instead of pushing the icon off the row.
            Text(
                text = item.title,
                modifier = Modifier.weight(1f),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            // Points up while open and down while closed; the title doubles as the icon's
            // accessibility description.
            Icon(
                imageVector = if (isExpanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                contentDescription = item.title
            )
        }
        if (isExpanded) {
            // The cap is only an upper bound: with two short items the list is just as tall as
            // those two rows.
            LazyColumn(modifier = Modifier.heightIn(max = maxHeight)) {
                // Elements are shown in list order; an empty list shows nothing under the open
                // header.
                items(item.items) { element ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The callback runs before the section collapses; clearing
                                // isExpanded then drops the LazyColumn on the next recomposition.
                                onItemClick(element)
                                isExpanded = false
                            }
                            .padding(vertical = 8.dp)
                    ) {
                        // The caller's content draws the row body, while the surrounding Row
                        // supplies the click target and 8 dp vertical padding.
                        content(element)
                    }
                }
            }
        }
    }
}
