/*
 * Serializable spawn at lat/lon holding a cat; taken is false unless the payload sends it.
 */
package com.synevel.game.data

import kotlinx.serialization.Serializable

@Serializable
data class PersonalSpawnDto(
    val id: Int,
    val lat: Double,
    val lon: Double,
    val taken: Boolean = false,
    val cat: CatDto
)
