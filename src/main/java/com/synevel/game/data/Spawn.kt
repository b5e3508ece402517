/*
 * Serializable value holding a spawn's id, species id and lat/lon coordinates.
 */
package com.synevel.game.data

import kotlinx.serialization.Serializable

@Serializable
data class Spawn(val id: Long, val speciesId: Int, val lat: Double, val lon: Double)
