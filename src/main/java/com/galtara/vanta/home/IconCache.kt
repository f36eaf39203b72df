/*
 * Bitmap cache shared across the process and keyed by string, holding at most 400 entries and
 * evicting the least recently used.
 */
package com.galtara.vanta.home

import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap

object IconCache {
    private val cache = LruCache<String, ImageBitmap>(400)
    fun get(key: String): ImageBitmap? = cache.get(key)
    fun put(key: String, b: ImageBitmap) { cache.put(key, b) }
}
