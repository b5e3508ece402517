/*
 * Serializable mirror of CatSpec that keeps pattern and accessory as enum names, so toSpec and
 * fromSpec convert between stored and in-game forms.
 */
package com.synevel.game.data

import kotlinx.serialization.Serializable

@Serializable
data class CatSpecDto(
    val bodyColor: Int,
    val patternColor: Int,
    val bellyColor: Int,
    val eyeColor: Int,
    val pattern: String = "SOLID",
    val accessory: String = "NONE",
) {
    /**
     * Any name not matching an enum constant falls back to SOLID or NONE instead of throwing.
     */
    fun toSpec() = CatSpec(
        bodyColor = bodyColor,
        patternColor = patternColor,
        bellyColor = bellyColor,
        eyeColor = eyeColor,
        pattern = runCatching { Pattern.valueOf(pattern) }.getOrDefault(Pattern.SOLID),
        accessory = runCatching { Accessory.valueOf(accessory) }.getOrDefault(Accessory.NONE),
    )

    companion object {
        // Writes enum names, which toSpec reads back unchanged.
        fun fromSpec(spec: CatSpec) = CatSpecDto(
            bodyColor = spec.bodyColor,
            patternColor = spec.patternColor,
            bellyColor = spec.bellyColor,
            eyeColor = spec.eyeColor,
            pattern = spec.pattern.name,
            accessory = spec.accessory.name,
        )
    }
}
