/*
 * Helpers that let the UI tests act as the location service, the permission dialog, the camera app
 * and map touches. Locations flow from fix to the callbacks the fused client collected. The
 * permission and camera helpers take the activity's next started-for-result intent and answer it,
 * so each must be called once per request, in the order the app made them. Most helpers idle the
 * main looper so the app has reacted before the caller asserts.
 */
package com.synevel.game

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import android.view.View
import android.view.ViewGroup
import org.junit.rules.ExternalResource
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper

/**
 * Plays Google Play services' part: LocationServices hands out a fused client that keeps the
 * callbacks it is given, and [fix] delivers a location to them.
 */
@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        /**
         * Shared by every client the proxy hands out, and read by fix.
         */
        val callbacks = mutableListOf<LocationCallback>()

        /**
         * Every call on the proxy returns a completed Task with a null result. Only
         * requestLocationUpdates and removeLocationUpdates act, adding or removing any
         * LocationCallback among their arguments.
         */
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
            Proxy.newProxyInstance(
                FusedLocationProviderClient::class.java.classLoader,
                arrayOf(FusedLocationProviderClient::class.java),
            ) { _, method, args ->
                when (method.name) {
                    "requestLocationUpdates" -> args.filterIsInstance<LocationCallback>().forEach { callbacks += it }
                    "removeLocationUpdates" -> args.filterIsInstance<LocationCallback>().forEach { callbacks -= it }
                }
                Tasks.forResult<Void>(null)
            } as FusedLocationProviderClient
    }
}

fun fix(lat: Double, lon: Double) {
    // Accuracy of 5 m and the current time make a fresh, precise fix.
    val location = Location("gps").apply { latitude = lat; longitude = lon; accuracy = 5f; time = System.currentTimeMillis() }
    // Delivers to a copy of the list, so a callback that registers or removes itself meanwhile
    // does not change the list being iterated.
    ShadowLocationServices.callbacks.toList().forEach { it.onLocationResult(LocationResult.create(listOf(location))) }
    ShadowLooper.idleMainLooper()
}

fun grant(vararg permissions: String) {
    // Grants on the application's shadow, so permission checks through any of the app's contexts
    // see it.
    shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(*permissions)
}

/** Answers the permission dialog the app opened; returns the permissions it asked for. */
fun answerPermissions(activity: Activity, granted: Boolean = true): List<String> {
    // The permission request is started for a result, with the requested names in this extra. It
    // throws if the app started nothing.
    val started = shadowOf(activity).nextStartedActivityForResult
    val names = started.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
    // Granting in the shadow as well keeps later permission checks consistent with the result
    // delivered.
    if (granted) grant(*names)
    // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED for each name.
    val results = IntArray(names.size) { if (granted) 0 else -1 }
    activity.onRequestPermissionsResult(started.requestCode, names, results)
    ShadowLooper.idleMainLooper()
    return names.toList()
}

val LOCATION = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

/** Answers the camera app's intent: a JPEG of one colour in the file the app gave, or a cancel. */
fun answerCamera(activity: Activity, color: Int = 0xFF808080.toInt(), ok: Boolean = true) {
    val started = shadowOf(activity).nextStartedActivityForResult
    // Fails with a clear message if the next started intent is not a camera capture.
    check(started.intent.action == MediaStore.ACTION_IMAGE_CAPTURE) { "no camera intent" }
    if (ok) {
        // Writes the picture to the EXTRA_OUTPUT uri through the content resolver; on cancel,
        // nothing is written.
        val uri = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        val bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)
        Canvas(bmp).drawColor(color)
        activity.contentResolver.openOutputStream(uri)!!.use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    }
    // receiveResult pairs the started intent with its request code before delivering OK or
    // CANCELED.
    shadowOf(activity).receiveResult(started.intent, if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent())
    ShadowLooper.idleMainLooper()
}

/**
 * A rule that prepares the device before the activity rule around which it is chained starts the
 * app. FileProvider keeps the files dir of the test before in a static cache: it is emptied first.
 * The device reports no network, so the map fetches no tiles; the family server is on loopback.
 */
fun before(block: () -> Unit = {}) = object : ExternalResource() {
    override fun before() {
        val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Runs after the device is prepared, so the block can start servers or write preferences
        // that the app reads on launch.
        block()
    }
}

/** The app has been started before: location is granted and the help was shown. */
fun returningPlayer() {
    // With location granted beforehand, the app skips the welcome request.
    grant(*LOCATION)
    // commit writes synchronously, so the flag is stored before the activity rule launches the
    // app.
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("synevel", Context.MODE_PRIVATE)
        .edit().putBoolean("intro_shown", true).commit()
}

fun mapView(activity: Activity): MapView {
    // Depth-first search from the decor view where the first MapView wins; the !! below throws if
    // none is shown.
    fun find(v: View): MapView? = v as? MapView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    return find(activity.window.decorView)!!
}

/**
 * Markers in overlay order, with other overlay kinds skipped.
 */
fun markers(activity: Activity): List<Marker> = mapView(activity).overlays.filterIsInstance<Marker>()

/** Taps a cat marker as the map does on a touch. */
fun tap(activity: Activity, marker: Marker) {
    // Calls the listener stored on the marker directly, skipping touch hit-testing. A marker
    // without a listener makes the cast fail.
    val field = Marker::class.java.getDeclaredField("mOnMarkerClickListener").apply { isAccessible = true }
    (field.get(marker) as Marker.OnMarkerClickListener).onMarkerClick(marker, mapView(activity))
    ShadowLooper.idleMainLooper()
}
