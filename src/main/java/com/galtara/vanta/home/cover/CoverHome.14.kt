/*
 * Provides two pieces of the home cover: a grid tile whose press sets a shared boolean flag to
 * true, and a full-screen all-apps view with a back header and a scrolling list. The tile only
 * ever sets the flag and never clears it, so leaving the view goes through the onClose callback
 * that AllApps receives. The list's rows come from allAppsLazyContent, which is given the
 * HomeState and the list scope.
 */
package com.galtara.vanta.home.cover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtara.vanta.core.Glyph
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.core.accentEdge
import com.galtara.vanta.core.vantaGlass
import com.galtara.vanta.home.HomeState
import com.galtara.vanta.home.VText
import com.galtara.vanta.home.press

// Grid tile that opens the full app list.
@Composable
private fun LazyGridItemScope.appsPanelGridItem(state: MutableState<Boolean>) {
    // Writing to the MutableState makes any composable that reads it recompose, which is how a
    // press here reaches whatever shows the app list; repeated presses just write true again.
    Column(
        modifier = Modifier.press { state.value = true },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A 44dp frosted square centred above the label, holding an 18dp accent glyph.
        Box(
            modifier = Modifier
                .size(44.dp)
                .vantaGlass(shape = 16.dp, tint = VantaTokens.frostChip),
            contentAlignment = Alignment.Center,
        ) {
            Glyph("M5 5h5v5H5zM14 5h5v5h-5zM5 14h5v5H5zM14 14h5v5h-5z", 18.dp, color = accentEdge)
        }
        Spacer(Modifier.height(6.dp))
        VText("All apps", size = 11.sp, color = VantaTokens.textDim, maxLines = 1)
    }
}

/**
 * Fills the space it is given and stacks the header above the list from the top-left; it keeps no
 * state of its own.
 */
@Composable
private fun AllApps(state: HomeState, onClose: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
        ,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Back header.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 0.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 26dp box gives the 14dp glyph a larger press target, and pressing it calls
            // onClose.
            Box(
                modifier = Modifier.size(26.dp).press(onClick = onClose),
                contentAlignment = Alignment.Center,
            ) {
                Glyph("M15 5.5L8.5 12l6.5 6.5", 14.dp)
            }
            Spacer(Modifier.width(6.dp))
            VText("All apps", size = 15.sp, weight = FontWeight.Light)
        }

        // The 10dp bottom padding leaves room after the last row, and rows sit 4dp apart.
        LazyColumn(
            contentPadding = PaddingValues(top = 0.dp, bottom = 10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The LazyListScope receiver is passed as this so the helper can add items to this
            // list.
            allAppsLazyContent(state, this)
        }
    }
}
