/*
 * The rules the jobs rest on that need no Android: fuzzy search tiers, the id lists of the feed
 * and cover settings, the cover-size test and an aura's accent text.
 */
package com.galtara.vanta.home

import androidx.compose.ui.graphics.Color
import com.galtara.vanta.core.Aura
import com.galtara.vanta.core.VantaConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {
    @Test
    fun fuzzyScoreRanksPrefixThenWordStartThenSubstringThenSubsequence() {
        val prefix = fuzzyScore("cam", "Camera")!!
        val word = fuzzyScore("cam", "Open Camera")!!
        val sub = fuzzyScore("era", "Camera")!!
        val seq = fuzzyScore("cmr", "Camera")!!
        // Scores rank prefix above word start above substring above subsequence.
        assertTrue(prefix > word && word > sub && sub > seq)
        assertNull(fuzzyScore("xyz", "Camera"))
        // A blank query scores 0 instead of null, so it matches everything.
        assertEquals(0, fuzzyScore("  ", "Camera"))
    }

    @Test
    fun idListKeepsKnownIdsInTheGivenOrderOnce() {
        val ids = VantaConfig.COVER_PANEL_IDS
        // A blank setting gives every known id.
        assertEquals(ids, VantaConfig.idList(" ", ids))
        // Spaces are trimmed, the unknown "days" is dropped and the repeated "media" is kept once,
        // in first-seen order.
        assertEquals(listOf("media", "clock"), VantaConfig.idList("media, days ,clock,media", ids))
        // "none" gives an empty list.
        assertEquals(emptyList<String>(), VantaConfig.idList("none", ids))
    }

    @Test
    fun coverSizeNeedsBothSidesMeasuredAndUnder480dp() {
        // 479 is under the 480 dp limit; 480 is not, and 0 means unmeasured.
        assertTrue(isCoverSized(260, 479))
        assertFalse(isCoverSized(480, 300))
        assertFalse(isCoverSized(0, 300))
    }

    @Test
    fun accentHexIsTheEdgeAsRgb() {
        val aura = Aura("t", "T", Color(0xFF12AB7F), Color.Black, Color.Black, Color.Black, Color.Black)
        // The alpha byte is dropped, leaving the RGB part of the edge colour in upper-case hex.
        assertEquals("#12AB7F", aura.accentHex)
    }
}
