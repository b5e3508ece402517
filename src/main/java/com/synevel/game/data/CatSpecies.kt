/*
 * Pairs an id, name, description and rarity with the cat's CatSpec appearance.
 */
package com.synevel.game.data

data class CatSpecies(
    val id: Int,
    val name: String,
    val description: String,
    val rarity: Rarity,
    val spec: CatSpec,
)
