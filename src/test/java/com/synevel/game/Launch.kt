/*
 * Launches MainActivity on a fresh device and saves a PNG of its first screen. After composition
 * settles, the decor view is drawn into a bitmap of its own size. The path is relative to the
 * working directory, and the absolute path is printed.
 */
package com.synevel.game

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The README's start: MainActivity launched under Robolectric as the manifest declares it (with
 * SynevelApp), and what it shows saved to target/app-start.png.
 */
@RunWith(AndroidJUnit4::class)
class Launch {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val file = File("target/app-start.png")
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }
}
