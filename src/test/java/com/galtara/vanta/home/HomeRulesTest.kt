/*
 * The rules the jobs rest on that need Android: settings clamping, dock resolution (config, local
 * copy, main user first), zo card
 * fetching against a local server, capsule kinds and the media position estimate.
 */
package com.galtara.vanta.home

import android.app.Notification
import android.content.ComponentName
import android.media.session.MediaSession
import android.os.SystemClock
import com.galtara.vanta.core.VantaConfig
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import phone.Phone
import java.net.InetSocketAddress

/**
 * Robolectric supplies a working application context and shadows of the system services for these
 * checks.
 */
@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {
    /**
     * The application context the VantaConfig instances are built on.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun prefsClampNumbersAndFallBackOnBadValues() {
        val c = VantaConfig(app)
        // Each value is out of range or cannot be parsed, to exercise the fallbacks.
        c.put("home.dock_slots", "2"); c.put("drawer.columns", "8"); c.put("home.greeting", "maybe")
        c.put("cover.panels", "apps,clock")
        val p = HomePrefs.read(c)
        // A dock of 2 slots is raised to the minimum of 4.
        assertEquals(4, p.dockSlots)
        // 8 drawer columns is lowered to the maximum of 5.
        assertEquals(5, p.drawerColumns)
        // "maybe" is not a boolean, so the greeting falls back to false.
        assertEquals(false, p.greeting)
        assertEquals(listOf("apps", "clock"), p.coverPanels)
        // With no cards setting, the feed uses every id in HOME_CARD_IDS.
        assertEquals(VantaConfig.HOME_CARD_IDS, p.cards)
    }

    @Test
    fun dockComesFromTheConfigElseTheLocalCopyAndSkipsMalformedEntries() {
        val p = Phone().run("set home.dock com.android.camera/com.android.camera.Main,not a component,com.android.dialer/com.android.dialer.Main")
        // The malformed middle entry becomes an empty slot instead of shifting later apps left:
        // Camera, empty, Phone, then a padded empty fourth slot.
        assertEquals(listOf("Camera", null, "Phone", null), p.state.dock.map { it?.label })
        p.state.apps.saveLocalDock("com.android.browser/com.android.browser.Main")
        // A blank dock setting falls back to the locally saved dock rather than to the default
        // apps.
        p.run("set home.dock ")
        assertEquals(listOf("Browser", null, null, null), p.state.dock.map { it?.label })
    }

    @Test
    fun dockPrefersTheMainUsersCopyOfAnApp() {
        val work = android.os.UserHandle.of(10)
        // The UserManager shadow registers user 10 as a work profile, so installs can target it.
        shadowOf(app.getSystemService(android.os.UserManager::class.java)).addProfile(0, 10, "Work", 0)
        val p = Phone()
        // Sorted first, the work profile's copy is the one a plain lookup would find.
        p.install("Cam (work)", ComponentName("com.android.camera", "com.android.camera.Main"), false, user = work)
        // wait 0 lets the pending refresh run before the dock is read.
        p.run("wait 0")
        // The dock still resolves its camera entry to the main user's copy, labelled Camera.
        assertEquals(listOf("Phone", "Messages", "Browser", "Camera"), p.state.dock.map { it?.label })
        // Meanwhile the first camera entry in appList is the work copy, which a plain lookup would
        // have picked.
        assertEquals("Cam (work)", p.state.appList.first { it.component.packageName == "com.android.camera" }.label)
    }

    @Test
    fun zoCardsAreCappedFilteredAndNullOnAnyFailure() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Registers a path that always answers with a fixed status and body.
        fun serve(path: String, status: Int, body: String) = server.createContext(path) { ex ->
            val b = body.toByteArray()
            ex.sendResponseHeaders(status, b.size.toLong())
            ex.responseBody.use { it.write(b) }
        }
        // Builds a JSON array of 8 valid cards, t1 to t8, each with a blank url.
        val many = (1..8).joinToString(",", "[", "]") { """{"title":"t$it","body":"","url":" "}""" }
        // Puts a blank-titled card and a bare number 7 ahead of the 8 cards; removePrefix drops
        // the second "[" so the whole body is one array of 10 elements.
        serve("/many", 200, """[{"title":" ","body":""},7,""" + many.removePrefix("["))
        serve("/gone", 404, "[]")
        serve("/bad", 200, "{not json")
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        try {
            // runBlocking is needed because fetchZoCards suspends.
            runBlocking {
                val cards = fetchZoCards("$base/many")!!
                // The blank title and the non-object are skipped, and the 8 valid cards are capped
                // at the first 6.
                assertEquals((1..6).map { "t$it" }, cards.map { it.title })
                // A blank url becomes null.
                assertNull(cards.first().url)
                // A non-200 status, a body that is not a JSON array and an empty URL each give
                // null rather than an empty list.
                assertNull(fetchZoCards("$base/gone"))
                assertNull(fetchZoCards("$base/bad"))
                assertNull(fetchZoCards(""))
            }
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun capsuleKindComesFromTheCategoryThenTheChronometerThenTheProgress() {
        // Every notification is built ongoing on channel "c", and each case adds only the fields
        // it tests.
        fun kind(build: Notification.Builder.() -> Unit) =
            VantaHomeListener.capsuleKind(Notification.Builder(app, "c").setOngoing(true).apply(build).build())
        // The call category decides the kind even when a chronometer is also set.
        assertEquals(CapsuleKind.CALL, kind { setCategory(Notification.CATEGORY_CALL).setUsesChronometer(true) })
        assertEquals(CapsuleKind.NAVIGATION, kind { setCategory(Notification.CATEGORY_NAVIGATION) })
        // A countdown chronometer means a timer; a plain chronometer means a recording.
        assertEquals(CapsuleKind.TIMER, kind { setUsesChronometer(true).setChronometerCountDown(true) })
        assertEquals(CapsuleKind.RECORDING, kind { setUsesChronometer(true) })
        assertEquals(CapsuleKind.PROGRESS, kind { setProgress(10, 3, false) })
        // An ongoing notification with none of these features has no capsule.
        assertNull(kind { })
        // A notification that is not ongoing has no capsule, even with the call category.
        assertNull(VantaHomeListener.capsuleKind(Notification.Builder(app, "c").setCategory(Notification.CATEGORY_CALL).build()))
    }

    @Test
    fun mediaPositionRunsOnOnlyWhilePlaying() {
        // A real MediaSession supplies the controller that MediaInfo needs.
        val controller = MediaSession(app, "t").controller
        val at = SystemClock.elapsedRealtime()
        // Under Robolectric this advances the simulated clock, so exactly 2000 ms pass after at.
        SystemClock.sleep(2000)
        val playing = MediaInfo("t", "a", null, true, controller, position = 10_000, positionAt = at, speed = 1.5f)
        // 10,000 ms plus 2000 ms elapsed at speed 1.5 gives 10,000 + 3000 = 13,000 ms.
        assertEquals(13_000L, playing.positionNow())
        assertEquals(10_000L, playing.copy(playing = false).positionNow())
        // A position of -1 means unknown and is returned unchanged.
        assertEquals(-1L, playing.copy(position = -1).positionNow())
    }
}
