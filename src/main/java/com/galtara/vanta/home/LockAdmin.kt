/*
 * Declares the device-admin receiver and the screen-lock routine that relies on it; the routine
 * tries each way of turning the display off in order and stops at the first one that works.
 */
package com.galtara.vanta.home

import android.app.admin.DeviceAdminReceiver
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.PowerManager

/** Device-admin receiver that allows locking the screen. */
class LockAdmin : DeviceAdminReceiver()

/**
 * Turns the display off: via device-admin lockNow when the admin is active,
 * otherwise via the hidden PowerManager sleep call; failing both, asks the
 * user to enable the device admin.
 * Returns whether the screen was actually turned off.
 */
fun lockScreen(ctx: Context): Boolean {
    /**
     * The same component serves both the active-admin check and the enablement request, so it must
     * name LockAdmin.
     */
    val admin = ComponentName(ctx, LockAdmin::class.java)
    val dpm = ctx.getSystemService(DevicePolicyManager::class.java)
    /**
     * A missing policy manager or an inactive admin skips straight to the PowerManager route.
     */
    if (dpm != null && dpm.isAdminActive(admin)) {
        try {
            dpm.lockNow()
            return true
        } catch (_: SecurityException) {
            // fall through to the other methods
        }
    }

    val pm = ctx.getSystemService(PowerManager::class.java)
    /**
     * Hidden.goToSleep reports success, and a true result ends the method here.
     */
    if (Hidden.goToSleep(pm)) return true

    /**
     * The admin request intent goes through startSafely, and false is returned because the screen
     * is still on while the user decides.
     */
    ctx.startSafely(Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin))
    return false
}
