/*
 * Renders one notification entry as a tappable frosted row. HomeState supplies the icon through
 * notifIcon and receives taps: a tap on the row goes to openNotif and a tap on the cross goes to
 * clearNotif. The row's text comes straight from the entry's title, text and time fields.
 */
package com.galtara.vanta.home.cover

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.Glyph
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.core.vantaGlass
import com.galtara.vanta.home.HomeState
import com.galtara.vanta.home.NotifEntry
import com.galtara.vanta.home.VText
import com.galtara.vanta.home.press
import com.galtara.vanta.home.rememberIcon

// One notification row: app icon, title (or text when the title is blank), age,
// an optional second text line and a clear button for clearable entries.
@Composable
private fun NotifRow(entry: NotifEntry, state: HomeState) {
    val d = LocalDensity.current
    // The icon is requested at 16 dp rounded to whole pixels for the current density, so at
    // density 2.0 sz is 32.
    val sz = with(d) { 16.dp.roundToPx() }
    // Entries with the same package and user give the same key, so their icon lookups share it; a
    // package "a.b" with a user hash of 7 gives "n:a.b@7".
    val key = "n:" + entry.pkg + "@" + entry.user.hashCode()
    val ico = rememberIcon(key, sz) { state.notifIcon(entry) }
    Row(
        Modifier.fillMaxWidth()
            .press { state.openNotif(entry) }
            .vantaGlass(16.dp, tint = VantaTokens.frostChip)
            .padding(start = 9.dp, top = 8.dp, end = 6.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
    ) {
        Box(
            Modifier.size(22.dp).vantaGlass(11.dp, tint = VantaTokens.frostChip),
            contentAlignment = Alignment.Center,
        ) { if (ico != null) Image(ico, entry.pkg, Modifier.size(13.dp)) }
        Spacer(Modifier.width(8.dp))
        // The weight lets the text column take whatever width the icon box, spacer and optional
        // clear button leave.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // The weight keeps the title in the space left after the age label, so a long
                // title is cut off before the age is pushed out.
                VText(entry.title.ifBlank { entry.text }, 11.5.sp, weight = FontWeight.Medium,
                    maxLines = 1, modifier = Modifier.weight(1f))
                VText(ago(entry.time), 9.5.sp, VantaTokens.textDim, modifier = Modifier.padding(start = 4.dp),
                    maxLines = 1)
            }
            // A blank title already puts the text on the first line, so the second line appears
            // only when both are non-blank, which avoids showing the text twice.
            if (entry.title.isNotBlank() && entry.text.isNotBlank())
                VText(entry.text, 10.5.sp, VantaTokens.textDim, lineHeight = 13.sp, maxLines = 2)
        }
        // Without the clear button, the text column widens to the row's end padding.
        if (entry.clearable)
            Box(
                Modifier.size(22.dp).press { state.clearNotif(entry) },
                contentAlignment = Alignment.Center
            ) { Glyph("M6 6l12 12M18 6L6 18", 11.dp, VantaTokens.textDim) }
    }
}
