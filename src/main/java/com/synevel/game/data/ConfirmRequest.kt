/*
 * Serializable payload pairing a photo token and a name with a CatSpecDto.
 */
package com.synevel.game.data

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmRequest(
    val photoToken: String,
    val name: String,
    val spec: CatSpecDto,
)
