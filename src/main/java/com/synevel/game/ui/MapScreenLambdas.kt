/*
 * Holds fixed composable lambdas for the map screen's title, action icons, release-cats button and
 * snackbar as vals of one object. Any slot that takes them receives the same instance each time,
 * so the slot's parameter never changes between recompositions.
 */
package com.synevel.game.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * Кэшированные Compose-лямбды.
 * Гарантирует что composable-вызовы с постоянными параметрами
 * не пересоздают лямбду при каждой рекомпозиции.
 * Each val is built once, when the object is first used. Callers therefore get the same lambda
 * instance on every recomposition, and that equal parameter lets them skip.
 */
internal object MapScreenLambdas {
    /**
     * The app title in bold. Both its text and its weight are fixed, so the lambda needs no
     * inputs.
     */
    internal val title: @Composable () -> Unit = {
        Text(
            text = "Cat-a-Love",
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Screen readers announce contentDescription, so these icons are labelled, unlike the
     * decorative paw icon.
     */
    internal val albumIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.MenuBook, contentDescription = "Альбом")
    }

    /**
     * The add-photo icon, labelled for the live-cat action.
     */
    internal val liveCatIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.AddAPhoto, contentDescription = "Живой кот")
    }

    /**
     * The help-outline icon, labelled for the how-to-play action.
     */
    internal val howToPlayIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.HelpOutline, contentDescription = "Как играть")
    }

    /**
     * The icon is the settings gear, but its screen-reader label names the family mode, so the
     * label text is what users hear.
     */
    internal val familyModeIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Settings, contentDescription = "Семейный режим")
    }

    /**
     * The snackbar data is passed in per call, so only the colors are fixed here. The leading
     * 0xFF in the ARGB value makes the container fully opaque. White content and
     * dismiss-action colors share that one background.
     */
    internal val snackbar: @Composable (SnackbarData) -> Unit = { data ->
        Snackbar(
            snackbarData = data,
            containerColor = Color(0xFF4E342E),
            contentColor = Color.White,
            dismissActionContentColor = Color.White,
        )
    }

    // Кнопка "Выпустить котов"
    internal val releaseCatsText: @Composable () -> Unit = {
        Text("Выпустить котов")
    }

    // Иконка лапки для кнопки отпускания котов (без contentDescription — decorative)
    internal val petsIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Pets, contentDescription = null)
    }
}
