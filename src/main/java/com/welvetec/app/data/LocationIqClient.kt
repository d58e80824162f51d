/*
 * Turns free text into up to five places and builds static map image URLs; only search touches the
 * network, on the IO dispatcher.
 */
package com.welvetec.app.data

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.welvetec.app.BuildConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A search hit: the display name and its coordinates.
 */
data class Place(val name: String, val lat: Double, val lon: Double)

/** LocationIQ's place search and static map. */
class LocationIqClient(
    private val searchUrl: String = "https://us1.locationiq.com",
    private val mapUrl: String = "https://maps.locationiq.com",
    private val key: String = BuildConfig.LOCATIONIQ_API_KEY,
) {
    suspend fun search(query: String): List<Place> = withContext(Dispatchers.IO) {
        val q = URLEncoder.encode(query, "UTF-8")
        val conn = URL("$searchUrl/v1/search?key=$key&q=$q&format=json&limit=5").openConnection() as HttpURLConnection
        // LocationIQ answers 404 when nothing matches.
        if (conn.responseCode == 404) return@withContext emptyList()
        if (conn.responseCode >= 400) throw IOException("Place search failed (${conn.responseCode}).")
        val found = Gson().fromJson(conn.inputStream.reader(), JsonArray::class.java)
        // Each element must carry display_name, lat and lon, or the mapping throws.
        found.map { it.asJsonObject }.map { Place(it.get("display_name").asString, it.get("lat").asDouble, it.get("lon").asDouble) }
    }

    /** A map image with a marker at each point, centred on the first. */
    fun staticMapUrl(points: List<Pair<Double, Double>>, width: Int = 600, height: Int = 300): String {
        // Points are joined with %7C, an encoded "|". Example: [(10.0, 20.0), (11.0, 21.0)] gives
        // markers "10.0,20.0%7C11.0,21.0" and centre "10.0,20.0". An empty list gives no markers
        // and the fixed fallback centre.
        val markers = points.joinToString("%7C") { "${it.first},${it.second}" }
        val center = points.firstOrNull()?.let { "${it.first},${it.second}" } ?: "27.7172,85.3240"
        return "$mapUrl/v3/staticmap?key=$key&center=$center&zoom=13&size=${width}x$height&markers=$markers"
    }
}
