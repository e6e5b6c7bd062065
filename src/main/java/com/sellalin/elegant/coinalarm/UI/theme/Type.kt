/*
 * Defines the bundled font family and the Material 3 Typography that ComposePracticeTheme hands to
 * MaterialTheme.
 */
package com.sellalin.elegant.coinalarm.UI.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.sellalin.elegant.coinalarm.R

/**
 * Wraps the bundled regular font at Normal weight only.
 */
val ArchivoBlack = FontFamily(
    Font(R.font.archivoblack_regular, FontWeight.Normal)
)

/**
 * Only bodyLarge is set here; every other text style keeps the Material 3 default.
 */
val Typography = Typography(
    bodyLarge = TextStyle(
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 24.sp,
        letterSpacing = 0.5.sp
    )
)
