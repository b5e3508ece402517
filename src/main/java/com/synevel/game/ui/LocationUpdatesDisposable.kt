/*
 * Serves as the result of a DisposableEffect and stops location updates to the given callback when
 * the effect is disposed.
 */
package com.synevel.game.ui

import androidx.compose.runtime.DisposableEffectResult
import com.google.android.gms.location.FusedLocationProviderClient

class LocationUpdatesDisposable(
    private val fused: FusedLocationProviderClient,
    private val callback: LocationResultCallback,
) : DisposableEffectResult {
    override fun dispose() {
        try {
            // Exceptions thrown by removal are caught and ignored, so they do not escape dispose.
            fused.removeLocationUpdates(callback)
        } catch (_: Exception) {
        }
    }
}
