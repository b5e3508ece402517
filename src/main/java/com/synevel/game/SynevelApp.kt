/*
 * At app start, sets osmdroid's user agent to the package name and keeps its base folder and tile
 * cache under the app's cache directory.
 */
package com.synevel.game

import android.app.Application
import org.osmdroid.config.Configuration
import java.io.File

class SynevelApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Configuration.getInstance().apply {
            userAgentValue = packageName
            osmdroidBasePath      = File(cacheDir, "osmdroid")
            osmdroidTileCache     = File(cacheDir, "osmdroid/tiles")
        }
    }
}
