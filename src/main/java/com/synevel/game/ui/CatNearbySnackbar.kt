/*
 * Suspends while a snackbar names the nearby species and its distance, cut to whole metres: 37.9
 * shows as 37.
 */
package com.synevel.game.ui

import androidx.compose.material3.SnackbarHostState
import com.synevel.game.data.CatSpecies

suspend fun showCatNearbySnackbar(
    snackbarHostState: SnackbarHostState,
    species: CatSpecies,
    dist: Double,
) {
    snackbarHostState.showSnackbar(species.name + " где-то рядом… осталось " + dist.toInt() + " м!")
}
