package com.sellalin.elegant.coinalarm.UI.IntialScreens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.sellalin.elegant.coinalarm.R

/**
 * Labels for the Repeat and Start buttons are kept here, so recompositions reuse these lambda
 * instances instead of rebuilding them.
 */
@Suppress("ktlint:standard:property-naming")
internal object `ComposableSingletons$WelcomeSelectMarketsActivityKt` {
  val `lambda$-1337925030`: @Composable RowScope.() -> Unit = {
    Text(stringResource(id = R.string.repeat_button))
  }

  val `lambda$-1608179541`: @Composable RowScope.() -> Unit = {
    Text(stringResource(id = R.string.start_button))
  }
}
