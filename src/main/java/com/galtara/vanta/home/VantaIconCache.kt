/*
 * VantaIcon cache shared across the process and keyed by string, holding at most 400 entries and
 * evicting the least recently used.
 */
package com.galtara.vanta.home

import android.util.LruCache
import com.galtara.vanta.core.VantaIcon

object VantaIconCache {
    private val cache = LruCache<String, VantaIcon>(400)
    fun get(key: String): VantaIcon? = cache.get(key)
    fun put(key: String, icon: VantaIcon) { cache.put(key, icon) }
}
