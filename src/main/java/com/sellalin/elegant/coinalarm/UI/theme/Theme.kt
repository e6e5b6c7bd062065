/*
 * Picks a Material 3 color scheme and a full-screen background color from an app theme id, then
 * wraps the given content in both. The id is forceTheme when one is passed, otherwise the value
 * ActivityUtils.getCurrentAppTheme returns for the current context. It is remembered per
 * forceTheme value. The light and dark schemes are built from the grays in Color.kt, and the
 * typography comes from Type.kt.
 */
package com.sellalin.elegant.coinalarm.UI.theme

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource

import com.sellalin.elegant.coinalarm.R
import com.sellalin.elegant.coinalarm.Utils.ActivityUtils

/**
 * Monochrome light scheme: black primary on white surfaces, containers in light grays and a
 * Gray900 scrim at 32% alpha; only the error roles use non-gray colors.
 */
private val LightColorScheme = lightColorScheme(
    primary = Black,
    onPrimary = White,
    primaryContainer = Gray300,
    onPrimaryContainer = Black,

    secondary = Gray700,
    onSecondary = White,
    secondaryContainer = Gray300,
    onSecondaryContainer = Gray900,

    tertiary = Gray600,
    onTertiary = White,
    tertiaryContainer = Gray300,
    onTertiaryContainer = Gray800,

    background = White,
    onBackground = Black,

    surface = White,
    onSurface = Black,
    surfaceVariant = Gray200,
    onSurfaceVariant = Gray800,
    inverseSurface = Black,
    inverseOnSurface = White,
    inversePrimary = White,
    error = Color(0xFFBA1A1A),
    onError = White,
    errorContainer = Color(0xFFFFDAD6),
    onErrorContainer = Color(0xFF410002),

    outline = Gray400,
    outlineVariant = Gray300,
    scrim = Gray900.copy(alpha = 0.32f),
)

/**
 * Mirrors the light scheme with black and white swapped, Gray800 containers and a black scrim at
 * half alpha; the error roles again are the only non-gray colors.
 */
private val DarkColorScheme = darkColorScheme(
    primary = White,
    onPrimary = Black,
    primaryContainer = Gray800,
    onPrimaryContainer = White,

    secondary = Gray400,
    onSecondary = Black,
    secondaryContainer = Gray800,
    onSecondaryContainer = Gray300,

    tertiary = Gray300,
    onTertiary = Black,
    tertiaryContainer = Gray800,
    onTertiaryContainer = Gray300,

    background = Black,
    onBackground = White,

    surface = Black,
    onSurface = White,
    surfaceVariant = Gray800,
    onSurfaceVariant = Gray300,
    inverseSurface = White,
    inverseOnSurface = Black,
    inversePrimary = Black,

    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),

    outline = Gray600,
    outlineVariant = Gray700,

    scrim = Black.copy(alpha = 0.5f)
)

@Composable
fun ComposePracticeTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    forceTheme: Int? = null,
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    // Keyed only on forceTheme, so with a null forceTheme the stored id is read once and kept
    // across recompositions. A later change to the stored theme is not seen until the key changes
    // or this call leaves composition. For example, passing MIDNIGHT_THEME after null recomputes
    // the id.
    val currentAppTheme = remember(forceTheme) {
        forceTheme ?: ActivityUtils.getCurrentAppTheme(context)
    }

    // Runs on every recomposition of this function, not only when the id is read.
    Log.d("Theme.kt", "---------> currentAppTheme = $currentAppTheme")

    // The theme ids of ActivityUtils select the background color and color scheme
    val colorBackground = when (currentAppTheme) {
        // Only midnight gets the midnight surface; day, night and any unknown id share the default
        // surface.
        ActivityUtils.DAY_THEME -> colorResource(id = R.color.surface)
        ActivityUtils.MIDNIGHT_THEME -> colorResource(id = R.color.surface_midnight)
        ActivityUtils.NIGHT_THEME -> colorResource(id = R.color.surface)
        else -> colorResource(id = R.color.surface)
    }

    // Midnight and night both map to the dark scheme, so night pairs dark colors with the default
    // surface background.
    val colorScheme = when (currentAppTheme) {
        ActivityUtils.DAY_THEME -> LightColorScheme
        ActivityUtils.MIDNIGHT_THEME -> DarkColorScheme
        ActivityUtils.NIGHT_THEME -> DarkColorScheme
        else -> LightColorScheme  // 기본값
    }

    // The content is composed once, themed, on the background color chosen above.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography
    ) {
        // Fills all available space and paints colorBackground behind the content, so that color
        // shows wherever the content draws nothing; the content starts at the top-start corner.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colorBackground),
            contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    }
}
