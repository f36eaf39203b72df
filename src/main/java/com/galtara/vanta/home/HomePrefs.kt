/*
 * Holds the launcher's settings as an immutable value with built-in defaults. read builds one from
 * a VantaConfig, using the same defaults for absent keys and clamping the numeric settings into
 * their supported ranges.
 */
package com.galtara.vanta.home

import com.galtara.vanta.core.VantaConfig

/** The launcher's tunables, read from the config's `home.*`, `drawer.*`
 *  and `cover.*` keys. */
data class HomePrefs(
    val cards: List<String> = VantaConfig.HOME_CARD_IDS,
    val clockStyle: String = "hero",
    val greeting: Boolean = false,
    val dockSlots: Int = 4,
    val dockLabels: Boolean = false,
    val doubleTap: String = "sleep",
    val swipeDown: String = "notifications",
    val drawerColumns: Int = 4,
    val drawerLabels: Boolean = true,
    val drawerKeyboard: Boolean = true,
    val drawerFrequent: Boolean = true,
    val coverPanels: List<String> = VantaConfig.COVER_PANEL_IDS,
    val coverClock: String = "split",
    val coverSeconds: Boolean = false,
    val coverBackground: String = "glow",
    val coverApps: String = "",
    val coverDoubleTap: String = "sleep"
) {
    /**
     * Each fallback passed to a getter matches the constructor default of the same field, so a
     * default has to be changed in both places to stay consistent.
     */
    companion object {
        /**
         * Integers are clamped rather than rejected. A home.dock_slots of 7 becomes 5 and a value
         * of 2 becomes 4. A drawer.columns of 1 becomes 3 and a value of 8 becomes 5.
         */
        fun read(c: VantaConfig) = HomePrefs(
            cards = VantaConfig.idList(
                c.get("home.cards"), VantaConfig.HOME_CARD_IDS
            ),
            clockStyle = c.get("home.clock_style", "hero"),
            greeting = c.getBool("home.greeting", false),
            dockSlots = c.getInt("home.dock_slots", 4).coerceIn(4, 5),
            dockLabels = c.getBool("home.dock_labels", false),
            doubleTap = c.get("home.double_tap", "sleep"),
            swipeDown = c.get("home.swipe_down", "notifications"),
            drawerColumns = c.getInt("drawer.columns", 4).coerceIn(3, 5),
            drawerLabels = c.getBool("drawer.labels", true),
            drawerKeyboard = c.getBool("drawer.keyboard", true),
            drawerFrequent = c.getBool("drawer.frequent", true),
            coverPanels = VantaConfig.idList(
                c.get("cover.panels"), VantaConfig.COVER_PANEL_IDS
            ),
            coverClock = c.get("cover.clock", "split"),
            coverSeconds = c.getBool("cover.seconds", false),
            coverBackground = c.get("cover.background", "glow"),
            coverApps = c.get("cover.apps"),
            coverDoubleTap = c.get("cover.double_tap", "sleep")
        )
    }
}
