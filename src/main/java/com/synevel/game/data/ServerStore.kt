/*
 * Holds the player's connection to the family server as Compose state. join validates its input,
 * normalises the address, asks the server for a token, persists it and then fetches state. refresh
 * polls state while a token is held, and leave forgets everything. Failures never throw out of
 * join or refresh; they land in lastError for the UI to show.
 */
package com.synevel.game.data

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CancellationException

/**
 * The player's link to the family server, observable by Compose. Address, token and name are kept
 * in SharedPreferences, so a restart stays connected.
 */
class ServerStore(context: Context) {
    private val prefs = context.getSharedPreferences("server", Context.MODE_PRIVATE)

    var baseUrl by mutableStateOf(prefs.getString("baseUrl", "") ?: "")
        private set
    var token by mutableStateOf(prefs.getString("token", "") ?: "")
        private set
    var playerName by mutableStateOf(prefs.getString("playerName", "") ?: "")
        private set
    /** Joined a family: a token is held. */
    val connected: Boolean get() = token.isNotEmpty()
    var state by mutableStateOf<ServerStateDto?>(null)
        private set
    var lastError by mutableStateOf<String?>(null)
        private set

    /** Fetches the family's state; on failure the last state stays and lastError says why. */
    suspend fun refresh(lat: Double?, lon: Double?) {
        if (!connected) return
        // The CancellationException clause must stay ahead of the general one: it is itself an
        // Exception and would otherwise be swallowed into lastError.
        try {
            state = ServerApi.state(baseUrl, token, lat, lon)
            lastError = null
        } catch (e: CancellationException) {
            // The map restarts its polling on every fix; a cancelled call is no server error.
            throw e
        } catch (e: Exception) {
            lastError = e.message ?: "Сервер недоступен"
        }
    }

    /** Joins the family [familyCode]; returns false with lastError set when it can't. */
    suspend fun join(address: String, name: String, familyCode: String): Boolean {
        if (address.isBlank() || name.isBlank() || familyCode.isBlank()) {
            lastError = "Заполните адрес, имя и код семьи"
            return false
        }
        val url = address.trim().trimEnd('/').let { if ("://" in it) it else "http://$it" }
        val joined = try {
            ServerApi.join(url, JoinRequest(name.trim(), familyCode.trim()))
        } catch (e: Exception) {
            lastError = "Не удалось подключиться: ${e.message ?: e.javaClass.simpleName}"
            // Returning here leaves the previous address, token and name untouched.
            return false
        }
        baseUrl = url
        token = joined.playerToken
        playerName = joined.name
        prefs.edit().putString("baseUrl", url).putString("token", token).putString("playerName", playerName).apply()
        lastError = null
        // State is fetched without a location. A failing refresh only sets lastError, so join
        // still returns true.
        refresh(null, null)
        return true
    }

    fun leave() {
        // Clearing removes every stored key, so the next start begins unconnected.
        prefs.edit().clear().apply()
        token = ""
        playerName = ""
        state = null
        lastError = null
    }
}
