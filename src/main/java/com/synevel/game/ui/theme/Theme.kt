/*
 * Supplies a fixed warm light Material 3 color scheme and wraps composable content in it, so
 * content inside reads these colors through MaterialTheme.colorScheme.
 */
package com.synevel.game.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Warm light palette
private val WarmScheme = lightColorScheme(
    primary = Color(0xFFEF6C00),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFFFE0B2),
    onPrimaryContainer = Color(0xFF4E342E),
    secondary = Color(0xFFFFB74D),
    onSecondary = Color(0xFF4E342E),
    background = Color(0xFFFFF8F0),
    onBackground = Color(0xFF4E342E),
    surface = Color(0xFFFFF8F0),
    onSurface = Color(0xFF4E342E),
    surfaceVariant = Color(0xFFFFF3E0),
    onSurfaceVariant = Color(0xFF6D4C41)
)

@Composable
fun SynevelTheme(content: @Composable () -> Unit) {
    // Only colorScheme is overridden, so typography and shapes keep the Material 3 defaults.
    MaterialTheme(colorScheme = WarmScheme, content = content)
}
