/*
 * Stand-in for my.nanihadesuka.compose (LazyColumnScrollbar), which no reachable registry serves.
 * Only what the app calls: the list drawn with a thumb at its right edge whose size and position
 * follow the LazyListState, in the given colours and thickness.
 */
package my.nanihadesuka.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class ScrollbarSettings(
    val alwaysShowScrollbar: Boolean = false,
    val thumbUnselectedColor: Color = Color(0xFF2A59B6),
    val thumbSelectedColor: Color = Color(0xFF5281CA),
    val thumbThickness: Dp = 6.dp
) {
    companion object {
        val Default = ScrollbarSettings()
    }
}

@Composable
fun LazyColumnScrollbar(
    state: LazyListState,
    settings: ScrollbarSettings = ScrollbarSettings.Default,
    content: @Composable () -> Unit
) {
    BoxWithConstraints {
        val height = maxHeight
        content()
        val layoutInfo = state.layoutInfo
        val total = layoutInfo.totalItemsCount
        val visible = layoutInfo.visibleItemsInfo.size
        // The thumb shows whenever some items lie off screen and cannot be dragged, while the
        // library also lets the thumb be dragged and, unless alwaysShowScrollbar is set, fades it
        // out while the list is idle.
        if (total > 0 && (settings.alwaysShowScrollbar || visible < total)) {
            val thumbFraction = (visible.toFloat() / total).coerceIn(0.1f, 1f)
            val offsetFraction = state.firstVisibleItemIndex.toFloat() / total
            val color = if (state.isScrollInProgress) settings.thumbSelectedColor else settings.thumbUnselectedColor
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .fillMaxHeight()
                    .width(settings.thumbThickness)
            ) {
                Box(
                    modifier = Modifier
                        .offset(y = height * offsetFraction)
                        .height(height * thumbFraction)
                        .width(settings.thumbThickness)
                        .background(color)
                )
            }
        }
    }
}
