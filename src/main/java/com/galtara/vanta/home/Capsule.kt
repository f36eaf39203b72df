package com.galtara.vanta.home

import android.app.PendingIntent
import android.os.UserHandle

/** An ongoing-notification capsule. */
data class Capsule(
    val key: String,              // source notification key
    val pkg: String,
    val user: UserHandle,         // owning profile
    val kind: CapsuleKind,
    val title: String,
    val text: String,
    val chronoBase: Long?,        // timestamp to tick, or null
    val countDown: Boolean,       // chronometer counts DOWN to chronoBase
    val progress: Float?,         // progress value, or null
    val intent: PendingIntent?,
)
