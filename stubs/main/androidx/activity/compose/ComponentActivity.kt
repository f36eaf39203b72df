/*
 * Stand-in for androidx.activity.compose (setContent and BackHandler), which only Google's
 * repository serves. setContent composes into Compose's desktop ImageComposeScene, sized from the
 * activity's display in pixels and density, and provides the Android locals the launcher reads.
 * Effects run on Dispatchers.Main, the main Looper, as on a phone.
 */
package androidx.activity.compose

import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.Dispatchers

@Suppress("UNUSED_PARAMETER")
fun ComponentActivity.setContent(parent: CompositionContext? = null, content: @Composable () -> Unit) {
    val metrics = resources.displayMetrics
    val view = View(this)
    setContentView(view)
    scene?.close()
    scene = ImageComposeScene(
        metrics.widthPixels, metrics.heightPixels,
        Density(metrics.density, resources.configuration.fontScale),
        Dispatchers.Main,
    ) {
        CompositionLocalProvider(
            LocalContext provides this,
            LocalConfiguration provides resources.configuration,
            LocalView provides view,
            content = content,
        )
    }
}

/** Calls onBack on a back press while enabled; the newest enabled handler wins. */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val activity = LocalContext.current as ComponentActivity
    val latest by rememberUpdatedState(onBack)
    val entry = remember { ComponentActivity.BackEntry(enabled) { latest() } }
    entry.enabled = enabled
    DisposableEffect(activity) {
        activity.backEntries += entry
        onDispose { activity.backEntries -= entry }
    }
}
