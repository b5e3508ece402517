/*
 * When its DisposableEffect is disposed, switches off location tracking and follow mode on the
 * my-location overlay and stops the compass overlay.
 */
package com.synevel.game.ui

import androidx.compose.runtime.DisposableEffectResult
import org.osmdroid.views.overlay.compass.CompassOverlay
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay

class OverlaysDisposable(
    private val myLocOverlay: MyLocationNewOverlay,
    private val compassOverlay: CompassOverlay,
) : DisposableEffectResult {
    override fun dispose() {
        myLocOverlay.disableMyLocation()
        myLocOverlay.disableFollowLocation()
        compassOverlay.disableCompass()
    }
}
