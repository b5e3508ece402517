/*
 * A Compose UI test that writes a JPEG and a game_state.json holding two captures of species 0
 * before MainActivity starts. It then opens the album and checks the species count, an uncaught
 * entry, and the species page with its two photos. The RuleChain order matters, because the files
 * must exist before the activity reads its saved state.
 */
package com.synevel.game

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AlbumTest {
    /**
     * Not annotated as a rule itself. It is wrapped by the RuleChain below, so the setup block
     * runs before the activity launches.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /** Two photos of Рыжик (species 0) taken before the app starts. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(before {
        // Runs before the files are written, inside the outer rule.
        returningPlayer()
        val files = ApplicationProvider.getApplicationContext<Context>().filesDir
        val photo = File(files, "photo.jpg")
        // A blank 64×48 bitmap saved as a quality-90 JPEG. It gives photoPath a real image file to
        // point at.
        photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The same capture string appears twice in the list below, so species 0 has exactly two
        // captures.
        val capture = """{"speciesId":0,"photoPath":"${photo.path}","timestamp":1765800000000,"lat":55.0,"lon":37.0}"""
        File(files, "game_state.json").writeText("""{"captures":[$capture,$capture]}""")
    }).around(compose)

    @Test
    fun albumCountsCaughtSpeciesAndOpensTheirPage() {
        compose.onNodeWithContentDescription("Альбом").performClick()
        compose.onNodeWithText("Энциклопедия котолова").assertExists()
        // "× 2" comes from the two captures of species 0.
        compose.onNodeWithText("× 2").assertExists()
        // The list has to be scrolled to a node before that node exists, so the test scrolls
        // before each lookup.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Пират"))
        // A species with no captures is marked "не пойман".
        compose.onNode(hasText("Пират") and hasText("не пойман")).assertExists()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Рыжик"))
        compose.onNodeWithText("Рыжик").performClick()
        compose.onNodeWithText("Обычный").assertExists()
        compose.onNodeWithText("Мои снимки: 2").assertExists()
        // Each capture shows one photo labelled "Снимок", so two captures give two nodes.
        compose.onAllNodesWithContentDescription("Снимок").assertCountEquals(2)
    }
}
