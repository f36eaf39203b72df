/*
 * Writes one key/value pair to config and silently ignores any exception the write throws.
 */
package com.galtara.vanta.home

internal suspend fun HomeState.savePref(key: String, value: String) {
    try {
        config.put(key, value)
    } catch (_: Exception) {
    }
}
