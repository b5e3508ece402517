/*
 * Walks the player through adding a real cat, one LiveStep at a time. The shutter photo goes to
 * ServerApi.submit, whose answer leads either to Match, which offers to add the photo to a known
 * cat, or to Name, which creates a new cat in the suggested look. Every server call goes through
 * send, which shows Sending and turns any exception into Failed; added refreshes the ServerStore
 * state before Done. The photoToken from submit ties the later addPhoto or confirm call to the
 * uploaded photo.
 */
package com.synevel.game.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synevel.game.data.CatDto
import com.synevel.game.data.CatSpecDto
import com.synevel.game.data.ConfirmRequest
import com.synevel.game.data.ServerApi
import com.synevel.game.data.ServerStore
import com.synevel.game.draw.CatPainter
import kotlinx.coroutines.launch

/** The steps of adding a real cat: each one is what the screen shows. */
private sealed interface LiveStep {
    data object Shutter : LiveStep
    data object Sending : LiveStep
    /**
     * suggested may be null here, but Name always needs a look to create the cat in.
     */
    data class Match(val cat: CatDto, val photoToken: String, val suggested: CatSpecDto?) : LiveStep
    data class Name(val photoToken: String, val suggested: CatSpecDto) : LiveStep
    data class Done(val cat: CatDto) : LiveStep
    data class Failed(val message: String) : LiveStep
}

/**
 * Drawn at 400 px for the 180dp image and redrawn only when the spec changes.
 */
@Composable
private fun DrawnCat(spec: CatSpecDto, description: String) {
    val bmp = remember(spec) { CatPainter.createBitmap(spec.toSpec(), 400).asImageBitmap() }
    Image(bmp, contentDescription = description, modifier = Modifier.size(180.dp))
}

/**
 * A real cat for the family: photograph it, send it to the server, then either add the photo to the
 * cat the server recognises or name a new cat in the look it suggests.
 */
@Composable
fun LiveCatCameraScreen(
    server: ServerStore,
    hasCamera: Boolean,
    onRequestCamera: () -> Unit,
    onClose: () -> Unit,
) {
    // Tied to this composition, so leaving the screen cancels a call still in flight.
    val scope = rememberCoroutineScope()
    var step by remember { mutableStateOf<LiveStep>(LiveStep.Shutter) }
    // Remembered at screen level, so a typed name survives a failure and a retry.
    var catName by remember { mutableStateOf("") }
    var nameError by remember { mutableStateOf(false) }

    // Sending replaces the current step before the call starts, so that step's buttons vanish and
    // can't send twice. The step returned by the action becomes the result, and any Exception,
    // such as those thrown by error below, becomes Failed with its message.
    fun send(action: suspend () -> LiveStep) {
        step = LiveStep.Sending
        scope.launch {
            step = try {
                action()
            } catch (e: Exception) {
                LiveStep.Failed(e.message ?: "Сервер недоступен")
            }
        }
    }
    // A cancelled or empty photo fails at once, without any server call.
    val takePhoto = rememberPhotoTaker { file ->
        if (file == null) step = LiveStep.Failed("Снимок не получился")
        else send {
            val result = ServerApi.submit(server.baseUrl, server.token, file)
            // error throws an IllegalStateException whose message send shows in Failed.
            val token = result.photoToken ?: error("Сервер не принял фото")
            val cat = result.cat
            when {
                // A match needs both the status and a cat. A match without a cat but with a
                // suggested look goes to naming, and neither ends in failure.
                result.status == "match" && cat != null -> LiveStep.Match(cat, token, result.suggested)
                result.suggested != null -> LiveStep.Name(token, result.suggested)
                else -> error("Сервер не узнал кота")
            }
        }
    }
    // refresh doesn't throw on server errors, it only sets lastError, so Done is reached even when
    // the refresh fails. The refresh puts the new cat into the family state that the album reads.
    val added: suspend (CatDto) -> LiveStep = { cat -> server.refresh(null, null); LiveStep.Done(cat) }

    Box(Modifier.fillMaxSize().background(Color(0xFF263238))) {
        Column(
            Modifier.align(Alignment.Center).padding(24.dp).fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Bound to s so each branch can smart-cast the step.
            when (val s = step) {
                LiveStep.Shutter -> if (!hasCamera) {
                    Text("Чтобы снять живого кота, нужна камера", color = Color.White, fontSize = 18.sp)
                    Button(onClick = onRequestCamera, content = LiveCatScreenLambdas.allowCameraButtonText)
                } else {
                    Text("Сфотографируй настоящего кота", color = Color.White, fontSize = 20.sp)
                    FilledIconButton(onClick = takePhoto, modifier = Modifier.size(76.dp), shape = CircleShape,
                        content = LiveCatScreenLambdas.photoCameraIcon)
                }
                LiveStep.Sending -> CircularProgressIndicator(color = Color(0xFFEF6C00))
                is LiveStep.Match -> {
                    Text("Это ${s.cat.name}?", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    DrawnCat(s.cat.spec, s.cat.name)
                    // Done shows the cat as the server returns it after the photo is added.
                    Button(onClick = { send { added(ServerApi.addPhoto(server.baseUrl, server.token, s.cat.id, s.photoToken).cat) } },
                        content = LiveCatScreenLambdas.addPhotoButtonText)
                    // Reuses the same photoToken and takes the server's suggested look, or the
                    // matched cat's look when there is none.
                    OutlinedButton(
                        onClick = { step = LiveStep.Name(s.photoToken, s.suggested ?: s.cat.spec) },
                        content = LiveCatScreenLambdas.otherCatButtonText,
                    )
                }
                is LiveStep.Name -> {
                    Text("Новый кот!", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    DrawnCat(s.suggested, "Новый кот")
                    // Typing clears the name error.
                    OutlinedTextField(
                        catName, { catName = it; nameError = false },
                        label = LiveCatScreenLambdas.catNameLabel, singleLine = true, isError = nameError,
                        colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White),
                    )
                    if (nameError) Text("Дай коту имя", color = Color(0xFFFF8A80))
                    // A blank name only flags the field; the name sent is trimmed.
                    Button(onClick = {
                        if (catName.isBlank()) nameError = true
                        else send {
                            val request = ConfirmRequest(s.photoToken, catName.trim(), s.suggested)
                            added(ServerApi.confirm(server.baseUrl, server.token, request).cat)
                        }
                    }, content = LiveCatScreenLambdas.createCatButtonText)
                }
                is LiveStep.Done -> {
                    Text("${s.cat.name} теперь в семье!", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    DrawnCat(s.cat.spec, s.cat.name)
                    Button(onClick = onClose, content = LiveCatScreenLambdas.doneButtonText)
                }
                is LiveStep.Failed -> {
                    Text("⚠️ ${s.message}", color = Color.White, fontSize = 18.sp)
                    // Retry goes back to the shutter; the typed name is kept.
                    Button(onClick = { step = LiveStep.Shutter }, content = LiveCatScreenLambdas.retryButtonText)
                }
            }
        }
        // Shown in every step, even while sending, and closes the screen at once.
        Button(
            onClick = onClose,
            modifier = Modifier.align(Alignment.TopStart).padding(top = 32.dp, start = 12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4E342E)),
            content = LiveCatScreenLambdas.backButtonText,
        )
    }
}
