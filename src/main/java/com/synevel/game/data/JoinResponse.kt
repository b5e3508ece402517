/*
 * Serializable record of a join result: numeric player id, token string and name.
 */
package com.synevel.game.data

import kotlinx.serialization.Serializable

@Serializable
data class JoinResponse(
    val playerId: Int,
    val playerToken: String,
    val name: String,
)
