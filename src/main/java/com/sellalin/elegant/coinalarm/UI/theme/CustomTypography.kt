/*
 * Holds text styles kept outside the Material Typography, so callers reference them directly
 * rather than through MaterialTheme.typography.
 */
package com.sellalin.elegant.coinalarm.UI.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object CustomTypography {

    /**
     * Title style in the ArchivoBlack family from Type.kt, at Normal weight, the only weight
     * registered for that family.
     */
    val generalTitleLarge = TextStyle(
        fontFamily = ArchivoBlack,
        fontWeight = FontWeight.Normal,
        fontSize = 22.sp,
        lineHeight = 28.sp,
        letterSpacing = 0.sp
    )

    /** Button labels of the welcome screens. */
    val generalTextLarge = TextStyle(
        fontWeight = FontWeight.SemiBold,
        fontSize = 16.sp,
        lineHeight = 24.sp,
        letterSpacing = 0.sp
    )
}
