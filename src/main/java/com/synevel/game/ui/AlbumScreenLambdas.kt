/*
 * Holds fixed composable slot lambdas for AlbumScreen as values in one singleton object, so each
 * title, back arrow and section header is a single shared instance instead of a new lambda built
 * at each use. Header lambdas take LazyGridItemScope as receiver, so they can only be called from
 * a lazy grid item slot.
 */
package com.synevel.game.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * @Composable / LazyGridItemScope slot lambdas for AlbumScreen.
 */
object AlbumScreenLambdas {
    internal val albumTitle: @Composable () -> Unit = {
        Text("Альбом котов", fontWeight = FontWeight.Bold)
    }

    internal val albumBackIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.ArrowBack, contentDescription = "Назад")
    }

    internal val livingCatsHeader: @Composable LazyGridItemScope.() -> Unit = {
        SectionHeader("Живые коты семьи")
    }

    internal val encyclopediaHeader: @Composable LazyGridItemScope.() -> Unit = {
        SectionHeader("Энциклопедия котолова")
    }

    /**
     * The three back-arrow lambdas are separate values with the same content, so changing the icon
     * or label in one leaves the other two as they are.
     */
    internal val detailBackIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.ArrowBack, contentDescription = "Назад")
    }

    internal val ugcDetailBackIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.ArrowBack, contentDescription = "Назад")
    }
}
