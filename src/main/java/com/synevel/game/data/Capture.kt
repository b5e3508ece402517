/*
 * Serializable record of a species id, photo path, timestamp and coordinates.
 */
package com.synevel.game.data

import kotlinx.serialization.Serializable

@Serializable
data class Capture(
    val speciesId: Int,
    val photoPath: String,
    val timestamp: Long,
    val lat: Double,
    val lon: Double
)
