/*
 * Computes the distance, the initial bearing and the destination point on a sphere of radius 6,371
 * km. Inputs and outputs are in degrees and metres. MapScreen uses the distance and bearing for
 * marker taps; offset returns a new point from a start point, bearing and distance.
 */
package com.synevel.game.util

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** Great-circle geometry on a spherical Earth. */
object Geo {
    /**
     * The mean Earth radius in metres. Every result scales with it.
     */
    private const val EARTH_RADIUS_M = 6_371_000.0

    /**
     * Uses the haversine formula. For example, two points one degree of latitude apart on the same
     * meridian come out about 111,195 m apart.
     */
    fun distanceMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        // a is the haversine of the central angle, so asin(sqrt(a)) gives half that angle in
        // radians.
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
        return 2 * EARTH_RADIUS_M * asin(sqrt(a))
    }

    /** Initial bearing from the first point to the second, in degrees clockwise from north, 0 until 360. */
    fun bearingDeg(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val p1 = Math.toRadians(lat1)
        val p2 = Math.toRadians(lat2)
        val dLon = Math.toRadians(lon2 - lon1)
        val y = sin(dLon) * cos(p2)
        val x = cos(p1) * sin(p2) - sin(p1) * cos(p2) * cos(dLon)
        // atan2 returns -180 to 180 degrees. Adding 360 and taking the remainder maps this to 0
        // until 360, so -90 becomes 270 (due west).
        return (Math.toDegrees(atan2(y, x)) + 360.0) % 360.0
    }

    /** The point distM metres from (lat, lon) along bearingDeg, as a pair of latitude and longitude. */
    fun offset(lat: Double, lon: Double, bearingDeg: Double, distM: Double): Pair<Double, Double> {
        // The distance as an angle in radians. For example, 45 m gives about 7.06e-6.
        val d = distM / EARTH_RADIUS_M
        val b = Math.toRadians(bearingDeg)
        val p1 = Math.toRadians(lat)
        val p2 = asin(sin(p1) * cos(d) + cos(p1) * sin(d) * cos(b))
        // The longitude is not wrapped, so near the ±180 line the result can fall outside -180 to
        // 180.
        val l2 = Math.toRadians(lon) + atan2(sin(b) * sin(d) * cos(p1), cos(d) - sin(p1) * sin(p2))
        return Math.toDegrees(p2) to Math.toDegrees(l2)
    }
}
