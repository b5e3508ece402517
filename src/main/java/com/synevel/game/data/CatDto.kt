/*
 * Serializable cat data holding a nested CatSpecDto spec.
 */
package com.synevel.game.data

import kotlinx.serialization.Serializable

@Serializable
data class CatDto(
    val id: Int,
    val name: String,
    val story: String = "",
    val spec: CatSpecDto,
    val photoUrl: String? = null,
    val thumbUrl: String? = null,
    val authorName: String? = null
)
