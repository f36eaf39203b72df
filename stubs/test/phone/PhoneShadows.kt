/*
 * Stand-in system services of the phone (see Phone.kt): Robolectric shadows for what its own
 * shadows leave out or refuse. Each call the launcher makes here is written to PhoneLog as the
 * system's answer (an app started, a shortcut started, the shade expanded, the screen put to sleep
 * or locked, a media command), and the phone prints that log after each step. Registered for every
 * run in robolectric.properties.
 */
package phone

import android.app.ApplicationPackageManager
import android.app.admin.DevicePolicyManager
import android.app.StatusBarManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageItemInfo
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.media.session.MediaController
import android.os.Bundle
import android.os.PowerManager
import android.os.UserHandle
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowDevicePolicyManager
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowStatusBarManager

/** What the system did for the launcher since the phone last printed. */
object PhoneLog {
    val lines = mutableListOf<String>()
    fun add(line: String) { lines += line }
}

@Implements(LauncherApps::class)
class PhoneLauncherApps : ShadowLauncherApps() {
    @Implementation
    override fun getActivityList(packageName: String?, user: UserHandle): List<LauncherActivityInfo> =
        Phone.installed.filter { it.user == user && (packageName == null || it.componentName.packageName == packageName) }

    @Implementation
    protected fun startMainActivity(component: ComponentName, user: UserHandle, sourceBounds: Rect?, opts: Bundle?) {
        if (Phone.installed.none { it.componentName == component }) throw SecurityException("$component is not installed")
        PhoneLog.add("launched ${component.flattenToShortString()}")
    }

    @Implementation
    override fun startShortcut(shortcut: ShortcutInfo, sourceBounds: Rect?, startActivityOptions: Bundle?) {
        PhoneLog.add("shortcut started: ${shortcut.`package`} ${shortcut.shortLabel}")
    }

    @Implementation
    override fun startAppDetailsActivity(component: ComponentName, user: UserHandle, sourceBounds: Rect?, opts: Bundle?) {
        PhoneLog.add("app info: ${component.packageName}")
    }
}

/** Like the system, every icon load gets a Drawable of its own, in the app's plain colour. */
@Implements(value = ApplicationPackageManager::class, isInAndroidSdk = false)
class PhonePackageManager : ShadowApplicationPackageManager() {
    @Implementation
    override fun loadUnbadgedItemIcon(itemInfo: PackageItemInfo, appInfo: ApplicationInfo?): Drawable? =
        super.loadUnbadgedItemIcon(itemInfo, appInfo)?.let { it.constantState?.newDrawable() ?: it }
}

@Implements(PowerManager::class)
class PhonePowerManager : ShadowPowerManager() {
    /** Like the platform, only a caller holding DEVICE_POWER may put the screen to sleep. */
    @Implementation
    protected fun goToSleep(time: Long) {
        val ctx: Context = RuntimeEnvironment.getApplication()
        if (ctx.checkSelfPermission("android.permission.DEVICE_POWER") != PackageManager.PERMISSION_GRANTED) {
            throw SecurityException("Neither user nor current process has android.permission.DEVICE_POWER.")
        }
        PhoneLog.add("sleep")
    }
}

@Implements(StatusBarManager::class)
class PhoneStatusBarManager : ShadowStatusBarManager() {
    @Implementation
    protected fun expandNotificationsPanel() { PhoneLog.add("notification shade expanded") }
}

@Implements(DevicePolicyManager::class)
class PhoneDevicePolicyManager : ShadowDevicePolicyManager() {
    @Implementation
    override fun lockNow() { PhoneLog.add("screen locked by device admin") }
}

/** The playing app's side of the media session: it obeys the launcher's commands. */
@Implements(MediaController.TransportControls::class)
class PhoneTransportControls {
    @Implementation protected fun play() { Phone.player?.command("play") }
    @Implementation protected fun pause() { Phone.player?.command("pause") }
    @Implementation protected fun skipToNext() { Phone.player?.command("next") }
    @Implementation protected fun skipToPrevious() { Phone.player?.command("previous") }
    @Implementation protected fun seekTo(pos: Long) { Phone.player?.command("seek $pos") }
}
