/*
 * Wraps LauncherApps, UserManager and a private preferences file to list, launch and manage apps
 * across every user profile. load builds AppEntry values whose key ties a component to its profile
 * serial, and that key then indexes the launch counters that launch writes and launches reads.
 * Shortcut, icon and detail calls swallow exceptions and fall back to an empty list, null or no
 * action. The dock is kept as one saved string, and defaultDock supplies a phone, messages,
 * browser and camera set.
 */
package com.galtara.vanta.home

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.UserHandle
import android.os.UserManager
import android.provider.MediaStore
import android.provider.Telephony
import android.telecom.TelecomManager

class AppRepository(private val ctx: Context) {
    /**
     * Public so callers can reach LauncherApps directly; register and unregister must be given the
     * same callback object.
     */
    val launcher: LauncherApps = ctx.getSystemService(LauncherApps::class.java)
    private val um = ctx.getSystemService(UserManager::class.java)
    /**
     * Holds launch counts under "n:<key>" and the dock under "dock".
     */
    private val prefs = ctx.getSharedPreferences("vanta_home", Context.MODE_PRIVATE)

    fun load(): List<AppEntry> {
        val out = ArrayList<AppEntry>()
        for (user in um.userProfiles) {
            // The profile serial goes into each key, so the same component in two profiles gets
            // distinct keys, e.g. ending in @0 versus @10.
            val serial = um.getSerialNumberForUser(user)
            for (activity in launcher.getActivityList(null, user)) {
                out.add(
                    AppEntry(
                        label = activity.label.toString(),
                        component = activity.componentName,
                        user = user,
                        info = activity,
                        key = "${activity.componentName.flattenToShortString()}@$serial",
                    )
                )
            }
        }
        // Sorted ignoring case, so "camera" lands between "Browser" and "Drive"; equal labels keep
        // profile order because the sort is stable.
        return out.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.label })
    }

    /**
     * Returns 0 for an entry that has never been launched.
     */
    fun launches(e: AppEntry) = prefs.getInt("n:${e.key}", 0)

    /**
     * Launches [e]. [bounds] (optional) is the source rect the OS animates
     * the launch from.
     */
    fun launch(e: AppEntry, bounds: Rect? = null): Boolean = try {
        launcher.startMainActivity(e.component, e.user, bounds, null)
        // The counter rises only when startMainActivity did not throw; apply writes the new value
        // asynchronously.
        prefs.edit().putInt("n:${e.key}", launches(e) + 1).apply()
        true
    } catch (_: Exception) {
        false
    }

    fun register(cb: LauncherApps.Callback) = launcher.registerCallback(cb)
    fun unregister(cb: LauncherApps.Callback) = launcher.unregisterCallback(cb)

    /** App shortcuts for [e] (up to 5, by rank). Needs shortcut-host permission. */
    fun shortcuts(e: AppEntry): List<ShortcutInfo> = try {
        // Without host permission the query is skipped; otherwise results are sorted by ascending
        // rank and cut to five, and a null result gives an empty list.
        if (!launcher.hasShortcutHostPermission()) emptyList() else
            launcher.getShortcuts(
                LauncherApps.ShortcutQuery()
                    .setPackage(e.component.packageName)
                    .setActivity(e.component)
                    .setQueryFlags(
                        LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST or
                            LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or
                            LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
                    ),
                e.user
            )?.sortedBy { it.rank }?.take(5) ?: emptyList()
    } catch (_: Exception) { emptyList() }

    fun startShortcut(s: ShortcutInfo) {
        try { launcher.startShortcut(s, null, null) } catch (_: Exception) {}
    }

    fun shortcutIcon(s: ShortcutInfo): Drawable? = try {
        launcher.getShortcutIconDrawable(s, ctx.resources.displayMetrics.densityDpi)
    } catch (_: Exception) { null }

    /**
     * Failures to open the details screen are ignored and nothing is returned.
     */
    fun appInfo(e: AppEntry) = try {
        launcher.startAppDetailsActivity(e.component, e.user, null, null)
    } catch (_: Exception) {}

    /**
     * EXTRA_USER names the entry's profile for the delete request.
     */
    fun uninstall(e: AppEntry): Boolean = ctx.startSafely(
        Intent(Intent.ACTION_DELETE, Uri.fromParts("package", e.component.packageName, null))
            .putExtra(Intent.EXTRA_USER, e.user)
    )

    /** True for pre-installed/system apps. */
    fun isSystem(e: AppEntry): Boolean =
        (e.info.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0

    /** Launcher icon for a notification's package, falling back to the application icon. */
    fun notifIcon(pkg: String, user: UserHandle): Drawable? = try {
        // Density 0 requests the default density; if the package has no activity for that user,
        // the application icon from PackageManager is used, and any lookup failure yields null.
        launcher.getActivityList(pkg, user).firstOrNull()?.getBadgedIcon(0)
            ?: ctx.packageManager.getApplicationIcon(pkg)
    } catch (_: Exception) { null }

    // ── dock ─────────────────────────────────────────────────────────────────────

    /** Locally-saved dock. */
    fun localDock(): String = prefs.getString("dock", "") ?: ""
    /**
     * Replaces the whole saved dock string on each call.
     */
    fun saveLocalDock(s: String) { prefs.edit().putString("dock", s).apply() }

    /**
     * Default dock: the default phone, messages, browser and camera apps, in a fixed order.
     * Apps of the main user are preferred; a missing app gives a null slot.
     */
    fun defaultDock(apps: List<AppEntry>): List<ComponentName?> {
        val telecom = ctx.getSystemService(TelecomManager::class.java)
        // Falls back to whatever handles ACTION_DIAL when there is no TelecomManager or no default
        // dialer.
        val dialer = telecom?.defaultDialerPackage ?: resolvePkg(Intent(Intent.ACTION_DIAL))
        val sms = Telephony.Sms.getDefaultSmsPackage(ctx)
            ?: resolvePkg(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")))
        val browser = resolvePkg(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://")).addCategory(Intent.CATEGORY_BROWSABLE)
        )
        val camera = resolvePkg(Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA))
        // Always yields four slots in this order; e.g. with no browser resolved, the third slot is
        // null. A main-user copy wins, else the first copy from any profile.
        return listOf(dialer, sms, browser, camera).map { pkg ->
            pkg ?: return@map null
            apps.firstOrNull { it.component.packageName == pkg && it.isMainUser }
                ?: apps.firstOrNull { it.component.packageName == pkg }
        }.map { it?.component }
    }

    private fun resolvePkg(i: Intent): String? {
        val pm = ctx.packageManager
        // When no single default exists, resolveActivity returns the system chooser in package
        // "android", so that answer is ignored and the first non-android match is used instead.
        pm.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.packageName
            ?.takeIf { it != "android" }?.let { return it }
        return pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY)
            .firstOrNull { it.activityInfo.packageName != "android" }?.activityInfo?.packageName
    }
}
