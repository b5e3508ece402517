/*
 * Serializable data class pairing a name with a family code.
 */
package com.synevel.game.data

import kotlinx.serialization.Serializable

@Serializable
data class JoinRequest(
    val name: String,
    val familyCode: String
)
