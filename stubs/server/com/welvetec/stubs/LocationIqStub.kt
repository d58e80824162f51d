// Stand-in for LocationIQ (us1.locationiq.com's place search, maps.locationiq.com's static map) on
// 127.0.0.1: the search answers from stubs/places.json, a small file of real places with their
// coordinates; the map image is a plain placeholder, since a map renderer is not rebuilt.
package com.welvetec.stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.imageio.ImageIO

class LocationIqStub {
    private class Place(val name: String = "", val lat: Double = 0.0, val lon: Double = 0.0)

    private val gson = Gson()
    private val places = gson.fromJson(File("stubs/places.json").readText(), Array<Place>::class.java).toList()
    private val map = ByteArrayOutputStream().also {
        val image = BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().run { color = Color(0xC8E6C9); fillRect(0, 0, 60, 30); dispose() }
        ImageIO.write(image, "png", it)
    }.toByteArray()
    private var server: HttpServer? = null

    fun start(): String {
        // Without it the JDK's server answers each call about 40 ms late (Nagle's algorithm).
        System.setProperty("sun.net.httpserver.nodelay", "true")
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/v1/search") { search(it) }
        s.createContext("/v3/staticmap") { reply(it, 200, "image/png", map) }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}"
    }

    fun stop() { server?.stop(0); server = null }

    private fun search(ex: HttpExchange) {
        val query = ex.requestURI.rawQuery.orEmpty().split("&").map { it.split("=", limit = 2) }
            .associate { it[0] to URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }
        val words = query["q"].orEmpty().lowercase().split(Regex("[\\s,]+")).filter { it.isNotBlank() }
        val found = places.filter { p -> words.isNotEmpty() && words.all { it in p.name.lowercase() } }
            .take(query["limit"]?.toIntOrNull() ?: 10)
            .map { mapOf("display_name" to it.name, "lat" to it.lat.toString(), "lon" to it.lon.toString()) }
        if (found.isEmpty()) reply(ex, 404, "application/json", gson.toJson(mapOf("error" to "Unable to geocode")).toByteArray())
        else reply(ex, 200, "application/json", gson.toJson(found).toByteArray())
    }

    private fun reply(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
