/*
 * Hosts the whole game in one Compose tree. The activity loads game data, then GameApp keeps the
 * current Route, a snapshot of the game state and the location and camera grants in remembered
 * state, and draws one screen per route. Screens do not navigate themselves: they raise events,
 * and the callbacks here swap the route or refresh the snapshot. Local catches go through GameRepo
 * and then re-read its state, while hunts on server targets upload the photo through ServerApi and
 * then refresh the ServerStore. The map only appears once a location permission is held; until
 * then the welcome screen asks for one.
 */
package com.synevel.game

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.synevel.game.data.Cats
import com.synevel.game.data.GameRepo
import com.synevel.game.data.ServerApi
import com.synevel.game.data.ServerStore
import com.synevel.game.ui.AlbumDetailScreen
import com.synevel.game.ui.AlbumScreen
import com.synevel.game.ui.CatCameraScreen
import com.synevel.game.ui.LiveCatCameraScreen
import com.synevel.game.ui.MapScreen
import com.synevel.game.ui.ServerTarget
import com.synevel.game.ui.SettingsScreen
import com.synevel.game.ui.UgcCatDetailScreen
import com.synevel.game.ui.HelpScreen
import com.synevel.game.ui.WelcomeScreen
import com.synevel.game.ui.rarityColor
import com.synevel.game.ui.theme.SynevelTheme
import kotlinx.coroutines.launch
import java.io.File

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so the first GameRepo.getState() call in GameApp comes after the
        // load.
        GameRepo.load(this)
        enableEdgeToEdge()
        setContent {
            SynevelTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    GameApp()
                }
            }
        }
    }
}

/**
 * Gives false both for a denied permission and for one that has not been asked for yet.
 */
private fun hasPermission(context: Context, permission: String): Boolean =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

