package com.synevel.game.data

import android.content.Context
import com.synevel.game.util.Geo
import java.io.File
import java.util.Random
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Source of truth for the adventurer's progress.
 *
 * The game state (active spawns, captures and the next spawn id) is kept in
 * memory and persisted as JSON in the app's files directory.
 */
object GameRepo {

    private const val STATE_FILE = "game_state.json"
    private const val TARGET_ACTIVE = 9
    private const val MIN_ACTIVE = 4
    private const val NEARBY_RADIUS_M = 1200.0
    private const val SPAWN_MIN_M = 70.0
    private const val SPAWN_MAX_M = 450.0

    private val json = Json {
        ignoreUnknownKeys = true
        prettyPrint = true
    }

    private var state = GameState()
    private val rng = Random()

    fun getState(): GameState = state

    /**
     * Any read or decode failure silently falls back to an empty state, so a corrupt file is
     * replaced on the next save.
     */
    fun load(context: Context) {
        val f = File(context.filesDir, STATE_FILE)
        state = try {
            if (f.exists()) json.decodeFromString(f.readText()) else GameState()
        } catch (e: Exception) {
            GameState()
        }
    }

    private fun save(context: Context) {
        File(context.filesDir, STATE_FILE).writeText(json.encodeToString(state))
    }

    /**
     * Ensure a healthy field of cats around (lat, lon).
     * force=true  -> the whole old field is dropped and a fresh set of
     *                [TARGET_ACTIVE] spawns is generated around the position.
     * force=false -> spawns out of range are dropped; if enough remain nearby the
     *                state is returned as is, otherwise the field is topped up.
     */
    fun ensureSpawns(context: Context, lat: Double, lon: Double, force: Boolean): GameState {
        // 1. keep only nearby ones
        val nearby = state.spawns.filter { Geo.distanceMeters(lat, lon, it.lat, it.lon) < NEARBY_RADIUS_M }
        // With force set, the early return is skipped even when enough cats are nearby.
        if (!force && nearby.size >= MIN_ACTIVE) {
            // Writes only when something out of range was actually dropped.
            if (nearby.size != state.spawns.size) {
                state = state.copy(spawns = nearby)
                save(context)
            }
            return state
        }

        // 2. generate new spawns around the position, avoiding species already in the field
        val kept = if (force) emptyList() else nearby
        val usedSpecies: MutableSet<Int> = kept.map { it.speciesId }.toMutableSet()
        val newSpawns = mutableListOf<Spawn>()
        var id = state.nextSpawnId
        // Without force, fewer than MIN_ACTIVE remain here, so this is always at least 6; e.g. 3
        // kept gives 9 - 3 = 6 new.
        val need = TARGET_ACTIVE - kept.size
        for (i in 0 until need) {
            // Passes the species kept plus those picked earlier in this loop.
            val sp = Cats.randomSpecies(rng, usedSpecies.toSet())
            val bearing = rng.nextDouble() * 360.0
            // Uniform between 70 and 450 m, so no cat spawns on top of the player.
            val dist = SPAWN_MIN_M + rng.nextDouble() * (SPAWN_MAX_M - SPAWN_MIN_M)
            val (slat, slon) = Geo.offset(lat, lon, bearing, dist)
            newSpawns.add(Spawn(id, sp.id, slat, slon))
            usedSpecies.add(sp.id)
            id++
        }
        // Ids handed out this call are skipped next time, so spawn ids are not reused.
        state = state.copy(spawns = kept + newSpawns, nextSpawnId = id)
        save(context)
        return state
    }

    fun capture(context: Context, spawn: Spawn, photoPath: String): GameState {
        val capture = Capture(
            spawn.speciesId,
            photoPath,
            System.currentTimeMillis(),
            spawn.lat,
            spawn.lon
        )
        // The capture keeps the spawn's position, not the player's.
        state = state.copy(
            spawns = state.spawns.filterNot { it.id == spawn.id },
            captures = state.captures + capture
        )
        save(context)
        return state
    }

    fun spawnById(id: Long): Spawn? = state.spawns.firstOrNull { it.id == id }
}
