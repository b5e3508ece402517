/*
 * Holds one target's kind, id, coordinates, display name, cat spec and optional species id,
 * compared by all fields.
 */
package com.synevel.game.ui

import com.synevel.game.data.CatSpec

data class ServerTarget(
    val kind: String,
    val targetId: Int,
    val lat: Double,
    val lon: Double,
    val name: String,
    val spec: CatSpec,
    val speciesId: Int?,
)
