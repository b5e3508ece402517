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
 * ComposableSingletons for LiveCatScreens.kt
 */
internal object `ComposableSingletons$LiveCatScreensKt` {
    /**
     * Each value is a lambda with no captured state, held once in this object, so every use shares
     * the same instance. RowScope receivers mean they fill Row-based content slots, such as a
     * button's content.
     */
    internal val `lambda$68488899`: @Composable RowScope.() -> Unit = {
        Text(text = "Разрешить камеру")
    }

    /**
     * With no visible text, contentDescription is the label accessibility services read for this
     * icon.
     */
    internal val `lambda$1666020008`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.PhotoCamera,
            contentDescription = "Сфотографировать",
            modifier = Modifier.size(40.dp)
        )
    }

    internal val `lambda$_1833537538`: @Composable RowScope.() -> Unit = {
        Text(text = "Да, это он! Добавить фото")
    }

    internal val `lambda$326727740`: @Composable RowScope.() -> Unit = {
        Text(text = "Нет, это другой кот")
    }

    internal val `lambda$_2039179736`: @Composable () -> Unit = {
        Text(text = "Имя кота")
    }

    /**
     * 17.sp overrides the inherited text size for this label only.
     */
    internal val `lambda$_1070320494`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Создать кота",
            fontSize = 17.sp
        )
    }

    internal val `lambda$1481208410`: @Composable RowScope.() -> Unit = {
        Text(text = "Ура!")
    }

    internal val `lambda$_384991551`: @Composable RowScope.() -> Unit = {
        Text(text = "Ещё раз")
    }

    internal val `lambda$287942083`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Назад",
            color = Color.White
        )
    }
}
