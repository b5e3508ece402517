/*
 * Runs a first launch. before() prepares the device without granting location or marking help as
 * seen, so the welcome screen appears. Pressing start must request fine and coarse location in
 * that order. Granting them shows the help once and records intro_shown, and the help's back arrow
 * leads to the map.
 */
package com.synevel.game

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(before()).around(rule)

    @Test
    fun welcomeAsksForLocationAndTheFirstGrantShowsHelpThenTheMap() {
        rule.onNodeWithText("Cat-a-Love").assertExists()
        rule.onNodeWithText("Начать поиск котов").performClick()
        assertEquals(LOCATION.toList(), answerPermissions(rule.activity))
        rule.onNodeWithText("Как это работает?").assertExists()
        assertTrue(rule.activity.getSharedPreferences("synevel", Context.MODE_PRIVATE).getBoolean("intro_shown", false))
        rule.onNodeWithText("←").performClick()
        rule.onNodeWithText("Новые коты", useUnmergedTree = true).assertExists()
    }
}
