package com.sellalin.elegant.coinalarm.UI.IntialScreens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.sellalin.elegant.coinalarm.R

/**
 * Labels for the Next and Allow buttons are kept here, so recompositions reuse these lambda
 * instances instead of rebuilding them.
 */
@Suppress("ktlint:standard:property-naming")
internal object `ComposableSingletons$WelcomePushActivityKt` {
  val `lambda$733226658`: @Composable RowScope.() -> Unit = {
    Text(stringResource(id = R.string.next_button))
  }

  val `lambda$2070531764`: @Composable RowScope.() -> Unit = {
    Text(stringResource(id = R.string.allow_button))
  }
}
