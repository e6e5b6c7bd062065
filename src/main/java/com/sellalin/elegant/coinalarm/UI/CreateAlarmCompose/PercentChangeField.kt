package com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Поле до тех пор, пока не будет написан текст процента, когда текст введен пропадает
 */
@Composable
fun PercentChangeField(
    currentPercent: String,
    onPercentChanged: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The text is controlled by the caller: typed input shows only after currentPercent is updated
    // from onPercentChanged.
    TextField(
        value = currentPercent, // Текущий ввод
        singleLine = true,
        onValueChange = onPercentChanged, // Вызов функции отправки значения
        modifier = modifier
            .height(70.dp)
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number, // Ввод только цифр
            imeAction = ImeAction.Done, // Кнопка отправки
        ),
        placeholder = {
            Text("Percent change")
        },
        leadingIcon = {
            Text("%")
        },
        trailingIcon = {
            if (currentPercent.isNotEmpty()) { // Показываем кнопку только при вводе
                // Clearing sends an empty string through the same callback, which hides this
                // button.
                IconButton(onClick = { onPercentChanged("") }) {

                }
            } else null // Не отображать иконку, если текст пуст
        },
    )
}

/**
 * Keeps the field's offset inside the scrolled content and animates to it on focus, so the focused
 * field is moved to the top of the visible area.
 */
fun Modifier.bringIntoView(scrollState: ScrollState) = composed {
    // Remembered so the last measured offset survives recomposition; it stays 0, scrolling to the
    // top, if focus arrives before the first layout.
    var scrollToPosition by remember { mutableStateOf(0f) }
    val scope = rememberCoroutineScope()
    this.onGloballyPositioned {
            // positionInRoot shrinks as the content scrolls, so adding the current scroll gives a
            // fixed content offset: scroll 300 plus y 150 gives 450.
            scrollToPosition = scrollState.value + it.positionInRoot().y
        }
        .onFocusEvent {
            // Scroll to the set position on focus event
            if (it.isFocused) {
                // animateScrollTo suspends, so it runs in a coroutine tied to this composition.
                scope.launch {
                    scrollState.animateScrollTo(scrollToPosition.toInt())
                }
            }
        }
}
