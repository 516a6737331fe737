/*
 * Builds the app's single light Material 3 color scheme from the palette constants and wraps the
 * given content in it. RoundsTheme also colors the system bars to match, then hands the scheme and
 * Typography to MaterialTheme for all content below it.
 */
package com.sylerix.native_app.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

// Light theme only
private val LightColorScheme = lightColorScheme(
    // Primary
    primary = Primary700,              // Deep green (#047857)
    onPrimary = Color.White,
    primaryContainer = Primary100,     // Soft mint tint
    onPrimaryContainer = Primary900,

    // Secondary
    secondary = DeepTeal,              // Deep teal (#0D6E69)
    onSecondary = Color.White,
    secondaryContainer = Primary50,
    onSecondaryContainer = Primary800,

    // Tertiary - Accents
    tertiary = AccentGold,             // Soft gold (#C9A227)

    // Background & Surfaces - Clinical white
    background = BackgroundWhite,      // #F5F7FA Clinical white
    onBackground = TextPrimary,        // #1A1A1A
    surface = Color.White,
    onSurface = TextPrimary,
    surfaceVariant = Slate50,
    onSurfaceVariant = TextSecondary,

    // Error
    error = Error,
    onError = Color.White,

    // Outline
    outline = CardBorder,
)


@Composable
fun RoundsTheme(
    content: @Composable () -> Unit
) {
    // Always use light theme
    val colorScheme = LightColorScheme

    val view = LocalView.current
    // The cast below assumes the view's context is an Activity, so window changes are skipped when
    // rendering in edit mode, such as in previews.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the window is changed outside of
        // composition itself.
        SideEffect {
            val window = (view.context as Activity).window
            // The status bar matches the app background, while the navigation bar matches the
            // white surface color.
            window.statusBarColor = BackgroundWhite.toArgb()
            window.navigationBarColor = Color.White.toArgb()
            // Use dark icons on light background
            WindowCompat.getInsetsController(window, view).apply {
                isAppearanceLightStatusBars = true
                isAppearanceLightNavigationBars = true
            }
        }
    }

    // Composables inside content read these colors and typography through MaterialTheme.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
