/*
 * One test for each job of the phone-sized home screen, run on the phone as a person would use
 * it: the steps go in, and what the launcher made the system do, or now shows, comes out.
 */
package com.galtara.vanta.home

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import com.galtara.vanta.core.VantaAuras
import com.galtara.vanta.core.VantaConfig
import com.galtara.vanta.core.VantaTokens
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import phone.Phone
import java.net.InetSocketAddress

/**
 * Robolectric runs each test on a simulated Android device, so the launcher's activity, package
 * manager and system services are live inside the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /**
     * Script step that installs an extra launchable app; several tests put it first in their
     * command strings so the app exists before the later steps look it up by label or package.
     */
    private val maps = "app Maps = com.maps/com.maps.Main"
    /**
     * Screen y of the dock row, used for taps and holds on a slot; the colour checks sample a
     * little higher, at y 785, inside the icon itself.
     */
    private val dockY = 800

    /**
     * Finds the on-screen text the predicate accepts and taps its coordinates. It fails the test
     * with an error instead of tapping nowhere when nothing matches, and returns the Phone so
     * further calls chain.
     */
    private fun Phone.tapText(match: (String) -> Boolean): Phone {
        val (x, y) = locate(match) ?: error("nothing on screen matches")
        return run("tap $x $y")
    }

    /** The colour of an app's plain solid icon, as the phone installed it. */
    private fun Phone.iconColour(label: String) =
        (state.appList.first { it.label == label }.info.getBadgedIcon(0) as ColorDrawable).color

    /**
     * HOME must resolve to HomeActivity, the dock must start with its four default apps, and a
     * home press must close the open drawer.
     */
    @Test
    fun homeIntentStartsTheLauncherWithFeedAndDockAndASecondHomePressCloses() {
        // Dragging up from y 600 to y 150 opens the drawer; its search hint, "find an app", is the
        // text the later checks use to tell whether it is open.
        val p = Phone().run("drag 200 600 200 150")
        // Asks the package manager which activity answers a HOME intent, so this only passes while
        // the manifest registers HomeActivity for that category.
        val home = p.app.packageManager.resolveActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0)
        assertEquals(HomeActivity::class.java.name, home!!.activityInfo.name)
        assertEquals(listOf("Phone", "Messages", "Browser", "Camera"), p.state.dock.map { it?.label })
        assertTrue(p.shows("find an app"))
        // A home press while the drawer is open closes it and leaves the feed showing, with the
        // battery glance visible again.
        p.run("home")
        assertFalse(p.shows("find an app"))
        assertTrue(p.shows("76%"))
    }

    @Test
    fun clockFollowsItsStyleAndGreetingAndOpensTheAlarms() {
        // Commands in one run string are separated by semicolons and run in order.
        val p = Phone().run("set home.clock_style split; set home.greeting true")
        assertTrue(p.locate { it.startsWith("Good ") } != null)
        // The split clock sets the hours apart from the minutes.
        p.tapText { it.matches(Regex("\\d{1,2}")) }
        // Tapping the hours of the split clock starts the system alarms screen.
        assertTrue(p.printed.contains("activity started: android.intent.action.SHOW_ALARMS"))
        p.run("set home.greeting false; set home.clock_style minimal")
        assertTrue(p.locate { it.startsWith("Good ") } == null)
        // The minimal style draws hours and minutes as one text, such as "9:05", which the split
        // style does not.
        assertTrue(p.locate { it.matches(Regex("\\d{1,2}:\\d\\d")) } != null)
    }

    @Test
    fun glanceRowShowsTheAlarmAndBatteryAndTheAlarmOpensItself() {
        val p = Phone().run("alarm 07:30; battery 42 charging")
        assertTrue(p.shows("42%") && p.shows("charging"))
        // The alarm glance reads as a relative time beginning with "in "; tapping it sends the
        // alarm's own pending intent rather than a generic alarms intent.
        p.tapText { it.startsWith("in ") }
        assertTrue(p.printed.contains("pending intent sent: alarm 07:30"))
    }

    @Test
    fun capsuleTicksAndOpensItsNotification() {
        val p = Phone().run("notify com.call Ana | Calling ongoing call")
        // Exactly one capsule results from the posted notification, and its kind is CALL.
        assertEquals(CapsuleKind.CALL, p.state.capsules.single().kind)
        // The call timer starts at zero, and both 0:00 and 0:01 are accepted because a second may
        // tick before the check runs.
        assertTrue(p.shows("0:00") || p.shows("0:01"))
        p.run("wait 5000")
        // After 5000 ms the timer should read about 0:05; the range 0:04 to 0:09 allows for
        // rounding and for time the steps themselves take.
        assertTrue(p.locate { it.matches(Regex("0:0[4-9]")) } != null)
        p.on("tap", "Ana")
        // Tapping the capsule's title sends the notification's content intent.
        assertTrue(p.printed.contains("pending intent sent: notification com.call: Ana"))
    }

    @Test
    fun nowPlayingCardShowsTheSessionAndDrivesIt() {
        val p = Phone().run("play Ocean Drive | Duke")
        // Takes the y midway between the title line and the artist line, the vertical centre of
        // the card's text, where the transport buttons sit.
        val y = (p.locate { it == "Ocean Drive" }!!.second + p.locate { it == "Duke" }!!.second) / 2
        // The session starts out playing, so the middle button at x 310 pauses it.
        p.run("tap 310 $y")
        assertTrue(p.printed.contains("media pause"))
        assertFalse(p.state.media!!.playing)
        // x 348 and x 272 are the next and previous buttons on the same row.
        p.run("tap 348 $y; tap 272 $y")
        assertTrue(p.printed.containsAll(listOf("media next", "media previous")))
    }

    @Test
    fun zoCardsComeFromTheConfiguredUrlAndOpenTheirLink() {
        // Port 0 makes the system choose a free port, which the URL then reads back from
        // server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/cards") { ex ->
            val body = """[{"title":"Weather","body":"Rain at 4","url":"https://example.org/w"}]""".toByteArray()
            // The length sent is the exact byte count of the body, so the client reads the whole
            // array.
            ex.sendResponseHeaders(200, body.size.toLong())
            // Closing the response body with use ends the exchange.
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        // The try/finally stops the server even when an assertion fails, so no listening socket
        // outlives the test.
        try {
            val p = Phone().run("set home.zo_cards_url http://127.0.0.1:${server.address.port}/cards")
            // Changing the URL starts a fetch in the background, so the test polls until the cards
            // arrive.
            p.until { p.state.zoCards.isNotEmpty() }
            // wait 400 gives the card time to be drawn before its title is tapped.
            p.run("wait 400").on("tap", "Weather")
            // Tapping a card starts a VIEW intent with the card's own link.
            assertTrue(p.printed.contains("activity started: android.intent.action.VIEW https://example.org/w"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun notificationsCardCountsPerAppAndExpandsTheShade() {
        val p = Phone().run("$maps; notify com.maps Ana | hi; notify com.maps Ben | yo; notify com.android.camera Bill | due")
        // The card counts notifications across all apps: two from one package plus one from the
        // other gives 3.
        assertTrue(p.shows("3 notifications"))
        // Camera's is the newest, so its icon now takes the first place, where Maps' was drawn.
        assertEquals(p.iconColour("Camera"), p.colourAt(48f, 404f))
        // Tapping the notifications card expands the system shade.
        p.on("tap", "3 notifications")
        assertTrue(p.printed.contains("notification shade expanded"))
    }

    @Test
    fun dockFollowsItsSettingsLaunchesAndOpensTheSheetOnHold() {
        // The dock setting lists components by slot, and an empty entry between commas leaves that
        // slot empty.
        val p = Phone().run("$maps; set home.dock_slots 5; set home.dock com.maps/com.maps.Main,,com.android.camera/com.android.camera.Main")
        // Three entries fill a five-slot dock as app, empty, app, and the two slots past the
        // list's end stay empty.
        assertEquals(listOf("Maps", null, "Camera", null, null), p.state.dock.map { it?.label })
        // The first slot drew Phone's icon before; it now draws Maps' own.
        assertEquals(p.iconColour("Maps"), p.colourAt(59f, 785f))
        // x 59 is the first of five slots; a tap launches that slot's app.
        p.run("tap 59 $dockY")
        assertTrue(p.printed.contains("launched com.maps/.Main"))
        // A hold opens the app sheet, which shows the package name.
        p.run("hold 59 $dockY")
        assertTrue(p.shows("com.maps"))
    }

    @Test
    fun drawerSearchesLaunchesTheFirstMatchCountsItAndCloses() {
        // A short fling up from the dock opens the drawer all the way, with the keyboard up.
        val p = Phone().run("$maps; drag 200 $dockY 200 600; type mps; go; wait 600")
        assertTrue(p.printed.contains("launched com.maps/.Main"))
        // The drawer records the launch, so the app's launch count is 1.
        assertEquals(1, p.state.apps.launches(p.state.appList.first { it.label == "Maps" }))
        assertFalse(p.shows("find an app"))
        p.run("drag 200 600 200 150")
        // Reopening the drawer shows a most-used section now that a launch has been counted.
        assertTrue(p.shows("most used"))
    }

    @Test
    fun appSheetStartsShortcutsUninstallsShowsInfoAndPinsToTheDock() {
        // System apps cannot be uninstalled.
        val p = Phone().run("$maps; shortcut com.maps Navigate home; hold 79 $dockY")
        // Holding the first slot opens the sheet for the default Phone app: app info is offered
        // but not uninstall, and the cover entry is absent because this phone has no hinge feature
        // set.
        assertTrue(p.shows("app info") && !p.shows("uninstall") && !p.shows("add to cover"))
        // back closes the sheet, and the new dock setting puts the test app in the first slot;
        // wait 600 lets the sheet finish closing before the next hold.
        p.run("back; set home.dock com.maps/com.maps.Main,,com.android.browser/com.android.browser.Main; wait 600; hold 79 $dockY")
        // A shortcut registered for the held app is listed in its sheet and starts when tapped.
        p.on("tap", "Navigate home")
        assertTrue(p.printed.contains("shortcut started: com.maps Navigate home"))
        // The test app is not a system app, so its sheet offers uninstall, which starts a DELETE
        // intent for its package URI.
        p.run("wait 600; hold 79 $dockY").on("tap", "uninstall")
        assertTrue(p.printed.contains("activity started: android.intent.action.DELETE package:com.maps"))
        p.run("wait 600; hold 79 $dockY").on("tap", "app info")
        assertTrue(p.printed.contains("app info: com.maps"))
        // Pinned onto the third slot, Browser's.
        p.run("wait 600; hold 79 $dockY; tap 237 802; wait 600")
        // Pinning replaces the slot's app in place, so slot index 2 now holds the test app.
        assertEquals("Maps", p.state.dock[2]?.label)
        // The slot drew Browser's icon before; it now draws Maps' own.
        assertEquals(p.iconColour("Maps"), p.colourAt(237f, 785f))
    }

    @Test
    fun appSheetOnAFoldableTakesAnAppOffTheCover() {
        val p = Phone()
        // Setting the hinge-angle sensor feature through Robolectric's shadow makes the launcher
        // treat the phone as foldable, which adds cover entries to the app sheet.
        shadowOf(p.app.packageManager).setSystemFeature("android.hardware.sensor.hinge_angle", true)
        p.run("hold 79 $dockY").on("tap", "remove from cover")
        // Removing the dialer from the cover writes cover.apps without it.
        assertFalse("com.android.dialer" in VantaConfig(p.app).get("cover.apps"))
        // Other cover apps stay in the setting.
        assertTrue("com.android.camera" in VantaConfig(p.app).get("cover.apps"))
    }

    @Test
    fun swipeDownExpandsTheShadeOrOpensTheSearch() {
        // Dragging down from y 250 to y 650 expands the shade by default.
        val p = Phone().run("drag 200 250 200 650")
        assertTrue(p.printed.contains("notification shade expanded"))
        // With the setting changed to search, the same gesture opens the drawer with its search.
        p.run("set home.swipe_down search; drag 200 250 200 650")
        assertTrue(p.shows("find an app"))
    }

    @Test
    fun doubleTapSleepsTogglesTheTorchOrExpandsTheShade() {
        // Two taps at the same point make a double tap, whose default action is to sleep the
        // screen.
        val p = Phone().run("tap 200 560; tap 200 560")
        // With neither the admin nor the sleep permission, the launcher asks for the admin.
        assertTrue(p.printed.any { it.startsWith("activity started: android.app.action.ADD_DEVICE_ADMIN") })
        // Each setting change takes effect on the next double tap with no restart.
        p.run("set home.double_tap torch; tap 200 560; tap 200 560")
        assertTrue(p.printed.contains("torch on"))
        p.run("set home.double_tap notifications; tap 200 560; tap 200 560")
        assertTrue(p.printed.contains("notification shade expanded"))
    }

    @Test
    fun homeAndBackCloseTheSheetThenTheDrawer() {
        val p = Phone().run("hold 79 $dockY")
        assertTrue(p.shows("app info"))
        // wait 600 lets the sheet's closing animation finish before shows is checked.
        p.run("back; wait 600")
        assertFalse(p.shows("app info"))
        p.run("drag 200 600 200 150; back; wait 600")
        assertFalse(p.shows("find an app"))
        // A home press closes an open sheet just as back does.
        p.run("hold 79 $dockY; home; wait 600")
        assertFalse(p.shows("app info"))
    }

    @Test
    fun settingsAreReadOnEveryChangeClampedAndSetTheLook() {
        // dock_slots 9 and drawer.columns 1 are out of range and are clamped to 5 and 3;
        // HomeRulesTest shows the lower dock bound, 4, and the upper column bound, 5.
        val p = Phone().run("set look.aura ember; set look.icon_shape circle; set home.dock_slots 9; set drawer.columns 1")
        assertEquals("ember", p.state.aura.id)
        // Choosing an aura also copies its edge colour into the global VantaTokens.
        assertEquals(VantaAuras.all.first { it.id == "ember" }.edge, VantaTokens.edge)
        assertEquals("circle", p.state.iconShape)
        assertEquals(5, p.state.dock.size)
        assertEquals(3, p.state.prefs.drawerColumns)
    }

    @Test
    fun appListFollowsInstallsAndRemovals() {
        val p = Phone().run(maps)
        // Package changes reach the app list asynchronously, so each step polls with until before
        // asserting.
        p.until { p.state.appList.any { it.label == "Maps" } }
        assertTrue(p.state.appList.any { it.label == "Maps" })
        p.run("remove com.maps")
        p.until { p.state.appList.none { it.label == "Maps" } }
        assertTrue(p.state.appList.none { it.label == "Maps" })
        // One of the phone's own dock apps, whose intent the default dock resolves, goes too.
        p.run("remove com.android.camera")
        p.until { p.state.appList.none { it.label == "Camera" } }
        assertTrue(p.state.appList.none { it.label == "Camera" })
        // A dock app that is removed empties its own slot, index 3, and the other slots keep their
        // places.
        assertEquals(null, p.state.dock[3])
    }
}
