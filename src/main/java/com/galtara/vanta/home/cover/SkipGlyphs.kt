/*
 * Holds two shared skip-control icon lambdas, each passing a path string and a 15 dp size to
 * Glyph.
 */
package com.galtara.vanta.home.cover

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.galtara.vanta.core.Glyph

/**
 * As object vals, each lambda is created once and callers reuse the same instance.
 */
internal object SkipGlyphs {
    // Skip-back icon: left-pointing triangle with a bar on the left.
    internal val previousGlyph: @Composable BoxScope.() -> Unit = {
        Glyph("M18 5.5l-9 6.5 9 6.5zM6 5.5v13", 15.dp)
    }

    // Skip-forward icon: right-pointing triangle with a bar on the right.
    internal val nextGlyph: @Composable BoxScope.() -> Unit = {
        Glyph("M6 5.5l9 6.5-9 6.5zM18 5.5v13", 15.dp)
    }
}
