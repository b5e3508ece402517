/*
 * Serializable submit result where only status is required; photoToken, suggested and cat default
 * to null when absent.
 */
package com.synevel.game.data

import kotlinx.serialization.Serializable

@Serializable
data class SubmitResultDto(
    val status: String,
    val photoToken: String? = null,
    val suggested: CatSpecDto? = null,
    val cat: CatDto? = null,
)
