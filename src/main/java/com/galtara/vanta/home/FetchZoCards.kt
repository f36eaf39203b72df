/*
 * Downloads a JSON array of cards over HTTP and turns it into at most six ZoCard values, returning
 * null on any failure instead of throwing.
 */
package com.galtara.vanta.home

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray

internal suspend fun fetchZoCards(url: String): List<ZoCard>? {
    return try {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 5000
        conn.readTimeout = 8000
        conn.setRequestProperty("Accept", "application/json")
        try {
            // A non-2xx status, such as 404, gives null rather than an empty list.
            if (conn.responseCode !in 200..299) {
                null
            } else {
                val body = conn.inputStream.bufferedReader().use { it.readText() }
                // Non-object elements are skipped, a null or blank url becomes null, and cards
                // with both title and body blank are dropped before the first six are kept.
                val array = JSONArray(body)
                (0 until array.length())
                    .mapNotNull { array.optJSONObject(it) }
                    .map { obj ->
                        ZoCard(
                            title = obj.optString("title"),
                            body = obj.optString("body"),
                            url = if (obj.isNull("url")) null else obj.optString("url").ifBlank { null }
                        )
                    }
                    .filter { it.title.isNotBlank() || it.body.isNotBlank() }
                    .take(HomeState.MAX_ZO_CARDS)
            }
        } finally {
            // Runs on every path, so the connection is released even when reading or parsing
            // throws.
            conn.disconnect()
        }
    } catch (_: Exception) {
        // Network, parse and cast errors all end up as null.
        null
    }
}
