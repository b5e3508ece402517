/*
 * Serializable player summary; a decoded payload without foundTotal gets zero instead of failing.
 */
package com.synevel.game.data

import kotlinx.serialization.Serializable

@Serializable
data class MeDto(
    val name: String,
    val foundTotal: Int = 0,
)
