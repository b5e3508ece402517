/*
 * Serializable feed entry: only playerName is required when decoding, and missing fields take
 * their defaults.
 */
package com.synevel.game.data

import kotlinx.serialization.Serializable

@Serializable
data class FeedItemDto(
    val playerName: String,
    val text: String = "",
    val photoUrl: String? = null,
    val at: String = "",
)
