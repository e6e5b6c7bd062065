/*
 * Shows sections in a lazily built scrolling column, where each section is a clickable header
 * followed by its items, which appear only while that section is expanded. One flag per section is
 * kept in a Compose state list. Header clicks flip these flags, or keep at most one open when
 * singleExpand is set, and then report the index. Item clicks call the section's own callback and
 * then the optional list-wide one.
 */
package com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose.CollapsableList

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun <T> CollapsableList(
    sections: List<CollapsableListSection<T>>,
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    expandByDefault: Boolean = false,
    onItemSelected: ((T) -> Unit)? = null,
    onHeaderClick: ((Int) -> Unit)? = null,
    singleExpand: Boolean = false,
) {
    // Keyed on sections, so passing a different list resets every flag to expandByDefault.
    // Example: three sections with the default false give [false, false, false], one flag per
    // section index.
    val expandedStates =
        remember(sections) { mutableStateListOf(*Array(sections.size) { expandByDefault }) }

    LazyColumn(
        modifier = modifier,
        state = state,
    ) {
        sections.forEachIndexed { index, section ->
            val isExpanded = expandedStates[index]

            item(key = "header_$index") {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = LocalIndication.current,
                            onClick = {
                                // In single-expand mode, opening one section collapses all others.
                                if (singleExpand) {
                                    // Uses isExpanded as captured at composition. From [true,
                                    // false, false], clicking index 0 gives all false, and
                                    // clicking index 2 gives [false, false, true].
                                    sections.indices.forEach { i ->
                                        expandedStates[i] = (i == index && !isExpanded)
                                    }
                                } else {
                                    // Flips only the clicked section and leaves the other flags
                                    // untouched.
                                    expandedStates[index] = !isExpanded
                                }
                                onHeaderClick?.invoke(index)
                            }
                        )
                        .padding(16.dp)
                ) {
                    section.header(isExpanded)
                }
            }

            if (isExpanded) {
                // Collapsed sections add no item rows, so they take up only their header row.
                items(section.items.size) { itemIndex ->
                    val item = section.items[itemIndex]
                    // Uses equality, so every item equal to selectedItem gets the highlight.
                    val isSelected = section.selectedItem == item

                    // The section's callback runs before the list-wide onItemSelected.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = LocalIndication.current,
                                onClick = {
                                    section.onItemSelected(item)
                                    onItemSelected?.invoke(item)
                                }
                            )
                            .background(
                                color = if (isSelected) MaterialTheme.colorScheme.primaryContainer
                                else MaterialTheme.colorScheme.surface
                            )
                            .padding(start = 32.dp, top = 12.dp, end = 16.dp, bottom = 12.dp)
                    ) {
                        // The selected or surface background and the indent padding are already
                        // applied around this content.
                        section.itemContent(item, isSelected)
                    }
                }
            }
        }
    }
}
