/*
 * Runs the app the way the launcher would, through launchApp. It checks that the splash screen
 * comes first with its image set, and that the converter screen follows.
 */
package com.ralmelor.kitchenconverter

import android.app.Activity
import android.widget.ImageView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launcherShowsSplashThenConverter() {
        val screens = mutableListOf<Activity>()
        // launchApp collects every screen it reaches in start order.
        launchApp { screens += it }

        assertEquals(listOf(SplashActivity::class.java, MainActivity::class.java), screens.map { it.javaClass })
        assertNotNull(screens[0].findViewById<ImageView>(R.id.splashImage)?.drawable)
        compose.onNodeWithText("Kitchen Converter").assertExists()
        // 236.6 mL is the starting 1 cup, rounded to one decimal.
        compose.onNodeWithText("236.6 mL").assertExists()
    }
}
