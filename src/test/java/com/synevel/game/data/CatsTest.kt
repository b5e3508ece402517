/*
 * Pins down Cats.randomSpecies with a Random whose nextDouble is fixed, so the test chooses the
 * rarity roll while other draws follow the seed. Rolls of 0.05, 0.20 and 0.50 give legendary, rare
 * and common. Excluded ids are skipped while another species remains, and excluding all still
 * returns a species.
 */
package com.synevel.game.data

import java.util.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CatsTest {
    /** A Random whose rarity roll is fixed. */
    private fun roll(value: Double, seed: Long = 1) = object : Random(seed) {
        override fun nextDouble() = value
    }

    @Test
    fun theRollPicksTheRarity() {
        assertEquals(Rarity.LEGENDARY, Cats.randomSpecies(roll(0.05), emptySet()).rarity)
        assertEquals(Rarity.RARE, Cats.randomSpecies(roll(0.20), emptySet()).rarity)
        assertEquals(Rarity.COMMON, Cats.randomSpecies(roll(0.50), emptySet()).rarity)
    }

    @Test
    fun excludedSpeciesAreSkippedUntilNoneIsLeft() {
        val legendary = Cats.ALL.filter { it.rarity == Rarity.LEGENDARY }.map { it.id }.toSet()
        assertEquals(20, Cats.randomSpecies(roll(0.05), legendary - 20).id)
        repeat(30) { seed -> assertTrue(Cats.randomSpecies(roll(0.05, seed.toLong()), legendary).id !in legendary) }
        assertTrue(Cats.randomSpecies(roll(0.05), Cats.ALL.map { it.id }.toSet()) in Cats.ALL)
    }
}
