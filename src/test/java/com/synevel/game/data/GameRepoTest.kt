/*
 * Tests how GameRepo keeps the spawn field around the player, using the same game_state.json the
 * app uses. field writes a prepared state and loads it. ensureSpawns, capture and load are then
 * checked in memory and after reloading.
 */
package com.synevel.game.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.synevel.game.util.Geo
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

private const val LAT = 55.75
private const val LON = 37.62

@RunWith(AndroidJUnit4::class)
class GameRepoTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val file = File(context.filesDir, "game_state.json")

    /** [near] spawns 200 m away with species 0, 1, 2…, then [far] 5 km away; ids from 1. */
    private fun field(near: Int, far: Int) {
        // Bearings step by 30° so no two spawns coincide. Species equal the index, so the near
        // ones take 0, 1, 2 and so on.
        val spawns = (0 until near + far).map { i ->
            val (lat, lon) = Geo.offset(LAT, LON, i * 30.0, if (i < near) 200.0 else 5_000.0)
            Spawn(i + 1L, i, lat, lon)
        }
        file.writeText(kotlinx.serialization.json.Json.encodeToString(GameState.serializer(), GameState(spawns, nextSpawnId = spawns.size + 1L)))
        GameRepo.load(context)
    }

    @Test
    fun aThinFieldLosesFarCatsAndIsToppedUpWithNewSpeciesAndIds() {
        field(near = 3, far = 2)
        // Three near cats are too few, so the two far ones are dropped and six new ones fill the
        // field to nine, all of distinct species. New ids start at the stored nextSpawnId of 6,
        // leaving it at 6 + 6 = 12.
        val spawns = GameRepo.ensureSpawns(context, LAT, LON, force = false).spawns
        assertEquals(9, spawns.size)
        assertEquals(listOf(1L, 2L, 3L), spawns.take(3).map { it.id })
        assertTrue(spawns.drop(3).all { it.id >= 6 })
        assertEquals(9, spawns.map { it.speciesId }.toSet().size)
        assertEquals(12L, GameRepo.getState().nextSpawnId)
    }

    @Test
    fun aFieldOfFourIsKeptButFarCatsGo() {
        field(near = 4, far = 1)
        // Four near cats are enough, so nothing is added. The far one is still removed, and
        // reloading shows that removal was saved.
        assertEquals(listOf(1L, 2L, 3L, 4L), GameRepo.ensureSpawns(context, LAT, LON, force = false).spawns.map { it.id })
        GameRepo.load(context)
        assertEquals(4, GameRepo.getState().spawns.size)
    }

    @Test
    fun forceReplacesTheWholeField() {
        field(near = 6, far = 0)
        // force discards all six and spawns nine new ones with ids 7 to 15.
        val spawns = GameRepo.ensureSpawns(context, LAT, LON, force = true).spawns
        assertEquals((7L..15L).toList(), spawns.map { it.id })
        spawns.forEach { assertTrue(Geo.distanceMeters(LAT, LON, it.lat, it.lon) in 69.9..450.1) }
    }

    @Test
    fun aCaptureSurvivesLoadingAndACorruptFileGivesAFreshState() {
        field(near = 4, far = 0)
        val spawn = GameRepo.getState().spawns[2]
        // Capturing spawn id 3 (species 2) removes it and records its species, photo path and
        // position, all of which survive a reload.
        GameRepo.capture(context, spawn, "/photo.jpg")
        GameRepo.load(context)
        val state = GameRepo.getState()
        assertEquals(listOf(1L, 2L, 4L), state.spawns.map { it.id })
        assertEquals(Capture(2, "/photo.jpg", state.captures.single().timestamp, spawn.lat, spawn.lon), state.captures.single())
        // An unparsable file loads as the empty default GameState instead of failing.
        file.writeText("{ not json")
        GameRepo.load(context)
        assertEquals(GameState(), GameRepo.getState())
    }
}
