/*
 * Starts activities for the launcher without letting a missing or refusing target crash it.
 */
package com.galtara.vanta.home

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Starts [intent] in a new task; false when nothing could take it. */
fun Context.startSafely(intent: Intent): Boolean = try {
    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    true
} catch (_: Exception) {
    false
}

fun openUrl(ctx: Context, url: String) {
    ctx.startSafely(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
