/*
 * One test for each job of the cover screen, run on the phone at cover size: the pager and its
 * panels, tapped and held as a person would.
 */
package com.galtara.vanta.home.cover

import com.galtara.vanta.core.VantaConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import phone.Phone

@RunWith(RobolectricTestRunner::class)
class CoverJobsTest {
    /**
     * A right-to-left drag from x 250 to x 30 turns the pager to the next panel.
     */
    private val swipe = "drag 250 150 30 150"

    @Test
    fun pagerFollowsThePanelSettingHomeReturnsAndDoubleTapRunsItsAction() {
        // cover puts the phone at cover size, and the panel list sets the pages in order: media,
        // then controls.
        val p = Phone().run("cover; set cover.panels media,controls; set cover.double_tap torch")
        assertTrue(p.shows("Nothing playing"))
        p.run(swipe)
        assertTrue(p.shows("Controls") && !p.shows("Nothing playing"))
        // A home press returns the pager to its first panel.
        p.run("home; wait 600")
        assertTrue(p.shows("Nothing playing"))
        // Two taps at the same point run the cover's double-tap action, here the torch.
        p.run("tap 140 60; tap 140 60")
        assertTrue(p.printed.contains("torch on"))
    }

    @Test
    fun clockPanelCyclesItsStyleOpensAlarmsAndLinksToItsPages() {
        val p = Phone().run("cover; app Chat = com.chat/com.chat.Main; alarm 07:30; notify com.chat Ana | hi")
        val clock = Regex("\\d{1,2}:\\d\\d")
        // Taps the clock's time text, not the alarm's 7:30; a tap cycles the clock style and saves
        // it, here as stack.
        p.on("tap", p.locateText { clock.matches(it) && it != "7:30" })
        assertEquals("stack", VantaConfig(p.app).get("cover.clock"))
        // In the stack style the hours stand alone, and holding them opens the alarms screen.
        p.on("hold", p.locateText { it.matches(Regex("\\d{1,2}")) })
        assertTrue(p.printed.contains("activity started: android.intent.action.SHOW_ALARMS"))
        p.on("tap", "7:30")
        assertTrue(p.printed.contains("pending intent sent: alarm 07:30"))
        // Tapping an app in the clock panel's notification summary jumps to the notifications
        // page.
        p.on("tap", "com.chat")
        assertTrue(p.shows("Notifications"))
    }

    @Test
    fun notificationsPanelOpensDismissesAndClears() {
        // One swipe from the default first panel lands on the notifications panel, which is empty
        // at first.
        val p = Phone().run("cover; $swipe")
        assertTrue(p.shows("All caught up"))
        p.run("notify com.chat Ana | hi; notify com.chat Ben | yo; notify com.rec Recorder | ongoing recording")
        // x 245 is the dismiss control on that row, found from the row's y.
        p.run("tap 245 ${p.locate { it == "Ben" }!!.second}")
        assertTrue(p.printed.any { it.startsWith("notification dismissed:") && "com.chat" in it })
        assertFalse(p.shows("Ben"))
        // clear removes only clearable entries; the ongoing recording stays and can still be
        // opened.
        p.on("tap", "clear")
        assertFalse(p.shows("Ana"))
        p.on("tap", "Recorder")
        assertTrue(p.printed.contains("pending intent sent: notification com.rec: Recorder"))
    }

    @Test
    fun mediaPanelShowsTheSessionAndDrivesIt() {
        val p = Phone().run("cover; set cover.panels media")
        assertTrue(p.shows("Nothing playing"))
        // The four taps hit the media controls; the check needs only each expected action to
        // appear in the output, with seek matched by prefix since its position varies.
        p.run("play Ocean Drive | Duke; tap 204 238; tap 140 238; tap 140 70; tap 140 179")
        assertTrue(p.printed.containsAll(listOf("media next", "media pause", "pending intent sent: player Ocean Drive")))
        assertTrue(p.printed.any { it.startsWith("media seek ") })
    }

    @Test
    fun controlsPanelSwitchesTorchFocusAndRingerAndOpensSettings() {
        val p = Phone().run("cover; set cover.panels controls")
        // Taps the six tiles in turn: three switch state, and three start system screens.
        for (c in listOf("Torch", "Focus", "Sound", "Internet", "Bluetooth", "Camera")) p.on("tap", c)
        assertTrue(p.printed.containsAll(listOf("torch on", "do-not-disturb on", "ringer vibrate",
            "activity started: android.settings.panel.action.INTERNET_CONNECTIVITY",
            "activity started: android.settings.BLUETOOTH_SETTINGS",
            "activity started: android.media.action.STILL_IMAGE_CAMERA")))
        // The torch and do-not-disturb switches also update HomeState.
        assertTrue(p.state.dnd && p.state.torch)
    }

    @Test
    fun appsPanelLaunchesTakesAppsOffTheCoverAndListsAllApps() {
        val p = Phone().run("cover; set cover.panels apps; app Maps = com.maps/com.maps.Main")
        // The install reaches the panel asynchronously, so the test polls until the app shows.
        p.until { p.shows("Maps") }
        p.on("tap", "Maps")
        assertTrue(p.printed.contains("launched com.maps/.Main"))
        // Holding an app in the panel takes it off the cover and writes cover.apps without it.
        p.on("hold", "Phone")
        assertFalse("com.android.dialer" in VantaConfig(p.app).get("cover.apps"))
        // In the full list, tapping an app adds it back to the cover.
        p.on("tap", "All apps").on("tap", "Phone")
        assertTrue("com.android.dialer" in VantaConfig(p.app).get("cover.apps"))
        // In the full list a hold launches the app and closes the list, so the Apps panel title is
        // gone until back returns to it.
        p.on("hold", "Browser")
        assertTrue(p.printed.contains("launched com.android.browser/.Main"))
        assertFalse(p.shows("Apps"))
        p.run("back")
        assertTrue(p.shows("Apps"))
    }
}
