/*
 * Shows an osmdroid map with the player's location, a compass, and one cat-bitmap marker for each
 * local spawn and each server target. A tap on a marker opens the cat only within MEET_DISTANCE_M
 * of the player. GameState.spawns and ServerStore.state flow through serverTargets into
 * rebuildMarkers, which refills mapView.overlays. Fused-location callbacks write myLat/myLon, and
 * those values drive the distance checks, the one-time centering and auto-spawn, the server
 * polling keys and the loading overlay. DisposableEffects tie the map, its overlays and the
 * location updates to both this composable's lifetime and the host lifecycle.
 */
package com.synevel.game.ui

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CatchingPokemon
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.synevel.game.data.Cats
import com.synevel.game.data.GameState
import com.synevel.game.data.ServerStore
import com.synevel.game.data.Spawn
import com.synevel.game.draw.CatPainter
import com.synevel.game.util.Geo
import kotlinx.coroutines.launch
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.compass.CompassOverlay
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay

/**
 * Largest distance in metres between player and cat at which a marker tap opens the cat. Local
 * spawns and server targets use the same limit.
 */
private const val MEET_DISTANCE_M = 45.0

/**
 * Главная карта (osmdroid) с котиками-маркерами. Тап по котику рядом → onOpenCat,
 * иначе — подсказка, что котик далеко.
 *
 * Если подключён сервер — сразу и затем каждые 30 сек обновляет статус сервера
 * и рисует его котиков (свои + релизы) маркерами; тап рядом → onOpenServerCat.
 */
