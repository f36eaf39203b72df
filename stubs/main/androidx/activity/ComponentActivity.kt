/*
 * Stand-in for androidx.activity's ComponentActivity, which only Google's repository serves. It is
 * a plain android.app.Activity that owns the Compose scene setContent builds (the scene is the
 * screen) and the back handlers composed into it: back goes to the newest enabled handler, else to
 * the Activity.
 */
package androidx.activity

import android.app.Activity
import androidx.compose.ui.ImageComposeScene

open class ComponentActivity : Activity() {

    /** The screen: the scene that setContent composed, or null before it runs. */
    var scene: ImageComposeScene? = null
        internal set

    /** One BackHandler call site; enabled follows its latest composition. */
    class BackEntry(var enabled: Boolean, var onBack: () -> Unit)

    internal val backEntries = mutableListOf<BackEntry>()

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val entry = backEntries.lastOrNull { it.enabled }
        if (entry != null) entry.onBack() else @Suppress("DEPRECATION") super.onBackPressed()
    }

    override fun onDestroy() {
        scene?.close()
        scene = null
        super.onDestroy()
    }
}
