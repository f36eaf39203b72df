/*
 * The launcher's settings store: string values under dotted keys (home.*, drawer.*, cover.*,
 * look.*) in the app's private preferences. Typed readers fall back to the given default when a key
 * is absent or does not parse. Every put announces itself on a content URI, so the observer that
 * observe() registers sees writes from this process and from a settings tool alike.
 */
package com.galtara.vanta.core

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper

class VantaConfig(private val ctx: Context) {
    private val prefs = ctx.getSharedPreferences("vanta_config", Context.MODE_PRIVATE)

    fun get(key: String, default: String = ""): String = prefs.getString(key, null) ?: default

    fun getBool(key: String, default: Boolean): Boolean = get(key).trim().toBooleanStrictOrNull() ?: default

    fun getInt(key: String, default: Int): Int = get(key).trim().toIntOrNull() ?: default

    /** Writes synchronously, then notifies the observers; throws when the write fails. */
    fun put(key: String, value: String) {
        check(prefs.edit().putString(key, value).commit()) { "config write failed: $key" }
        ctx.contentResolver.notifyChange(URI, null)
    }

    /** Calls onChange on the main thread after every put; unregister the result when done. */
    fun observe(onChange: () -> Unit): ContentObserver? {
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) = onChange()
        }
        ctx.contentResolver.registerContentObserver(URI, true, observer)
        return observer
    }

    fun aura(): Aura = get("look.aura").let { id -> VantaAuras.all.firstOrNull { it.id == id } } ?: VantaAuras.default
    fun glassSolid(): Boolean = getBool("look.solid_glass", false)
    fun glassFrost(): Float = get("look.frost").toFloatOrNull()?.coerceIn(0f, 1f) ?: 1f

    companion object {
        private val URI: Uri = Uri.parse("content://com.galtara.vanta.config")

        /** Feed cards in their default order. */
        val HOME_CARD_IDS = listOf("clock", "glance", "capsules", "media", "zo", "notifications")
        /** Cover panels in their default order. */
        val COVER_PANEL_IDS = listOf("clock", "notifications", "media", "controls", "apps")

        /**
         * A comma-separated pick from [defaults]: blank gives all of them in their order; otherwise
         * unknown ids and repeats are dropped, which may leave nothing ("none" hides every one).
         */
        fun idList(raw: String, defaults: List<String>): List<String> =
            if (raw.isBlank()) defaults
            else raw.split(',').map { it.trim() }.filter { it in defaults }.distinct()
    }
}
