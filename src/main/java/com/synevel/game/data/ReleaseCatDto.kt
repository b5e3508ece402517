/*
 * Serializable record of an id and two doubles; speciesId and cat become null when missing from
 * decoded input.
 */
package com.synevel.game.data

import kotlinx.serialization.Serializable

@Serializable
data class ReleaseCatDto(
    val id: Int,
    val lat: Double,
    val lon: Double,
    val speciesId: Int? = null,
    val cat: CatDto? = null,
)
