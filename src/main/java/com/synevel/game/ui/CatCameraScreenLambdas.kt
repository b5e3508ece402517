/*
 * Keeps the camera screen's button labels and shutter icon as single lambda instances in one
 * object. The three text lambdas have a RowScope receiver, so they fit only slots that expect
 * RowScope content, such as button content; the icon lambda takes no receiver.
 */
package com.synevel.game.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * RowScope / @Composable slot lambdas for CatCameraScreen.
 */
object CatCameraScreenLambdas {
    internal val allowCameraButtonText: @Composable RowScope.() -> Unit = {
        Text("Разрешить камеру")
    }

    internal val retryButtonText: @Composable RowScope.() -> Unit = {
        Text("Попробовать снова")
    }

    /**
     * The fixed 40 dp size replaces the icon's default size, and contentDescription is what screen
     * readers announce for the shutter action.
     */
    internal val photoCameraIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.PhotoCamera,
            contentDescription = "Сфотографировать",
            modifier = Modifier.size(40.dp)
        )
    }

    internal val successText: @Composable RowScope.() -> Unit = {
        Text("Ура! Дальше", fontSize = 18.sp)
    }
}
