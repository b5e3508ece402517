/*
 * Renders the album: a three-column grid with the family's live cats from the server state, when
 * there are any, above every species in Cats.ALL, plus two detail screens opened from its cells.
 * All three screens share AlbumScaffold for the top bar, and the grid uses AlbumCell for its
 * items. Pictures are drawn by CatPainter and cached with remember, keyed on what changes their
 * look, so a bitmap is redrawn only when a spec or the caught status changes. Player photos are
 * decoded from local files; family photos are downloaded through ServerApi.
 */
package com.synevel.game.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synevel.game.data.CatDto
import com.synevel.game.data.Cats
import com.synevel.game.data.GameState
import com.synevel.game.data.ServerApi
import com.synevel.game.data.ServerStore
import com.synevel.game.draw.CatPainter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Orange bold section heading with more space above than below, used between groups of content.
 */
@Composable
fun SectionHeader(text: String) {
    Text(text, Modifier.padding(top = 12.dp, bottom = 4.dp), color = Color(0xFFEF6C00), fontSize = 18.sp, fontWeight = FontWeight.Bold)
}

/**
 * The content lambda gets a modifier that already carries the scaffold's inner padding and
 * fillMaxSize. The caller must put it on its root, or the content sits under the top bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AlbumScaffold(
    title: @Composable () -> Unit,
    backIcon: @Composable () -> Unit,
    onBack: () -> Unit,
    content: @Composable (Modifier) -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = title,
                navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFFFFF3E0)),
            )
        },
        containerColor = Color(0xFFFFF8F0),
    ) { padding -> content(Modifier.padding(padding).fillMaxSize()) }
}

/**
 * The whole card is the click target, and the picture is fixed at 80dp so every cell's image has
 * the same size.
 */
@Composable
private fun AlbumCell(bitmap: ImageBitmap, name: String, caption: String, onClick: () -> Unit) {
    Card(
        Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Column(Modifier.padding(8.dp).fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Image(bitmap, contentDescription = name, modifier = Modifier.size(80.dp))
            Text(name, fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Text(caption, fontSize = 12.sp, color = Color(0xFF6D4C41))
        }
    }
}

/** The encyclopedia of all species, caught ones in colour, and the family's live cats. */
@Composable
fun AlbumScreen(
    state: GameState,
    server: ServerStore,
    onBack: () -> Unit,
    onOpenDetail: (Int) -> Unit,
    onOpenUgc: (CatDto) -> Unit,
) {
    val caught = state.collectedSpeciesIds()
    // A null state, before a join or the first fetch, counts as no live cats, which hides that
    // whole section.
    val liveCats = server.state?.cats.orEmpty()
    AlbumScaffold(AlbumScreenLambdas.albumTitle, AlbumScreenLambdas.albumBackIcon, onBack) { modifier ->
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = modifier.padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (liveCats.isNotEmpty()) {
                // Spanning maxLineSpan makes the header fill all three columns of its row.
                item(span = { GridItemSpan(maxLineSpan) }, content = AlbumScreenLambdas.livingCatsHeader)
                // Keys stay unique across both sections: live cats use strings prefixed with ugc,
                // species use their plain ids. Each live cat's picture is rebuilt only when its
                // spec changes.
                items(liveCats, key = { "ugc${it.id}" }) { cat ->
                    val bmp = remember(cat.spec) { CatPainter.createBitmap(cat.spec.toSpec(), 200).asImageBitmap() }
                    // A cat without an author gets an empty caption.
                    AlbumCell(bmp, cat.name, cat.authorName.orEmpty()) { onOpenUgc(cat) }
                }
            }
            item(span = { GridItemSpan(maxLineSpan) }, content = AlbumScreenLambdas.encyclopediaHeader)
            items(Cats.ALL, key = { it.id }) { species ->
                val isCaught = species.id in caught
                // isCaught is part of the key, so the cell switches from silhouette to colour as
                // soon as the species is first caught.
                val bmp = remember(species.id, isCaught) {
                    CatPainter.createBitmap(species.spec, 200, silhouette = !isCaught).asImageBitmap()
                }
                // A caught species with three captures reads "× 3".
                val caption = if (isCaught) "× ${state.capturesOf(species.id).size}" else "не пойман"
                AlbumCell(bmp, species.name, caption) { onOpenDetail(species.id) }
            }
        }
    }
}

