/*
 * Describes a cat's look: four colors, a pattern, and an accessory that defaults to NONE.
 */
package com.synevel.game.data

data class CatSpec(
    val bodyColor: Int,
    val patternColor: Int,
    val bellyColor: Int,
    val eyeColor: Int,
    val pattern: Pattern,
    val accessory: Accessory = Accessory.NONE,
)
