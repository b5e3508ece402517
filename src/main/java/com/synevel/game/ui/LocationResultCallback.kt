/*
 * Receives fused location updates and writes the newest fix into two Compose states, so anything
 * reading them recomposes with the new coordinates.
 */
package com.synevel.game.ui

import androidx.compose.runtime.MutableState
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

class LocationResultCallback(
    private val myLat: MutableState<Double>,
    private val myLon: MutableState<Double>,
) : LocationCallback() {
    override fun onLocationResult(result: LocationResult) {
        // A result with no last location leaves both stored coordinates unchanged.
        result.lastLocation?.let { loc ->
            myLat.value = loc.latitude
            myLon.value = loc.longitude
        }
    }
}
