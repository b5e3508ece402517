/*
 * Checks the map screen for a returning player. The first location fix centres the map and spawns
 * nine cats. The new-cats button replaces the field only once a fix exists, and a cat opens for
 * catching only when near. Help and back navigate between screens. Fixes go through TestSupport's
 * location client, and GameRepo and game_state.json are read directly to confirm what the UI did.
 */
package com.synevel.game

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.synevel.game.data.GameRepo
import com.synevel.game.util.Geo
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

private const val LAT = 55.7558
private const val LON = 37.6173

@RunWith(AndroidJUnit4::class)
class MapTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(before { returningPlayer() }).around(compose)

    /**
     * This button's presence is how the tests tell that the map is showing.
     */
    private fun onMap() = compose.onNodeWithText("Новые коты", useUnmergedTree = true)

    /**
     * Waits for idle first so the screen just opened has composed, then dispatches back on the UI
     * thread as the system would.
     */
    private fun back() {
        compose.waitForIdle()
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
    }

    @Test
    fun firstFixCentresAndSpawnsNineCatsAsMarkers() {
        compose.onNodeWithText("Ищем вас на карте…", substring = true).assertExists()
        fix(LAT, LON)
        compose.waitForIdle()
        val spawns = GameRepo.getState().spawns
        assertEquals(9, spawns.size)
        // Every spawn lies 69–451 m from the fix; GameRepoTest checks the same ring more tightly.
        spawns.forEach { assertTrue(Geo.distanceMeters(LAT, LON, it.lat, it.lon) in 69.0..451.0) }
        // The field is saved to game_state.json right away.
        assertTrue(File(compose.activity.filesDir, "game_state.json").readText().contains("\"spawns\""))
        assertEquals(9, markers(compose.activity).size)
        val centre = mapView(compose.activity).mapCenter
        assertEquals(LAT, centre.latitude, 0.01)
        compose.onNodeWithText("Ищем вас на карте…", substring = true).assertDoesNotExist()
    }

    @Test
    fun newCatsNeedAFixThenReplaceTheField() {
        // Before any fix, the button only shows the GPS message and spawns nothing.
        onMap().performClick()
        compose.onNodeWithText("Ловим сигнал GPS…").assertExists()
        assertTrue(GameRepo.getState().spawns.isEmpty())
        fix(LAT, LON)
        compose.waitForIdle()
        val before = GameRepo.getState().spawns.map { it.id }.toSet()
        onMap().performClick()
        val after = GameRepo.getState().spawns.map { it.id }.toSet()
        assertEquals(9, after.size)
        // After a fix, the button forces a new field: all nine ids are new and none is shared with
        // the field the fix created.
        assertTrue(before.intersect(after).isEmpty())
    }

    @Test
    fun aCatOpensOnlyWithinReach() {
        fix(LAT, LON)
        compose.waitForIdle()
        val spawn = GameRepo.getState().spawns.first()
        val marker = markers(compose.activity).first { it.position.latitude == spawn.lat }
        tap(compose.activity, marker)
        // From the fix the cat is out of reach, so the tap shows the remaining distance cut to
        // whole metres. For example, 312.8 m gives "осталось 312 м!".
        val dist = Geo.distanceMeters(LAT, LON, spawn.lat, spawn.lon).toInt()
        compose.onNodeWithText("осталось $dist м!", substring = true).assertExists()
        // 30 m north of the cat is within reach, and the same marker now leads to the camera
        // request.
        val (nearLat, nearLon) = Geo.offset(spawn.lat, spawn.lon, 0.0, 30.0)
        fix(nearLat, nearLon)
        tap(compose.activity, marker)
        compose.onNodeWithText("Чтобы поймать кота, нужна камера").assertExists()
    }

    @Test
    fun helpOpensOnDemandAndItsButtonAndBackReturn() {
        compose.onNodeWithText("Как это работает?").assertDoesNotExist()
        compose.onNodeWithContentDescription("Как играть").performClick()
        compose.onNodeWithText("Понятно, идём искать котов!").performScrollTo().performClick()
        onMap().assertExists()
        compose.onNodeWithContentDescription("Как играть").performClick()
        back()
        onMap().assertExists()
    }

    @Test
    fun backGoesFromDetailToAlbumToMapAndLeaves() {
        compose.onNodeWithContentDescription("Альбом").performClick()
        compose.onNodeWithText("Рыжик").performClick()
        compose.onNodeWithText("Солнечный полосатик", substring = true).assertExists()
        back()
        compose.onNodeWithText("Альбом котов").assertExists()
        back()
        onMap().assertExists()
        back()
        assertTrue(compose.activity.isFinishing)
    }
}
