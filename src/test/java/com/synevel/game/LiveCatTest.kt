/*
 * Exercises the live-cat flow, where a photo goes to a local FamilyServer that either recognises a
 * known cat or offers to create a new one. Аня joins family "f1" and is granted the camera before
 * launch, so the shutter opens without a dialog. One test names a new cat, sees a same-coloured
 * photo recognised, then acts as a second player through ServerApi to find and capture it. The
 * other test checks that a failed upload offers a retry.
 */
package com.synevel.game

import android.Manifest
import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.synevel.game.data.JoinRequest
import com.synevel.game.data.ServerApi
import com.synevel.game.data.ServerStore
import com.synevel.game.stubs.FamilyServer
import com.synevel.game.util.Geo
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/** Аня, the app's player, has joined family "f1" on the stand-in and may use the camera. */
@RunWith(AndroidJUnit4::class)
class LiveCatTest {
    /**
     * Started in the setup block and stopped by the outer rule once the activity has closed.
     */
    private val server = FamilyServer()
    private val url get() = "http://127.0.0.1:${server.port}"
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Every photo of the named cat uses this one colour, which is how the second shot is made to
     * match the first.
     */
    private val ginger = 0xFFE08030.toInt()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun after() = server.stop()
    }).around(before {
        returningPlayer()
        grant(Manifest.permission.CAMERA)
        server.start()
        // Must return true, since the app reads the stored connection when it launches.
        runBlocking { assertTrue(ServerStore(ApplicationProvider.getApplicationContext<Context>()).join(url, "Аня", "f1")) }
    }).around(compose)

    /**
     * Unlike FamilyTest's version, this one searches the merged tree.
     */
    private fun waitFor(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Opens the live-cat camera from the map and answers its intent with a JPEG of color.
     */
    private fun photograph(color: Int) {
        compose.onNodeWithContentDescription("Живой кот").performClick()
        compose.onNodeWithContentDescription("Сфотографировать").performClick()
        answerCamera(compose.activity, color)
    }

    @Test
    fun aNewCatIsNamedThenKnownAgainAndOthersCanCatchIt() {
        photograph(ginger)
        waitFor("Новый кот!")
        // The first press opens the naming step. The second press, with a name filled in, creates
        // the cat.
        compose.onNodeWithText("Создать кота").performClick()
        compose.onNodeWithText("Дай коту имя").assertExists()
        compose.onNodeWithText("Имя кота").performTextReplacement("Рыжий Тоша")
        compose.onNodeWithText("Создать кота").performClick()
        waitFor("Рыжий Тоша теперь в семье!")
        compose.onNodeWithText("Ура!").performClick()
        compose.onNodeWithText("Новые коты", useUnmergedTree = true).assertExists()

        photograph(ginger)
        // A second photo of the same colour is offered as the known cat, and agreeing adds it as
        // another photo.
        waitFor("Это Рыжий Тоша?")
        compose.onNodeWithText("Да, это он! Добавить фото").performClick()
        waitFor("Рыжий Тоша теперь в семье!")

        runBlocking {
            val bor = ServerApi.join(url, JoinRequest("Боря", "f1")).playerToken
            // As Боря at 55.0, 37.0, the cat Аня created is his single myCats entry, placed within
            // the distance range the test accepts.
            val spawn = ServerApi.state(url, bor, 55.0, 37.0).myCats.single()
            assertEquals("Рыжий Тоша", spawn.cat.name)
            assertTrue(Geo.distanceMeters(55.0, 37.0, spawn.lat, spawn.lon) in 69.0..451.0)
            val photo = jpeg(File(compose.activity.cacheDir, "b.jpg"), ginger)
            // Capturing it with a matching colour under kind "personal" counts as his first find.
            // A later state fetched without a position marks the cat taken.
            assertEquals(1, ServerApi.capture(url, bor, "personal", spawn.id, photo)?.foundTotal)
            assertTrue(ServerApi.state(url, bor, null, null).myCats.single().taken)
        }
    }

    @Test
    fun aFailureIsToldAndTriedAgain() {
        // With the server stopped before the photo, the upload fails. "Ещё раз" reopens the
        // shutter and "Назад" returns to the map.
        server.stop()
        photograph(ginger)
        waitFor("Ещё раз")
        compose.onNodeWithText("Ещё раз").performClick()
        compose.onNodeWithContentDescription("Сфотографировать").assertExists()
        compose.onNodeWithText("Назад").performClick()
        compose.onNodeWithText("Новые коты", useUnmergedTree = true).assertExists()
    }
}
