/*
 * The platform's hidden calls a launcher needs, reached by reflection. Each fails softly: a
 * platform that lacks the call or refuses it gives null, false or nothing.
 */
package com.galtara.vanta.home

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.os.PowerManager
import android.os.SystemClock

object Hidden {
    fun sysProp(name: String): String? = try {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, name) as String?
    } catch (_: Exception) {
        null
    }

    /** Grants this launcher's listener notification access; only a privileged build allows it. */
    fun grantNotificationListener(nm: NotificationManager, component: ComponentName) {
        try {
            NotificationManager::class.java
                .getMethod("setNotificationListenerAccessGranted", ComponentName::class.java, Boolean::class.javaPrimitiveType)
                .invoke(nm, component, true)
        } catch (_: Exception) {
        }
    }

    /** True when the display was sent to sleep. */
    fun goToSleep(pm: PowerManager?): Boolean {
        pm ?: return false
        return try {
            PowerManager::class.java.getMethod("goToSleep", Long::class.javaPrimitiveType).invoke(pm, SystemClock.uptimeMillis())
            true
        } catch (_: Exception) {
            false
        }
    }

    fun expandNotifications(ctx: Context) {
        try {
            val bar = ctx.getSystemService("statusbar") ?: return
            bar.javaClass.getMethod("expandNotificationsPanel").invoke(bar)
        } catch (_: Exception) {
        }
    }
}
