/*
 * Holds fixed slot lambdas for the welcome and help screens: the button labels, the back icon and
 * the safety rules block. The receiver types match the slots they fill: RowScope for button-style
 * content, ColumnScope for column content, and none for plain slots such as a title or navigation
 * icon. Because each is a val, every slot receives the same lambda instance each time.
 */
package com.synevel.game.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * @Composable / RowScope / ColumnScope slot lambdas for WelcomeHelpScreens.
 */
object WelcomeHelpScreensLambdas {
    /**
     * The RowScope receiver lets this be passed straight to a slot whose content runs in a row, as
     * Material button content does.
     */
    internal val startGameLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Начать игру", fontSize = 18.sp)
    }

    internal val howToPlayLabel: @Composable (() -> Unit) = @Composable {
        Text("Как играть", fontWeight = FontWeight.Bold)
    }

    /**
     * The back arrow, labelled for screen readers.
     */
    internal val backIcon: @Composable (() -> Unit) = @Composable {
        Icon(Icons.Filled.ArrowBack, contentDescription = "Назад")
    }

    /**
     * Runs inside the caller's column, but wraps its rows in a Column of its own to add 16 dp of
     * padding and 6 dp between lines.
     */
    internal val safetyRulesContent: @Composable (ColumnScope.() -> Unit) = @Composable {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            Text("⚠\uFE0F Правила безопасности", fontSize = 17.sp, fontWeight = FontWeight.Bold, color = Color(0xFFC62828))
            // Color.Unspecified makes Text take its color from the text style or the
            // surrounding content color.
            Text("• Смотрите под ноги, а не только в телефон", fontSize = 15.sp, color = Color.Unspecified)
            Text("• Не выходите на проезжую часть и не перелезайте через заборы", fontSize = 15.sp, color = Color.Unspecified)
            Text("• Лучше гулять вместе со взрослыми", fontSize = 15.sp, color = Color.Unspecified)
        }
    }

    /**
     * A RowScope label, like startGameLabel, for the button that accepts the rules.
     */
    internal val understoodLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Понятно, играем!", fontSize = 18.sp)
    }
}
