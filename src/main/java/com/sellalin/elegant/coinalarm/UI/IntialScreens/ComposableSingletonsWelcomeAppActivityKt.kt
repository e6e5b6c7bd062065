package com.sellalin.elegant.coinalarm.UI.IntialScreens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.sellalin.elegant.coinalarm.R

@Suppress("ktlint:standard:property-naming")
internal object `ComposableSingletons$WelcomeAppActivityKt` {
  /**
   * The Next button label is kept in a singleton, so recompositions reuse one lambda instance.
   */
  val `lambda$1414591915`: @Composable RowScope.() -> Unit = {
    Text(stringResource(id = R.string.next_button))
  }
}
