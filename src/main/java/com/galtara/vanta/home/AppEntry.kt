/*
 * Describes one launchable activity for one user profile, with a derived index letter and a
 * main-profile check.
 */
package com.galtara.vanta.home

import android.content.ComponentName
import android.content.pm.LauncherActivityInfo
import android.os.Process
import android.os.UserHandle

data class AppEntry(
    val label: String,
    val component: ComponentName,
    val user: UserHandle,
    val info: LauncherActivityInfo,
    val key: String,
) {
    /**
     * Empty labels and first characters outside A..Z after uppercasing, such as digits or accented
     * letters, fall into the '#' bucket.
     */
    val letter: Char get() = label.firstOrNull()?.uppercaseChar()?.takeIf { it in 'A'..'Z' } ?: '#'
    val isMainUser: Boolean get() = user == Process.myUserHandle()
}