@Composable
private fun GameApp() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Plain remember is lost when the activity is recreated, so a rotation puts the user back on
    // Route.Map.
    var route by remember { mutableStateOf<Route>(Route.Map) }
    // Holds a copy read from GameRepo and changes only when a callback below calls getState()
    // again. Any change to the repo must be followed by such a read, or the screens keep showing
    // the old state.
    var gameState by remember { mutableStateOf(GameRepo.getState()) }
    val server = remember { ServerStore(context) }

    // Either fine or coarse location is enough to show the map.
    var locationGranted by remember {
        mutableStateOf(
            hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        )
    }
    var cameraGranted by remember {
        mutableStateOf(hasPermission(context, Manifest.permission.CAMERA))
    }

    // Granting either of the two requested permissions counts. For example, fine denied and coarse
    // granted gives true.
    val locationLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { result ->
        locationGranted = result.values.any { it }
    }
    val cameraLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted -> cameraGranted = granted }

    // First launch only: after location is granted, show the help screen.
    val prefs = remember { context.getSharedPreferences("synevel", Context.MODE_PRIVATE) }
    // Keyed on locationGranted, so it runs again when the grant turns true. The flag is stored
    // before the route changes, so later grants and restarts skip the help screen.
    LaunchedEffect(locationGranted) {
        if (locationGranted && !prefs.getBoolean("intro_shown", false)) {
            prefs.edit().putBoolean("intro_shown", true).apply()
            route = Route.Help
        }
    }

    // Detail screens go back to the album, every other overlay back to the map.
    val backTarget = when (route) {
        is Route.Detail, is Route.UgcDetail -> Route.Album
        else -> Route.Map
    }
    // Disabled on the map, so a back press there is left to the system. On any other route it
    // moves to backTarget, which is worked out from the route in the current composition.
    BackHandler(enabled = route != Route.Map) {
        route = backTarget
    }

    when (val current = route) {
        Route.Map -> {
            // Until any location grant exists, the welcome screen stands in for the map, and its
            // start action requests both location permissions in one dialog.
            if (!locationGranted) {
                WelcomeScreen(
                    onStart = {
                        locationLauncher.launch(
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                            )
                        )
                    },
                )
            } else {
                // onSpawnCats writes into GameRepo and then re-reads the snapshot, so new spawns
                // show up on the map straight away.
                MapScreen(
                    state = gameState,
                    server = server,
                    onOpenCat = { spawn, bearing ->
                        route = Route.Camera(spawn.id, bearing)
                    },
                    onOpenServerCat = { target, bearing ->
                        route = Route.ServerHunt(target, bearing)
                    },
                    onSpawnCats = { lat, lon, force ->
                        GameRepo.ensureSpawns(context, lat, lon, force)
                        gameState = GameRepo.getState()
                    },
                    onOpenAlbum = { route = Route.Album },
                    onOpenHelp = { route = Route.Help },
                    onOpenSettings = { route = Route.Settings },
                    onOpenLiveCat = { route = Route.LiveCat },
                )
            }
        }
        // Album entries lead to the species detail or to a server cat's detail, and from either
        // one back leads here again.
        Route.Album -> {
            AlbumScreen(
                state = gameState,
                server = server,
                onBack = { route = Route.Map },
                onOpenDetail = { id -> route = Route.Detail(id) },
                onOpenUgc = { cat -> route = Route.UgcDetail(cat) },
            )
        }
        Route.Help -> {
            HelpScreen(onBack = { route = Route.Map })
        }
        Route.Settings -> {
            SettingsScreen(server = server, onClose = { route = Route.Map })
        }
        // This screen talks to the server on its own and shares the camera grant and request with
        // the hunt screens below.
        Route.LiveCat -> {
            LiveCatCameraScreen(
                server = server,
                hasCamera = cameraGranted,
                onRequestCamera = { cameraLauncher.launch(Manifest.permission.CAMERA) },
                onClose = { route = Route.Map },
            )
        }
        is Route.Camera -> {
            // The route only stores the spawn id, so the spawn is looked up again on each
            // composition. If it is gone, the user is sent back to the map instead of seeing a
            // camera.
            val spawn = GameRepo.spawnById(current.spawnId)
            if (spawn == null) {
                // The route changes inside an effect rather than directly, so state is not written
                // while this branch is composing.
                LaunchedEffect(Unit) { route = Route.Map }
            } else {
                // After a successful capture, the callback records it in GameRepo, refreshes the
                // snapshot and returns to the map in that order.
                val species = Cats.byId(spawn.speciesId)
                CatCameraScreen(
                    catName = species.name,
                    catSpec = species.spec,
                    rarityLabel = species.rarity.label,
                    rarityColor = rarityColor(species.rarity),
                    bearingDeg = current.bearingDeg,
                    hasCamera = cameraGranted,
                    onRequestCamera = { cameraLauncher.launch(Manifest.permission.CAMERA) },
                    onCaptured = { photoPath ->
                        GameRepo.capture(context, spawn, photoPath)
                        gameState = GameRepo.getState()
                        route = Route.Map
                    },
                    onClose = { route = Route.Map },
                )
            }
        }
        is Route.ServerHunt -> {
            val target = current.target
            // A server target may have no species id. In that case rarity is null and the camera
            // screen gets neither a rarity label nor a color.
            val rarity = target.speciesId?.let { Cats.byId(it).rarity }
            CatCameraScreen(
                catName = target.name,
                catSpec = target.spec,
                rarityLabel = rarity?.label,
                rarityColor = rarity?.let { rarityColor(it) },
                bearingDeg = current.bearingDeg,
                hasCamera = cameraGranted,
                onRequestCamera = { cameraLauncher.launch(Manifest.permission.CAMERA) },
                onCaptured = { photoPath ->
                    if (server.connected) {
                        // When not connected, the photo is not sent, though the route still
                        // returns to the map. This coroutine uses the scope remembered by GameApp,
                        // so the upload continues after the route leaves this screen, and the map
                        // appears without waiting for it.
                        scope.launch {
                            ServerApi.capture(
                                server.baseUrl,
                                server.token,
                                target.kind,
                                target.targetId,
                                File(photoPath),
                            )
                            // Runs only after capture has returned, so the refreshed server data
                            // comes after the upload.
                            server.refresh(null, null)
                        }
                    }
                    route = Route.Map
                },
                onClose = { route = Route.Map },
            )
        }
        is Route.Detail -> {
            // Back from the detail screen returns to the album rather than the map, matching the
            // system back target above.
            AlbumDetailScreen(
                speciesId = current.speciesId,
                state = gameState,
                onBack = { route = Route.Album },
            )
        }
        is Route.UgcDetail -> {
            // Gets the server base URL alongside the cat, unlike the local detail screen, which
            // reads from the game state.
            UgcCatDetailScreen(
                baseUrl = server.baseUrl,
                cat = current.cat,
                onBack = { route = Route.Album },
            )
        }
    }
}
