/*
 * Holds the fixed texts and the shutter icon that LiveCatCameraScreen passes as slot content to
 * its buttons and name field.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * RowScope / @Composable slot lambdas for LiveCatCameraScreen.
 */
internal object LiveCatScreenLambdas {
    /**
     * Each value is a lambda with no captured state, held once in this object, so every use shares
     * the same instance. RowScope receivers mean they fill Row-based content slots, such as a
     * button's content.
     */
    internal val allowCameraButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Разрешить камеру")
    }

    /**
     * With no visible text, contentDescription is the label accessibility services read for this
     * icon.
     */
    internal val photoCameraIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.PhotoCamera,
            contentDescription = "Сфотографировать",
            modifier = Modifier.size(40.dp)
        )
    }

    /**
     * Label of the button that adds the photo to the recognised cat.
     */
    internal val addPhotoButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Да, это он! Добавить фото")
    }

    /**
     * Label of the button that moves to naming a new cat with the same photo.
     */
    internal val otherCatButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Нет, это другой кот")
    }

    /**
     * A plain composable, not RowScope, because it fills the text field's label slot.
     */
    internal val catNameLabel: @Composable () -> Unit = {
        Text(text = "Имя кота")
    }

    /**
     * 17.sp overrides the inherited text size for this label only.
     */
    internal val createCatButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Создать кота",
            fontSize = 17.sp
        )
    }

    /**
     * Label of the button on the last step, which closes the screen.
     */
    internal val doneButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Ура!")
    }

    /**
     * Label of the retry after a failure, which returns to the shutter.
     */
    internal val retryButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Ещё раз")
    }

    /**
     * White text so it reads on the dark brown back button.
     */
    internal val backButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Назад",
            color = Color.White
        )
    }
}
