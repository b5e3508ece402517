/*
 * Runs the catch of a virtual cat. A compass reading from osmdroid's orientation provider is
 * compared with the cat's bearing, and the cat is shown only when the phone faces it. The shutter
 * goes through rememberPhotoTaker, which launches the camera app into a fresh file. stampCat then
 * paints the cat onto that photo, and the resulting path moves the screen to its success view,
 * from which onCaptured hands it on. rememberPhotoTaker and rarityColor are also used by other
 * screens of the package.
 */
package com.synevel.game.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.synevel.game.data.CatSpec
import com.synevel.game.data.Rarity
import com.synevel.game.draw.CatPainter
import java.io.File
import kotlin.math.abs
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider

/** How far, in degrees either way, the phone may point from the cat's bearing and still see it. */
private const val VIEW_ANGLE_DEG = 30.0

/**
 * The when has no else branch, so a new Rarity won't compile until it gets a colour here.
 */
fun rarityColor(rarity: Rarity): Color = when (rarity) {
    Rarity.COMMON -> Color(0xFF43A047)
    Rarity.RARE -> Color(0xFF1E88E5)
    Rarity.LEGENDARY -> Color(0xFFAB47BC)
}

/**
 * Takes a photo with the device's camera app into a new file under filesDir/photos, shared through
 * the FileProvider. The result is that file, or null when the photo was cancelled or failed.
 */
@Composable
internal fun rememberPhotoTaker(onResult: (File?) -> Unit): () -> Unit {
    val context = LocalContext.current
    // The launcher's callback only reports success, so the target file is kept here between launch
    // and result.
    var pending by remember { mutableStateOf<File?>(null) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val file = pending
        // A success with an empty or missing file still counts as failure and yields null.
        onResult(if (ok && file != null && file.length() > 0) file else null)
    }
    return {
        // Named by the current millisecond, so each shot gets its own file; mkdirs creates the
        // photos directory on first use.
        val file = File(context.filesDir, "photos/cat_${System.currentTimeMillis()}.jpg")
        file.parentFile?.mkdirs()
        pending = file
        // getUriForFile throws unless the app's FileProvider is configured for this authority and
        // directory.
        launcher.launch(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file))
    }
}

/** Draws the cat into the lower middle of the photo and saves it back to the same file. */
private fun stampCat(file: File, spec: CatSpec): Boolean {
    val photo = BitmapFactory.decodeFile(file.path) ?: return false
    // A mutable ARGB_8888 copy is needed because a Canvas draws only into a mutable bitmap.
    val out = photo.copy(Bitmap.Config.ARGB_8888, true)
    // The cat is half the shorter side: a 4000×3000 photo gives size 1500.
    val size = minOf(out.width, out.height) / 2f
    val canvas = Canvas(out)
    // Centres the cat horizontally and lifts it by 1.1·size. For 4000×3000 the origin moves to
    // (1250, 1350), so a drawing size tall ends 150 px above the bottom.
    canvas.translate((out.width - size) / 2f, out.height - size * 1.1f)
    CatPainter.drawCat(canvas, spec, size)
    // Written as JPEG at quality 90; the unstamped photo is not kept.
    file.outputStream().use { out.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    return true
}

/**
 * The catch: the cat hides at [bearingDeg] around the player and shows when the phone faces it;
 * the shutter photographs it with the camera app.
 */
@Composable
fun CatCameraScreen(
    catName: String,
    catSpec: CatSpec,
    rarityLabel: String?,
    rarityColor: Color?,
    bearingDeg: Double,
    hasCamera: Boolean,
    onRequestCamera: () -> Unit,
    onCaptured: (photoPath: String) -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    // null: no reading yet; a device without a heading sensor never gives one and shows the cat.
    var heading by remember { mutableStateOf<Float?>(null) }
    var hasSensor by remember { mutableStateOf(true) }
    // Started once when the screen enters composition; onDispose stops the provider when it
    // leaves.
    DisposableEffect(Unit) {
        val provider = InternalCompassOrientationProvider(context)
        // startOrientationProvider reports whether it could start; false shows the cat without any
        // turning.
        hasSensor = provider.startOrientationProvider { orientation, _ -> heading = orientation }
        onDispose { provider.destroy() }
    }
    // null: finding the cat; a path: the photo is taken; "": it failed.
    var photo by remember { mutableStateOf<String?>(null) }
    // A missing photo and a photo that can't be decoded for stamping both end in the failure view.
    val takePhoto = rememberPhotoTaker { file ->
        photo = if (file != null && stampCat(file, catSpec)) file.path else ""
    }
    val catBitmap = remember(catSpec) { CatPainter.createBitmap(catSpec, 480).asImageBitmap() }

    Box(Modifier.fillMaxSize().background(Color(0xFF263238))) {
        Column(
            Modifier.align(Alignment.Center).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            val shot = photo
            // Order matters: no camera is checked first, then a failed shot, then a taken shot,
            // and only otherwise the search.
            when {
                !hasCamera -> {
                    Text("Чтобы поймать кота, нужна камера", color = Color.White, fontSize = 18.sp)
                    Button(onClick = onRequestCamera, content = CatCameraScreenLambdas.allowCameraButtonText)
                }
                shot == "" -> {
                    Text("Снимок не получился", color = Color.White, fontSize = 18.sp)
                    // Retry clears the result and returns to searching for the cat.
                    Button(onClick = { photo = null }, content = CatCameraScreenLambdas.retryButtonText)
                }
                shot != null -> {
                    Text("$catName пойман!", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    val shotBitmap = remember(shot) { BitmapFactory.decodeFile(shot)?.asImageBitmap() }
                    shotBitmap?.let { Image(it, contentDescription = "Снимок", Modifier.size(260.dp)) }
                    Button(onClick = { onCaptured(shot) }, content = CatCameraScreenLambdas.successText)
                }
                else -> {
                    val h = heading
                    // Signed turn from the phone's heading to the cat, -180 until 180 degrees.
                    val turn = if (h == null) 0.0 else ((bearingDeg - h) % 360.0 + 540.0) % 360.0 - 180.0
                    // With a sensor but no reading yet, the cat stays hidden. A 20° turn is within
                    // the 30° view and shows it.
                    if (!hasSensor || (h != null && abs(turn) <= VIEW_ANGLE_DEG)) {
                        Image(catBitmap, contentDescription = catName, Modifier.size(220.dp))
                        Text(catName, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                        if (rarityLabel != null) Text(rarityLabel, color = rarityColor ?: Color.White, fontSize = 16.sp)
                        FilledIconButton(onClick = takePhoto, modifier = Modifier.size(76.dp), shape = CircleShape,
                            content = CatCameraScreenLambdas.photoCameraIcon)
                    } else {
                        val hint = when {
                            h == null -> "Ищем направление…"
                            turn > 0 -> "Кот где-то справа — поворачивайся →"
                            else -> "← Кот где-то слева — поворачивайся"
                        }
                        Text(hint, color = Color.White, fontSize = 20.sp)
                    }
                }
            }
        }
        // The close button stays in every state, including after a shot; closing never calls
        // onCaptured.
        IconButton(onClick = onClose, modifier = Modifier.align(Alignment.TopEnd).padding(top = 32.dp, end = 8.dp)) {
            Icon(Icons.Filled.Close, contentDescription = "Закрыть", tint = Color.White)
        }
    }
}
