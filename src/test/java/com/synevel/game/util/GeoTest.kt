/*
 * Checks Geo on simple cases. One degree of longitude on the equator is about 111,195 m. The
 * bearings to east, north and west are 90, 0 and 270, never negative. A 300 m offset at 135°
 * measures back to the same distance and bearing.
 */
package com.synevel.game.util

import org.junit.Assert.assertEquals
import org.junit.Test

class GeoTest {
    @Test
    fun distanceBearingAndOffsetAgreeWithKnownValues() {
        assertEquals(111_195.0, Geo.distanceMeters(0.0, 0.0, 0.0, 1.0), 1.0)
        assertEquals(90.0, Geo.bearingDeg(0.0, 0.0, 0.0, 1.0), 1e-9)
        assertEquals(0.0, Geo.bearingDeg(0.0, 0.0, 1.0, 0.0), 1e-9)
        assertEquals(270.0, Geo.bearingDeg(0.0, 0.0, 0.0, -1.0), 1e-9)
        val (lat, lon) = Geo.offset(55.75, 37.62, 135.0, 300.0)
        assertEquals(300.0, Geo.distanceMeters(55.75, 37.62, lat, lon), 0.01)
        assertEquals(135.0, Geo.bearingDeg(55.75, 37.62, lat, lon), 0.01)
    }
}
