/*
 * Suspends while showing a fixed snackbar that sends the player to server setup for family mode.
 */
package com.synevel.game.ui

import androidx.compose.material3.SnackbarHostState

suspend fun showFamilyModeSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Живых котов добавляют в семейном режиме — настройте сервер")
}
