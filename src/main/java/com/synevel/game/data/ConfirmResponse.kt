/*
 * Serializable wrapper holding exactly one CatDto under the key cat.
 */
package com.synevel.game.data

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmResponse(
    val cat: CatDto,
)
