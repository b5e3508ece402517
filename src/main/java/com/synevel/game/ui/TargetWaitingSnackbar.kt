/*
 * Suspends while a snackbar says the named target is waiting, with the distance cut to whole
 * metres: 12.7 shows as 12.
 */
package com.synevel.game.ui

import androidx.compose.material3.SnackbarHostState

suspend fun showTargetWaitingSnackbar(
    snackbarHostState: SnackbarHostState,
    target: ServerTarget,
    dist: Double,
) {
    snackbarHostState.showSnackbar(target.name + " ждёт тебя… осталось " + dist.toInt() + " м!")
}
