package com.synevel.game.ui

import androidx.compose.material3.SnackbarHostState

// Показ Snackbar — suspend, поэтому вызывается из корутины.
suspend fun showGpsSignalSnackbar(snackbarHostState: SnackbarHostState) {
    // Suspends until the snackbar is dismissed or its duration runs out.
    snackbarHostState.showSnackbar("Ловим сигнал GPS…")
}
