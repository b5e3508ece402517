/*
 * Lets the player join a family server, or shows the connected family's players and news feed and
 * offers a way to leave. server.connected selects the branch, so the screen switches to the family
 * view on its own once join connects. Form fields are local state, and only Join passes them to
 * ServerStore. lastError is shown under either branch.
 */
package com.synevel.game.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synevel.game.data.ServerStore
import kotlinx.coroutines.launch

/** Family mode: join a family on a server, or see its players and feed and leave it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(server: ServerStore, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The address and name are seeded once from the store. remember has no key, so later changes
    // to baseUrl or playerName do not overwrite what the user has typed.
    var address by remember { mutableStateOf(server.baseUrl) }
    var name by remember { mutableStateOf(server.playerName) }
    // The family code always starts empty and is never read from the store.
    var familyCode by remember { mutableStateOf("") }
    // True while a join is running. It disables the button so a second tap cannot start a parallel
    // join, and it is cleared after join returns.
    var busy by remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Семейный режим", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onClose) { Icon(Icons.Filled.ArrowBack, contentDescription = "Назад") } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFFFFF3E0)),
            )
        },
        containerColor = Color(0xFFFFF8F0),
    ) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The join form appears only while disconnected, and the family view only while
            // connected.
            if (!server.connected) {
                Text("Подключитесь к серверу семьи, чтобы видеть живых котов всей семьи.")
                OutlinedTextField(address, { address = it }, Modifier.fillMaxWidth(), label = { Text("Адрес сервера") }, singleLine = true)
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Твоё имя") }, singleLine = true)
                OutlinedTextField(familyCode, { familyCode = it }, Modifier.fillMaxWidth(), label = { Text("Код семьи") }, singleLine = true)
                Button(
                    onClick = {
                        busy = true
                        scope.launch { server.join(address, name, familyCode); busy = false }
                    },
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Присоединиться") }
            } else {
                // me is null until the server state loads, so the find count shows 0 until then.
                val me = server.state?.me
                Text("🐾 ${server.playerName}", fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text("Находок: ${me?.foundTotal ?: 0}")
                Text("Сервер: ${server.baseUrl}", fontSize = 13.sp, color = Color(0xFF6D4C41))
                SectionHeader("Семья")
                // When the state is null, nothing is listed. A player's last-seen time is appended
                // only when it is present.
                server.state?.players?.forEach { p ->
                    Text("${p.name}: находок ${p.foundTotal}" + (p.lastSeenAt?.let { " · был $it" } ?: ""))
                }
                SectionHeader("Новости")
                // A feed entry's time is appended only when its text is non-empty.
                server.state?.feed?.forEach { f ->
                    Text("${f.playerName} ${f.text}" + (if (f.at.isNotEmpty()) " · ${f.at}" else ""), fontSize = 14.sp)
                }
                // leave is called directly from the click, not in a coroutine.
                OutlinedButton(onClick = { server.leave() }, modifier = Modifier.fillMaxWidth()) { Text("Выйти из семьи") }
            }
            // Shown under both the join form and the family view, so the error from a failed join
            // appears right below the form.
            server.lastError?.let { Text("⚠️ $it", color = Color(0xFFB71C1C)) }
        }
    }
}
