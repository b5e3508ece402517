/*
 * Serializable game snapshot of spawns, captures and the next spawn id, each defaulted for an
 * empty start.
 */
package com.synevel.game.data

import kotlinx.serialization.Serializable

@Serializable
data class GameState(
    val spawns: List<Spawn> = emptyList(),
    val captures: List<Capture> = emptyList(),
    val nextSpawnId: Long = 1
) {
    fun capturesOf(speciesId: Int): List<Capture> = captures.filter { it.speciesId == speciesId }
    /**
     * Repeat captures of one species count only once here.
     */
    fun collectedSpeciesIds(): Set<Int> = captures.map { it.speciesId }.toSet()
}
