/*
 * Runs the app against a local FamilyServer holding one release, with the family set up through
 * ServerApi and ServerStore before the activity starts. The tests check what the app shows from
 * the server: the status line with its counts, the feed and member list in settings, joining with
 * bad input or an unreachable address, release and family cats as markers, a catch reported or
 * failing, and a family cat's page with its server photo. waitFor polls because server results
 * reach the UI asynchronously.
 */
package com.synevel.game

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.synevel.game.data.ConfirmRequest
import com.synevel.game.data.JoinRequest
import com.synevel.game.data.ReleaseCatDto
import com.synevel.game.data.ReleaseDto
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
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

private const val LAT = 59.9386
private const val LON = 30.3141

/** A JPEG of one colour, as the camera app or a player's phone would send it. */
fun jpeg(file: File, color: Int): File {
    // Draws a 64×48 ARGB bitmap and saves it at JPEG quality 95, overwriting any existing file.
    // The file is returned so the call can sit inside an argument.
    val bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
    Canvas(bmp).drawColor(color)
    file.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    return file
}

/**
 * The family server stand-in runs with a release of two cats at the player's spot; Боря of family
 * "f1" has added the live cat Мурзик, and the app's player Аня has joined the family.
 */
@RunWith(AndroidJUnit4::class)
class FamilyTest {
    /**
     * Centred on LAT, LON. Cat 1 lies 10 m east (bearing 90), close enough to catch from the
     * centre, and cat 2 lies 200 m north.
     */
    private val release = ReleaseDto(1, "Выпуск", LAT, LON, cats = listOf(
        Geo.offset(LAT, LON, 90.0, 10.0).let { ReleaseCatDto(1, it.first, it.second, speciesId = 5) },
        Geo.offset(LAT, LON, 0.0, 200.0).let { ReleaseCatDto(2, it.first, it.second, speciesId = 7) },
    ))
    private val server = FamilyServer(0, listOf(release))
    /**
     * A getter, so the port is read on each use, after the setup block has started the server.
     */
    private val url get() = "http://127.0.0.1:${server.port}"
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : org.junit.rules.ExternalResource() {
        override fun after() = server.stop()
    }).around(before {
        returningPlayer()
        server.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Боря joins, submits one photo and confirms it as Мурзик with the server's suggestion, so
        // the family has a live cat and a feed entry before Аня's app starts. Аня's join through
        // ServerStore is stored and read back later by a new store.
        runBlocking {
            val bor = ServerApi.join(url, JoinRequest("Боря", "f1")).playerToken
            val sent = ServerApi.submit(url, bor, jpeg(File(context.cacheDir, "b.jpg"), 0xFF3060C0.toInt()))
            // The !! assumes the server answers a first photo with both a photo token and a
            // suggestion.
            ServerApi.confirm(url, bor, ConfirmRequest(sent.photoToken!!, "Мурзик", sent.suggested!!))
            assertTrue(ServerStore(context).join(url, "Аня", "f1"))
        }
    }).around(compose)

    /**
     * Polls for up to 5 seconds for any node whose text contains text, and throws on timeout. It
     * searches the unmerged tree, so text inside merged rows is found too.
     */
    private fun waitFor(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun joinTellsBadInputAndAFailingServerThenJoinsAndLeaves() {
        // No fix has been sent yet, so the map count is just the two release cats.
        waitFor("Аня: находок 0 · на карте 2")
        compose.onNodeWithContentDescription("Настройки").performClick()
        waitFor("Боря: находок 0")
        compose.onNodeWithText("нашёл(ла) нового кота: Мурзик", substring = true).assertExists()
        // After leaving, the join form is tried in stages. First only the address is set, which
        // fails validation. Then name and code are added with an address where the join cannot
        // connect. Last comes the real address without its scheme, which succeeds.
        compose.onNodeWithText("Выйти из семьи").performClick()
        compose.onNodeWithText("Адрес сервера").performTextReplacement("127.0.0.1:1")
        compose.onNodeWithText("Присоединиться").performClick()
        compose.onNodeWithText("Заполните адрес, имя и код семьи", substring = true).assertExists()
        compose.onNodeWithText("Код семьи").performTextReplacement("f1")
        compose.onNodeWithText("Твоё имя").performTextReplacement("Вика")
        compose.onNodeWithText("Присоединиться").performClick()
        waitFor("Не удалось подключиться")
        compose.onNodeWithText("Адрес сервера").performTextReplacement(url.removePrefix("http://"))
        compose.onNodeWithText("Присоединиться").performClick()
        // Success shows Вика as the player, and she appears in the family list with 0 finds.
        waitFor("🐾 Вика")
        waitFor("Вика: находок 0")
    }

    /** Walks to the release cat 10 m away and takes its photo, up to "Ура! Дальше". */
    private fun photographTheNearCat() {
        fix(LAT, LON)
        // Two release cats and Мурзик, placed for Аня once her position is known.
        waitFor("Аня: находок 0 · на карте 3")
        // The 9 local spawns and the 3 family cats are all overlays on the same map.
        assertEquals(9 + 3, markers(compose.activity).size)
        // Matched on both coordinates exactly as the release gave them.
        val near = markers(compose.activity).first { it.position.latitude == release.cats[0].lat && it.position.longitude == release.cats[0].lon }
        tap(compose.activity, near)
        compose.onNodeWithText("Разрешить камеру").performClick()
        answerPermissions(compose.activity)
        // The catch screen is expected to show species 5 of the release as Снежка.
        compose.onNodeWithText("Снежка").assertExists()
        compose.onNodeWithContentDescription("Сфотографировать").performClick()
        answerCamera(compose.activity)
    }

    @Test
    fun familyCatsShowOnTheMapAndACaughtOneIsCounted() {
        photographTheNearCat()
        // Confirming reports the catch: Аня's finds rise to 1, and the caught release cat drops
        // out of the map count.
        compose.onNodeWithText("Ура! Дальше").performClick()
        waitFor("Аня: находок 1 · на карте 2")
    }

    @Test
    fun aCatchWithTheServerGoneKeepsTheAppOnTheMap() {
        photographTheNearCat()
        // Stopping the server before the confirm makes the report fail. The app must show a
        // warning and still offer the album button from the map.
        server.stop()
        compose.onNodeWithText("Ура! Дальше").performClick()
        waitFor("⚠️")
        compose.onNodeWithContentDescription("Альбом").assertExists()
    }

    @Test
    fun aFamilyCatsPageShowsItsPhotoFromTheServer() {
        waitFor("Аня: находок 0 · на карте 2")
        // The album's family section lists Мурзик. His page fetches the photo from the server, so
        // the image node is awaited apart from the text.
        compose.onNodeWithContentDescription("Альбом").performClick()
        waitFor("Живые коты семьи")
        compose.onNodeWithText("Мурзик").performClick()
        waitFor("Мурзик живёт неподалёку")
        compose.waitUntil(5_000) { compose.onAllNodes(hasContentDescription("Фото Мурзик")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Нашёл: Боря").assertExists()
    }

    @Test
    fun theConnectionSurvivesANewStore() {
        // A new ServerStore on the activity must read back the connection stored by Аня's join in
        // setup. refresh with null coordinates fetches the state without a position.
        val store = ServerStore(compose.activity)
        assertTrue(store.connected)
        assertEquals(url, store.baseUrl)
        assertEquals("Аня", store.playerName)
        runBlocking { store.refresh(null, null) }
        assertEquals("Аня", store.state?.me?.name)
    }
}
