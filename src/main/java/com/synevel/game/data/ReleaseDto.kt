package com.synevel.game.data

import kotlinx.serialization.Serializable

/** Сетевой контракт выпуска. */
@Serializable
data class ReleaseDto(
    val id: Int,
    val title: String = "",
    val lat: Double,
    val lon: Double,
    val radiusM: Int = 150,
    val endsAt: String = "",
    val cats: List<ReleaseCatDto> = emptyList(),
)
