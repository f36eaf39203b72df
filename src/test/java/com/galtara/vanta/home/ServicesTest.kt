/*
 * The launcher's two services on the phone: the notification listener that keeps HomeState's
 * notification lists current, and the screen lock with its device admin.
 */
package com.galtara.vanta.home

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import phone.Phone

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    @Test
    fun listenerKeepsEntriesCountsCapsulesAndDndAndDismisses() {
        val p = Phone().run("notify com.chat Ana | hi; notify com.chat Ben | yo; notify com.nav Go | ongoing navigation")
        // The list is kept newest first.
        assertEquals(listOf("Go", "Ben", "Ana"), p.state.notifs.map { it.title })
        // Notifications are grouped by package, with counts, and the most recently posted package
        // first.
        assertEquals(listOf("com.nav" to 1, "com.chat" to 2), p.state.notifApps.map { it.pkg to it.count })
        assertEquals(CapsuleKind.NAVIGATION, p.state.capsules.single().kind)
        // Only clearable entries go: the ongoing capsule stays.
        p.state.notifs.forEach(p.state::dismissNotification)
        // Toggling do-not-disturb goes through the system and also updates state.dnd.
        p.state.toggleDnd()
        // wait 100 lets the listener's removal callbacks reach HomeState.
        p.run("wait 100")
        assertEquals(listOf("Go"), p.state.notifs.map { it.title })
        assertTrue("do-not-disturb on" in p.printed && p.state.dnd)
    }

    @Test
    fun lockTriesTheAdminThenSleepThenAsksForTheAdmin() {
        val p = Phone().run("wait 0")
        // With neither a device admin nor the power permission, locking fails and asks for the
        // admin.
        assertFalse(lockScreen(p.activity))
        p.run("wait 0")
        assertTrue(p.printed.last().startsWith("activity started: android.app.action.ADD_DEVICE_ADMIN"))
        // The DEVICE_POWER permission lets the sleep path lock.
        shadowOf(p.app).grantPermissions("android.permission.DEVICE_POWER")
        assertTrue(lockScreen(p.activity))
        val dpm = p.app.getSystemService(DevicePolicyManager::class.java)
        shadowOf(dpm).setActiveAdmin(ComponentName(p.app, LockAdmin::class.java))
        // Once the admin is active it is tried first, so the last two printed lines are the
        // earlier sleep followed by the admin lock.
        assertTrue(lockScreen(p.activity))
        p.run("wait 0")
        assertEquals(listOf("sleep", "screen locked by device admin"), p.printed.takeLast(2))
    }
}
