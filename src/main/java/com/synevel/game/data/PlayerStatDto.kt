/*
 * Serializable per-player tally; a missing foundTotal decodes as 0 and lastSeenAt as null.
 */
package com.synevel.game.data

import kotlinx.serialization.Serializable

@Serializable
data class PlayerStatDto(
    val name: String,
    val foundTotal: Int = 0,
    val lastSeenAt: String? = null
)
