package com.synevel.game

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.synevel.game.data.GameRepo
import com.synevel.game.ui.theme.SynevelTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent, so loading starts before any composable reads the repository.
        GameRepo.load(this)
        setContent { SynevelTheme { GameApp() } }
    }
}
