/*
 * Calls the map view's onDetach cleanup when its DisposableEffect is disposed.
 */
package com.synevel.game.ui

import androidx.compose.runtime.DisposableEffectResult
import org.osmdroid.views.MapView

class MapViewDisposable(private val mapView: MapView) : DisposableEffectResult {
    override fun dispose() {
        mapView.onDetach()
    }
}
