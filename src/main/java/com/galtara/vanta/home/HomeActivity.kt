/*
 * Hosts the launcher's home UI and drives one HomeState through the activity's lifecycle. onCreate
 * builds that state, wraps the content in the theme and icon shape it supplies, and then shows
 * either the cover layout or the full home screen, depending on window size. Each later callback
 * forwards to the same state: start on onStart, a config reload on onResume, stop and destroy on
 * the way down, and goHome when the home intent arrives again.
 */
package com.galtara.vanta.home

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalConfiguration
import com.galtara.vanta.core.LocalIconShape
import com.galtara.vanta.core.VantaTheme
import com.galtara.vanta.home.cover.CoverHome

class HomeActivity : ComponentActivity() {

    /**
     * Set in onCreate, which runs before every other callback here that reads it.
     */
    private lateinit var state: HomeState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws under the system bars, and the contrast scrims are turned off so the bars
        // do not lay a tint over the launcher's background.
        window.setDecorFitsSystemWindows(false)
        window.isNavigationBarContrastEnforced = false
        window.isStatusBarContrastEnforced = false
        state = HomeState(this)
        setContent {
            VantaTheme(state.solidGlass, state.aura, state.glassFrost) {
                CompositionLocalProvider(LocalIconShape provides state.iconShape) {
                    // The layout is picked from the window's own actual size,
                    // so no device dimensions are hardcoded.
                    val config = LocalConfiguration.current
                    if (isCoverSized(config.screenWidthDp, config.screenHeightDp)) {
                        CoverHome(state)
                    } else {
                        HomeScreen(state)
                    }
                }
            }
        }
    }

    override fun onStart() { super.onStart(); state.start() }

    /** Re-reads the config each time the launcher comes back to the front. */
    override fun onResume() { super.onResume(); state.loadConfig(false) }

    /**
     * State is torn down before the superclass call, the reverse of onStart, where super runs
     * first.
     */
    override fun onStop() { state.stop(); super.onStop() }
    override fun onDestroy() { state.destroy(); super.onDestroy() }
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only a repeated home press (MAIN plus the HOME category) sends the state back home; any
        // other new intent is ignored.
        if (intent.action == Intent.ACTION_MAIN && intent.hasCategory(Intent.CATEGORY_HOME)) {
            state.goHome()
        }
    }
}

/**
 * True for a window sized like a cover screen: both dimensions under 480dp.
 * A `1..` floor rejects a not-yet-measured configuration (0dp).
 */
fun isCoverSized(widthDp: Int, heightDp: Int): Boolean =
    widthDp in 1 until 480 && heightDp in 1 until 480