@Composable
fun MapScreen(
    state: GameState,
    server: ServerStore,
    onOpenCat: (Spawn, Double) -> Unit,
    onOpenServerCat: (ServerTarget, Double) -> Unit,
    onSpawnCats: (lat: Double, lon: Double, includeFar: Boolean) -> Unit,
    onOpenAlbum: () -> Unit,
    onOpenHelp: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenLiveCat: () -> Unit,
) {
    val context = LocalContext.current
    // Remembered so that queued snackbars survive recomposition. The show…Snackbar helpers are
    // suspend functions, which is why they are launched in scope.
    val snackbar = remember { SnackbarHostState() }
    // Click listeners are not coroutines, so they launch the suspend snackbar helpers in this
    // scope. The scope is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // The player position. Both values stay null until the first location result arrives, and then
    // only the location callback writes them, on the main thread.
    var myLat by remember { mutableStateOf<Double?>(null) }
    var myLon by remember { mutableStateOf<Double?>(null) }

    // osmdroid MapView (живёт на всё время экрана). Источник тайлов —
    // OpenStreetMap (Mapnik).
    val mapView = remember {
        // remember has no key, so this MapView is built once for the screen's whole stay in
        // composition and is reused on every recomposition.
        MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            // The starting zoom before any fix. The first fix raises it to 18.
            controller.setZoom(17.5)
        }
    }

    // Overlay «иди ко мне» — синяя точка с направлением + компас.
    val myLocOverlay = remember { MyLocationNewOverlay(GpsMyLocationProvider(context), mapView) }
    // Remembered, like myLocOverlay, so rebuildMarkers can add these same instances back after it
    // clears the overlay list.
    val compassOverlay = remember {
        CompassOverlay(context, InternalCompassOrientationProvider(context), mapView)
    }

    // Цели с сервера (свои + релизы). Пересчёт при смене state — rebuild маркеров.
    val serverTargets = remember(server.state) {
        // No server state means no server cats on the map.
        val st = server.state ?: return@remember emptyList<ServerTarget>()
        // Each release cat becomes one target. Its name and spec come from the embedded cat when
        // there is one, then from the species catalogue by speciesId, and otherwise fall back to
        // "Кот" and the first species' spec.
        val releases = st.releases.flatMap { r ->
            r.cats.map { c ->
                val sp = c.cat?.name ?: (c.speciesId?.let { Cats.byId(it).name } ?: "Кот")
                val spec = c.cat?.spec?.toSpec()
                    ?: (c.speciesId?.let { Cats.byId(it).spec } ?: Cats.ALL.first().spec)
                // The seventh argument carries speciesId only when the release has no embedded
                // cat; otherwise it is null.
                ServerTarget(
                    "release", c.id, c.lat, c.lon,
                    sp, spec, if (c.cat == null) c.speciesId else null,
                )
            }
        }
        // Cats already taken are not shown again.
        val mine = st.myCats.filter { !it.taken }.map { c ->
            ServerTarget(
                "personal", c.id, c.lat, c.lon,
                c.cat.name, c.cat.spec.toSpec(), null,
            )
        }
        // Releases come first, then personal cats. rebuildMarkers adds markers in this order, so
        // later targets are drawn over earlier ones.
        releases + mine
    }

    // Polling статуса сервера: сразу при подключении + каждые 30 сек.
    LaunchedEffect(server.connected, myLat, myLon) {
        // While disconnected there is no polling. A change of server.connected cancels any running
        // loop.
        if (!server.connected) return@LaunchedEffect
        // Coordinates are captured once per launch. Later refreshes in the same loop reuse this
        // snapshot, which may be null before the first fix.
        val lat = myLat; val lon = myLon
        // Refreshes at once on every launch. Because myLat and myLon are keys, each new location
        // restarts this effect and triggers another immediate refresh.
        server.refresh(lat, lon)
        while (true) {
            // delay is cancellable, so a key change or leaving composition ends the loop here.
            // There is no other way out of it.
            kotlinx.coroutines.delay(30_000L)
            server.refresh(lat, lon)
        }
    }

    // Жизненный цикл MapView (обязательно вызывать для osmdroid).
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so if the owner changes, the observer is removed from the old lifecycle
    // and added to the new one.
    DisposableEffect(lifecycleOwner) {
        val obs = LifecycleEventObserver { _, event ->
            when (event) {
                // Forwards the host's resume and pause to the MapView. All other lifecycle events
                // are ignored.
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(obs)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(obs)
        }
    }

    // Освобождаем MapView при уходе с экрана.
    DisposableEffect(Unit) {
        onDispose {
            // mapView is a single remembered instance, so it is detached exactly once, when this
            // composable leaves composition.
            mapView.onDetach()
        }
    }

    // Включаем overlay'и при входе на экран и выключаем при уходе.
    DisposableEffect(Unit) {
        // The location and compass overlays are switched on once, when the screen enters
        // composition.
        myLocOverlay.enableMyLocation()
        myLocOverlay.enableFollowLocation()   // карта плавно следует за игроком
        compassOverlay.enableCompass()
        // Disabling them on dispose stops the overlay's location provider and the compass sensor
        // after the screen is gone.
        onDispose {
            myLocOverlay.disableMyLocation()
            myLocOverlay.disableFollowLocation()
            compassOverlay.disableCompass()
        }
    }

    // Непрерывное отслеживание GPS — обновляет myLat/myLon, по ним пересчитываются
    // расстояния до котиков в реальном времени.
    DisposableEffect(Unit) {
        // A fused client owned by this effect. The callback registered with it must be removed in
        // onDispose.
        val client = LocationServices.getFusedLocationProviderClient(context)
        val cb = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                // lastLocation can be null; such results are ignored and the previous position is
                // kept.
                result.lastLocation?.let {
                    myLat = it.latitude
                    myLon = it.longitude
                }
            }
        }
        try {
            // Interval 4000 ms with a minimum distance of 0, so updates keep coming even while the
            // player stands still.
            val req = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 4_000L)
                .setMinUpdateDistanceMeters(0f).build()
            // Callbacks run on the main looper, so myLat/myLon are written on the main thread.
            client.requestLocationUpdates(req, cb, Looper.getMainLooper())
        } catch (_: SecurityException) {
            // Нет разрешения на геолокацию — обновления просто не приходят.
        }
        // Without this, location updates would keep arriving after the screen is gone.
        onDispose { client.removeLocationUpdates(cb) }
    }

    // Перестраиваем маркеры при смене списка котиков (спавн/взятие/серверные коты).
    val density = LocalDensity.current
    // Marker size in pixels for the cat bitmaps. For example, 46 dp at density 2.0 gives 92 px.
    val markerSizePx = with(density) { 46.dp.roundToPx() }

    // A local function that is redefined on each composition and captures the current
    // markerSizePx, context and scope. Each call draws a fresh bitmap for every marker and
    // replaces every overlay.
    fun rebuildMarkers(spawns: List<Spawn>, targets: List<ServerTarget>) {
        // clear() also removes the location and compass overlays, so they must be added back.
        // Order matters: they go first so the markers are drawn above them.
        mapView.overlays.clear()
        // myLocOverlay и compassOverlay первыми в списке — рисуются первыми (= снизу).
        mapView.overlays.add(myLocOverlay)
        mapView.overlays.add(compassOverlay)
        // Every local spawn gets a marker whose bitmap comes from its species spec in the
        // catalogue.
        spawns.forEach { spawn ->
            val def = Cats.byId(spawn.speciesId)
            val bmp = CatPainter.createBitmap(def.spec, markerSizePx)
            val marker = Marker(mapView).apply {
                position = GeoPoint(spawn.lat, spawn.lon)
                // Bottom-centre anchor puts the bottom of the cat image on the spawn point.
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                icon = BitmapDrawable(context.resources, bmp)
                // The listener reads myLat/myLon when the tap happens, not when the marker was
                // built, so the distance uses the latest fix.
                setOnMarkerClickListener { _, _ ->
                    val lat = myLat; val lon = myLon
                    if (lat != null && lon != null) {
                        // For example, a cat 30 m away passes the 45 m check and opens, while one
                        // 60 m away only shows the too-far snackbar.
                        val dist = Geo.distanceMeters(lat, lon, spawn.lat, spawn.lon)
                        // The limit is inclusive: a cat exactly MEET_DISTANCE_M away can still be
                        // opened.
                        if (dist <= MEET_DISTANCE_M) {
                            // The bearing passed along is measured from the player to the cat, in
                            // degrees clockwise from north.
                            onOpenCat(spawn, Geo.bearingDeg(lat, lon, spawn.lat, spawn.lon))
                        } else {
                            // Не показываем компас издалека — только сообщение «слишком далеко».
                            scope.launch { showCatNearbySnackbar(snackbar, def, dist) }
                        }
                    }
                    // Returning true marks the tap as handled, even when there is no fix yet and
                    // nothing happens.
                    true
                }
            }
            mapView.overlays.add(marker)
        }
        // Server targets follow the same tap rules as local spawns, but they call onOpenServerCat
        // and show the waiting snackbar instead.
        targets.forEach { t ->
            val bmp = CatPainter.createBitmap(t.spec, markerSizePx)
            val marker = Marker(mapView).apply {
                position = GeoPoint(t.lat, t.lon)
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                icon = BitmapDrawable(context.resources, bmp)
                setOnMarkerClickListener { _, _ ->
                    val lat = myLat; val lon = myLon
                    if (lat != null && lon != null) {
                        val dist = Geo.distanceMeters(lat, lon, t.lat, t.lon)
                        if (dist <= MEET_DISTANCE_M) {
                            onOpenServerCat(t, Geo.bearingDeg(lat, lon, t.lat, t.lon))
                        } else {
                            scope.launch { showTargetWaitingSnackbar(snackbar, t, dist) }
                        }
                    }
                    true
                }
            }
            mapView.overlays.add(marker)
        }
        // Forces a redraw, so the new overlay list appears without waiting for map movement.
        mapView.invalidate()
    }

    // Runs on first composition and whenever the local spawns or server targets change.
    LaunchedEffect(state.spawns, serverTargets) { rebuildMarkers(state.spawns, serverTargets) }

    // Whether the camera has already been centred on the player during this stay on screen.
    var centeredOnce by remember { mutableStateOf(false) }

    // При появлении первого GPS-фикса — один раз плавно сдвигаем камеру к игроку и спавним
    // котиков рядом. Дальше за игроком следует myLocOverlay (enableFollowLocation).
    LaunchedEffect(myLat, myLon) {
        val lat = myLat; val lon = myLon
        if (!centeredOnce && lat != null && lon != null) {
            // The flag is set before moving the camera, so later fixes never re-center. After
            // that, follow mode in myLocOverlay keeps the player in view. remember resets it when
            // the screen leaves composition.
            centeredOnce = true
            mapView.controller.setZoom(18.0)
            mapView.controller.animateTo(GeoPoint(lat, lon))
            // Auto-spawn only fills an empty map and passes includeFar = false. The FAB always
            // asks for new cats with includeFar = true.
            if (state.spawns.isEmpty()) onSpawnCats(lat, lon, false)
        }
    }

    // The top bar holds the album, live-cat, help and settings actions, and the floating button
    // asks for new cats at the current fix. The map fills the content area, with the overlays
    // stacked above it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("🐱 Коты ЛОВи!", fontWeight = FontWeight.Bold) },
                actions = {
                    IconButton(onClick = onOpenAlbum) { Icon(Icons.Default.PhotoLibrary, contentDescription = "Альбом") }
                    IconButton(onClick = {
                        if (server.connected) onOpenLiveCat()
                        else scope.launch { showFamilyModeSnackbar(snackbar) }
                    }) { Icon(Icons.Default.CatchingPokemon, contentDescription = "Живой кот") }
                    IconButton(onClick = onOpenHelp) { Icon(Icons.Default.HelpOutline, contentDescription = "Как играть") }
                    IconButton(onClick = onOpenSettings) { Icon(Icons.Default.Settings, contentDescription = "Настройки") }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFFFFF3E0)),
            )
        },
        snackbarHost = { SnackbarHost(snackbar) { data -> Snackbar(data) } },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = {
                    val lat = myLat; val lon = myLon
                    if (lat != null && lon != null) onSpawnCats(lat, lon, true)
                    else scope.launch { showGpsSignalSnackbar(snackbar) }
                },
                icon = { Icon(Icons.Default.Refresh, contentDescription = null) },
                text = { Text("Новые коты") },
                containerColor = Color(0xFFEF6C00), contentColor = Color.White,
            )
        },
        containerColor = Color(0xFFFFF8F0),
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // The factory returns the remembered MapView instead of creating a new one, so
            // overlays and the camera survive recomposition.
            AndroidView(factory = { mapView }, modifier = Modifier.fillMaxSize())

            // Поверх карты (только до первого GPS-фикса) — индикатор загрузки с подсказкой.
            if (myLat == null) {
                // Shown until the first fix sets myLat; the flag tested is myLat alone.
                Column(
                    Modifier.align(Alignment.Center).padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Sits in the centre above the map, together with the hint to turn on
                    // location.
                    CircularProgressIndicator(color = Color(0xFFEF6C00))
                    Text(
                        "Ищем вас на карте…\nВключите геолокацию",
                        textAlign = TextAlign.Center,
                    )
                }
            }

            // Плашка сервера: имя + число находок и котов на карте, либо текст ошибки.
            if (server.connected) {
                // Red background when the last server call failed, brown otherwise. Both colors
                // are semi-transparent (alpha 0xCC).
                val bg = if (server.lastError != null) Color(0xCCB71C1C) else Color(0xCC4E342E)
                // The server status banner at the top centre. It shows either the last error or a
                // summary.
                Surface(
                    Modifier.align(Alignment.TopCenter).padding(top = 8.dp),
                    color = bg,
                    contentColor = Color.White,
                ) {
                    // For example, with playerName "Кира", 3 finds and 5 targets, the text reads
                    // "🐾 Кира: находок 3 · на карте 5".
                    val text = if (server.lastError != null) {
                        "⚠️ ${server.lastError}"
                    } else {
                        val name = server.playerName
                        // Shows 0 finds until the server state has loaded.
                        val caught = server.state?.me?.foundTotal ?: 0
                        "🐾 $name: находок $caught · на карте ${serverTargets.size}"
                    }
                    Text(
                        text,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
                        fontSize = 12.sp,
                    )
                }
            }

            // The map attribution. It is declared after the map view, so it is drawn over the map
            // in the bottom-left corner.
            Text(
                "© OpenStreetMap",
                modifier = Modifier.align(Alignment.BottomStart).padding(start = 4.dp, bottom = 4.dp),
                fontSize = 11.sp, color = Color(0xFF6D4C41),
            )
        }
    }
}
