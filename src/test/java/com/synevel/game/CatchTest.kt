/*
 * Drives a catch through the UI from start to finish. A first fix spawns the field, a second fix
 * puts the player next to one cat, and a tap opens its catch screen. Orientation events sent by
 * face decide whether the cat is in view. The camera intent is answered with a JPEG, and
 * GameRepo's state is then read directly to check the result.
 */
package com.synevel.game

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.synevel.game.data.Cats
import com.synevel.game.data.GameRepo
import com.synevel.game.util.Geo
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSensorManager

@RunWith(AndroidJUnit4::class)
class CatchTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(before {
        returningPlayer()
        sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
    }).around(compose)

    private fun manager() = ApplicationProvider.getApplicationContext<Context>().getSystemService(SensorManager::class.java)!!

    private fun sensors(): ShadowSensorManager = shadowOf(manager())

    /**
     * Sends one orientation event whose first value, the azimuth in degrees, is heading; the other
     * two angles are 0. It needs the sensor added in the rule, or getDefaultSensor has nothing to
     * return. Idling the main looper lets the app's listener and what it posts run before the next
     * assertion.
     */
    private fun face(heading: Float) {
        val sensor = manager().getDefaultSensor(Sensor.TYPE_ORIENTATION)
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(heading, 0f, 0f)).build())
        ShadowLooper.idleMainLooper()
    }

    /** Stands 30 m north of a cat and taps it: the cat is due south, at bearing 180. */
    private fun walkToACat(): Long {
        // The first fix creates the field, and waitForIdle lets it reach GameRepo before the first
        // spawn is read.
        fix(55.7558, 37.6173)
        compose.waitForIdle()
        val spawn = GameRepo.getState().spawns.first()
        // Geo.offset takes the bearing, then the distance. 0° and 30 m put the player due north of
        // the cat and within reach.
        val (lat, lon) = Geo.offset(spawn.lat, spawn.lon, 0.0, 30.0)
        fix(lat, lon)
        // Relies on the marker carrying the spawn's latitude unchanged, since doubles are compared
        // exactly.
        tap(compose.activity, markers(compose.activity).first { it.position.latitude == spawn.lat })
        return spawn.id
    }

    @Test
    fun catchACatFacingItsBearing() {
        val spawnId = walkToACat()
        val species = Cats.byId(GameRepo.spawnById(spawnId)!!.speciesId)
        // The catch screen asks for the camera first, and the assertion checks that exactly CAMERA
        // is requested.
        compose.onNodeWithText("Разрешить камеру").performClick()
        assertEquals(listOf(android.Manifest.permission.CAMERA), answerPermissions(compose.activity))
        // Heading 0 points away from a cat at bearing 180, so only the hint shows and there is no
        // shutter. 175 is 5° off the bearing and counts as facing the cat.
        face(0f)
        compose.onNodeWithText("Кот где-то", substring = true).assertExists()
        compose.onNodeWithContentDescription("Сфотографировать").assertDoesNotExist()
        face(175f)
        compose.onNodeWithText(species.name).assertExists()
        compose.onNodeWithText(species.rarity.label).assertExists()
        compose.onNodeWithContentDescription("Сфотографировать").performClick()
        answerCamera(compose.activity)
        compose.onNodeWithText("Ура! Дальше").performClick()
        compose.onNodeWithText("Новые коты", useUnmergedTree = true).assertExists()
        // Back on the map: the spawn is gone, there is exactly one capture of the species shown,
        // and its photo file is not empty.
        val state = GameRepo.getState()
        assertNull(GameRepo.spawnById(spawnId))
        assertEquals(species.id, state.captures.single().speciesId)
        assertTrue(File(state.captures.single().photoPath).length() > 0)
    }

    @Test
    fun aCancelledPhotoOrClosingLeavesTheCat() {
        val spawnId = walkToACat()
        compose.onNodeWithText("Разрешить камеру").performClick()
        answerPermissions(compose.activity)
        // Facing exactly 180 shows the shutter at once.
        face(180f)
        compose.onNodeWithContentDescription("Сфотографировать").performClick()
        // A cancelled camera result offers a retry that reopens the shutter. Closing from there
        // must neither record a capture nor remove the spawn.
        answerCamera(compose.activity, ok = false)
        compose.onNodeWithText("Попробовать снова").performClick()
        compose.onNodeWithContentDescription("Сфотографировать").assertExists()
        compose.onNodeWithContentDescription("Закрыть").performClick()
        compose.onNodeWithText("Новые коты", useUnmergedTree = true).assertExists()
        assertTrue(GameRepo.getState().captures.isEmpty())
        assertEquals(spawnId, GameRepo.spawnById(spawnId)?.id)
    }
}