/** One species: its picture (a silhouette until caught), rarity, description and the player's photos of it. */
@Composable
fun AlbumDetailScreen(speciesId: Int, state: GameState, onBack: () -> Unit) {
    val species = Cats.byId(speciesId)
    val captures = state.capturesOf(speciesId)
    // Remembered so the formatter isn't rebuilt on each recomposition; the Russian locale gives
    // Russian month names.
    val dateFormat = remember { SimpleDateFormat("d MMMM yyyy, HH:mm", Locale("ru")) }
    AlbumScaffold({ Text(species.name, fontWeight = FontWeight.Bold) }, AlbumScreenLambdas.detailBackIcon, onBack) { modifier ->
        Column(
            modifier.verticalScroll(rememberScrollState()).padding(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Drawn at 400 px for the larger 200dp image, and redrawn only when the species goes
            // from no captures to some.
            val bmp = remember(speciesId, captures.isEmpty()) {
                CatPainter.createBitmap(species.spec, 400, silhouette = captures.isEmpty()).asImageBitmap()
            }
            Image(bmp, contentDescription = species.name, modifier = Modifier.size(200.dp))
            Text(species.name, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Text(species.rarity.label, color = rarityColor(species.rarity), fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(species.description, textAlign = TextAlign.Center)
            SectionHeader(if (captures.isEmpty()) "Ещё не пойман" else "Мои снимки: ${captures.size}")
            // Each photo is decoded from its file. When that returns null the image is skipped,
            // but the capture's time is still listed.
            captures.forEach { capture ->
                val photo = remember(capture.photoPath) { BitmapFactory.decodeFile(capture.photoPath)?.asImageBitmap() }
                photo?.let { Image(it, contentDescription = "Снимок", modifier = Modifier.size(240.dp)) }
                // timestamp is taken as milliseconds since the epoch.
                Text(dateFormat.format(Date(capture.timestamp)), fontSize = 13.sp, color = Color(0xFF6D4C41))
            }
        }
    }
}

/** A family cat: its photo from the server (its drawn look while loading or when that fails), name, story and author. */
@Composable
fun UgcCatDetailScreen(baseUrl: String, cat: CatDto, onBack: () -> Unit) {
    // The drawn look is ready at once and stays on screen until a photo decodes.
    val drawn = remember(cat.spec) { CatPainter.createBitmap(cat.spec.toSpec(), 400).asImageBitmap() }
    var photo by remember { mutableStateOf<ImageBitmap?>(null) }
    // Keyed on photoUrl, so a cat without one never fetches. runCatching turns a failed download,
    // or bytes that don't decode to an image, into null, which keeps the drawn look.
    LaunchedEffect(cat.photoUrl) {
        val url = cat.photoUrl ?: return@LaunchedEffect
        photo = runCatching {
            val bytes = ServerApi.photo(baseUrl, url)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
        }.getOrNull()
    }
    AlbumScaffold({ Text(cat.name, fontWeight = FontWeight.Bold) }, AlbumScreenLambdas.ugcDetailBackIcon, onBack) { modifier ->
        Column(
            modifier.verticalScroll(rememberScrollState()).padding(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Copied to a local val so the delegated state can be smart-cast to non-null.
            val shown = photo
            if (shown != null) Image(shown, contentDescription = "Фото ${cat.name}", modifier = Modifier.size(260.dp))
            else Image(drawn, contentDescription = cat.name, modifier = Modifier.size(200.dp))
            Text(cat.name, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            // An empty story shows no text at all.
            if (cat.story.isNotEmpty()) Text(cat.story, textAlign = TextAlign.Center)
            cat.authorName?.let { Text("Нашёл: $it", fontSize = 13.sp, color = Color(0xFF6D4C41)) }
        }
    }
}
