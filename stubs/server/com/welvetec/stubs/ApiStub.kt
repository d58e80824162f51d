// Stand-in for the marketplace API behind BuildConfig.BASE_API_URL: accounts, uploads, listings, bookings,
// owner replies, chats, notifications and business verification, in memory on 127.0.0.1. Listings and
// businesses are reviewed by people outside the app, so this approves them at once and notifies.
package com.welvetec.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.welvetec.app.model.*
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.Locale
import java.util.UUID

class ApiStub(var cooldownMinutes: Int = 60) {
    private class Fail(val status: Int, message: String) : Exception(message)
    private class Raw(val bytes: ByteArray, val type: String)
    private class Route(val method: String, val path: Regex, val open: Boolean, val handle: Call.() -> Any)
    private class Channel(val id: String, val members: List<String>, val accepted: MutableSet<String>, var updatedAtMillis: Long) {
        val messages = mutableListOf<ChatMessage>()
        val unread = mutableMapOf<String, Int>()
    }

    private inner class Call(val ex: HttpExchange, val args: List<String>) {
        var meId = ""
        val me get() = users.getValue(meId)
        val bytes by lazy { ex.requestBody.readBytes() }
        val json by lazy { body(JsonObject::class.java) }
        fun <T> body(type: Class<T>): T = gson.fromJson(bytes.decodeToString(), type) ?: throw Fail(400, "Bad request.")
        fun str(name: String) = json.get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        fun query(name: String) = ex.requestURI.rawQuery.orEmpty().split("&").map { it.split("=", limit = 2) }
            .firstOrNull { it[0] == name }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") }.orEmpty()
    }

    private val gson = Gson()
    private val ok = emptyMap<String, String>()
    private val maxPending = 3
    private var server: HttpServer? = null
    private var base = ""
    private var nextId = 0
    private var clock = 0L
    private val routes = mutableListOf<Route>()
    private val users = linkedMapOf<String, UserProfile>()
    private val passwords = mutableMapOf<String, String>()
    private val tokens = mutableMapOf<String, String>()
    private val devices = mutableMapOf<String, MutableList<String>>()
    private val uploads = mutableMapOf<String, Raw>()
    private val listings = linkedMapOf<String, Listing>()
    private val bookings = linkedMapOf<String, Booking>()
    private val channels = linkedMapOf<String, Channel>()
    private val notes = mutableMapOf<String, MutableList<AppNotification>>()

    fun start(): String {
        // Without it the JDK's server answers each call about 40 ms late (Nagle's algorithm).
        System.setProperty("sun.net.httpserver.nodelay", "true")
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        base = "http://127.0.0.1:${s.address.port}"
        return base
    }

    fun stop() { server?.stop(0); server = null }

    @Synchronized fun suspendUser(email: String) { byEmail(email)?.let { save(it.copy(suspended = true)) } }

    @Synchronized fun deviceTokens(email: String): List<String> = byEmail(email)?.let { devices[it.id]?.toList() }.orEmpty()

    private fun on(method: String, path: String, open: Boolean = false, handle: Call.() -> Any) {
        routes += Route(method, Regex(path), open, handle)
    }

    @Synchronized private fun handle(ex: HttpExchange) {
        val (status, reply) = try {
            var args = emptyList<String>()
            val route = routes.firstOrNull { r ->
                r.method == ex.requestMethod && r.path.matchEntire(ex.requestURI.path)?.also { args = it.groupValues.drop(1) } != null
            } ?: throw Fail(404, "Not found.")
            val call = Call(ex, args)
            if (!route.open) {
                val token = ex.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ").trim()
                call.meId = tokens[token] ?: throw Fail(401, "Sign in again.")
            }
            200 to route.handle(call)
        } catch (e: Exception) {
            val fail = e as? Fail ?: if (e is JsonParseException) Fail(400, "Bad request.") else Fail(500, e.message ?: "Server error.")
            fail.status to mapOf("error" to fail.message)
        }
        val raw = reply as? Raw ?: Raw(gson.toJson(reply).toByteArray(), "application/json; charset=utf-8")
        ex.responseHeaders.add("Content-Type", raw.type)
        ex.sendResponseHeaders(status, if (raw.bytes.isEmpty()) -1 else raw.bytes.size.toLong())
        ex.responseBody.use { it.write(raw.bytes) }
    }

    private fun id(prefix: String) = "$prefix${++nextId}"

    // Strictly increasing, so newest-first orders never tie within one millisecond.
    private fun now() = maxOf(System.currentTimeMillis(), clock + 1).also { clock = it }

    private fun String.orFail(message: String) = ifBlank { throw Fail(400, message) }

    private fun byEmail(email: String) = users.values.find { it.email.equals(email.trim(), ignoreCase = true) }

    private fun save(user: UserProfile) = user.also { users[it.id] = it }

    private fun save(booking: Booking) = booking.also { bookings[it.id] = it }

    private fun session(user: UserProfile) = AuthSession(UUID.randomUUID().toString().also { tokens[it] = user.id }, user)

    private fun withOwner(l: Listing) = users.getValue(l.ownerId).let {
        l.copy(ownerName = it.displayName, businessName = it.businessName, businessVerified = it.businessVerified)
    }

    private fun listing(id: String) = listings[id] ?: throw Fail(404, "Listing not found.")

    private fun Call.booking(id: String, party: (Booking) -> String): Booking {
        val b = settled().find { it.id == id } ?: throw Fail(404, "Booking not found.")
        return if (party(b) == meId) b else throw Fail(403, "Not your booking.")
    }

    private fun Call.channel(id: String): Channel {
        val c = channels[id] ?: throw Fail(404, "Chat not found.")
        return if (meId in c.members) c else throw Fail(403, "Not your chat.")
    }

    // Approved stays whose last day has passed turn completed when they are next read.
    private fun settled(): Collection<Booking> {
        val today = LocalDate.now().toString()
        bookings.values.filter { it.status == "approved" && it.endDate < today }
            .forEach { save(it.copy(status = "completed")) }
        return bookings.values
    }

    private fun notify(userId: String, n: AppNotification) {
        notes.getOrPut(userId) { mutableListOf() }.add(0, n.copy(id = id("n"), createdAtMillis = now()))
    }

    private fun notifyBooking(userId: String, type: String, b: Booking) = notify(userId, AppNotification(type = type,
        linkType = "booking", linkId = b.id, bookingId = b.id, listingId = b.listingId, listingTitle = b.listingTitle, chatChannelId = b.chatChannelId))

    private fun summary(c: Channel, me: String): ChatSummary {
        val other = c.members.first { it != me }
        val last = c.messages.lastOrNull()
        val text = last?.text?.ifBlank { if (last.attachments.isEmpty()) "" else "Attachment" }.orEmpty()
        return ChatSummary(c.id, other, users[other]?.displayName.orEmpty(), text, c.unread[me] ?: 0, me in c.accepted, c.updatedAtMillis)
    }

    private fun date(text: String) = runCatching { LocalDate.parse(text.trim()) }.getOrNull()

    init {
        on("POST", "/auth/signup", open = true) {
            val email = str("email").trim()
            val name = str("displayName").trim()
            if (email.isBlank() || str("password").isBlank() || name.isBlank()) throw Fail(400, "Fill in every field.")
            if (byEmail(email) != null) throw Fail(409, "That email is already registered.")
            val user = save(UserProfile(id = id("u"), email = email, displayName = name))
            passwords[user.id] = str("password")
            session(user)
        }
        on("POST", "/auth/signin", open = true) {
            if (str("email").isBlank() || str("password").isBlank()) throw Fail(400, "Fill in every field.")
            session(byEmail(str("email"))?.takeIf { passwords[it.id] == str("password") } ?: throw Fail(401, "Wrong email or password."))
        }
        on("GET", "/me") { me }
        on("POST", "/me/phone") { save(me.copy(phone = str("phone").trim().orFail("Enter your phone number."))) }
        on("POST", "/me/name") { save(me.copy(displayName = str("displayName").trim().orFail("Name can't be blank."))) }
        on("POST", "/me/device-token") {
            val list = devices.getOrPut(meId) { mutableListOf() }
            str("token").takeIf { it.isNotBlank() && it !in list }?.let { list += it }
            ok
        }
        on("POST", "/me/business") {
            val name = str("businessName").trim()
            if (name.isBlank() || str("documentUrl").isBlank()) throw Fail(400, "Add the business name and a document.")
            save(me.copy(businessName = name, businessType = str("businessType").trim(), businessVerified = true))
            notify(meId, AppNotification(type = "business_approved", linkType = "business", linkId = meId))
            mapOf("message" to "Your business is verified.")
        }
        on("GET", "/users/([^/]+)") {
            users[args[0]]?.copy(email = "", phone = "", suspended = false) ?: throw Fail(404, "User not found.")
        }
        on("POST", "/uploads") {
            val id = id("f")
            val type = ex.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream"
            val name = ex.requestHeaders.getFirst("X-File-Name")?.let { URLDecoder.decode(it, "UTF-8") }.orEmpty().ifBlank { id }
            uploads[id] = Raw(bytes, type)
            mapOf("url" to "$base/uploads/$id", "name" to name, "mimeType" to type)
        }
        on("GET", "/uploads/([^/]+)", open = true) { uploads[args[0]] ?: throw Fail(404, "File not found.") }
        on("GET", "/listings") {
            val kind = ListingKind.entries.find { it.name == query("kind") }
            val owner = query("ownerId")
            listings.values.filter { it.approved && (kind == null || it.kind == kind) && (owner.isEmpty() || it.ownerId == owner) }
                .reversed().map(::withOwner)
        }
        on("GET", "/listings/([^/]+)") { withOwner(listing(args[0])) }
        on("POST", "/listings") {
            val d = body(ListingDraft::class.java)
            val title = d.title.trim().orFail("Add a title.")
            val price = d.price.trim().toLongOrNull()?.takeIf { it > 0 } ?: throw Fail(400, "Add a price.")
            val l = Listing(id = id("l"), ownerId = meId, kind = d.kind, title = title, category = d.category, price = price,
                meters = d.meters.trim().toIntOrNull()?.coerceAtLeast(0) ?: 0, address = d.address, lat = d.lat, lon = d.lon,
                description = d.description, photoUrls = d.photoUrls, videoUrl = d.videoUrl, approved = true, createdAtMillis = now())
            listings[l.id] = l
            notify(meId, AppNotification(type = "listing_approved", linkType = "listing", linkId = l.id, listingId = l.id, listingTitle = l.title))
            withOwner(l)
        }
        on("GET", "/bookings/limits") { mapOf("cooldownMinutes" to cooldownMinutes, "maxPending" to maxPending) }
        on("GET", "/bookings") { settled().filter { it.clientId == meId }.reversed() }
        on("POST", "/bookings") {
            val start = date(str("startDate"))
            val end = date(str("endDate"))
            if (start == null || end == null || end < start) throw Fail(400, "Pick valid dates (yyyy-MM-dd).")
            val l = listing(str("listingId"))
            if (l.ownerId == meId) throw Fail(400, "You can't book your own listing.")
            val mine = bookings.values.filter { it.clientId == meId }
            val left = (mine.lastOrNull()?.createdAtMillis ?: 0L) + cooldownMinutes * 60_000L - now()
            if (left > 0) {
                val s = (left + 999) / 1000
                throw Fail(429, "You can request again in %02d:%02d.".format(Locale.ROOT, s / 60, s % 60))
            }
            if (mine.count { it.status == "pending" } >= maxPending) throw Fail(429, "Too many pending requests.")
            val b = save(Booking(id = id("b"), listingId = l.id, listingTitle = l.title, ownerId = l.ownerId, clientId = meId,
                clientName = me.displayName, startDate = start.toString(), endDate = end.toString(), meters = l.meters,
                monthlyRent = l.price, createdAtMillis = now()))
            notifyBooking(l.ownerId, "booking_requested", b)
            b
        }
        on("POST", "/bookings/([^/]+)/cancel") {
            val b = booking(args[0]) { it.clientId }
            if (b.status != "pending") throw Fail(400, "Only pending requests can be cancelled.")
            notifyBooking(b.ownerId, "booking_cancelled", save(b.copy(status = "cancelled")))
            ok
        }
        on("POST", "/bookings/([^/]+)/review") {
            val b = booking(args[0]) { it.clientId }
            if (b.reviewed || b.status != "approved" && b.status != "completed") throw Fail(400, "This booking can't be reviewed.")
            val rating = runCatching { json.get("rating").asInt }.getOrDefault(0)
            if (rating !in 1..5) throw Fail(400, "Pick 1 to 5 stars.")
            if (str("comment").trim().length > 600) throw Fail(400, "Keep the review under 600 characters.")
            // The listing keeps only the average and the count: the app shows no review texts.
            listings[b.listingId]?.let { l ->
                listings[l.id] = l.copy(rating = (l.rating * l.reviewCount + rating) / (l.reviewCount + 1), reviewCount = l.reviewCount + 1)
            }
            save(b.copy(reviewed = true))
            notify(b.ownerId, AppNotification(type = "review_received", rating = rating, listingTitle = b.listingTitle,
                linkType = "listing", linkId = b.listingId, listingId = b.listingId, bookingId = b.id))
            ok
        }
        on("GET", "/owner/bookings") { settled().filter { it.ownerId == meId }.reversed() }
        on("POST", "/owner/bookings/([^/]+)/(accept|decline)") {
            val b = booking(args[0]) { it.ownerId }
            if (b.status != "pending") throw Fail(400, "Only pending requests can be answered.")
            val answered = if (args[1] == "accept") {
                val c = Channel(id("c"), listOf(b.ownerId, b.clientId), mutableSetOf(b.ownerId, b.clientId), now())
                channels[c.id] = c
                save(b.copy(status = "approved", chatChannelId = c.id))
            } else save(b.copy(status = "rejected"))
            notifyBooking(b.clientId, if (args[1] == "accept") "booking_accepted" else "booking_rejected", answered)
            answered
        }
        on("GET", "/chats") { channels.values.filter { meId in it.members }.sortedByDescending { it.updatedAtMillis }.map { summary(it, meId) } }
        on("POST", "/chats/dm") {
            val other = str("userId")
            if (other == meId) throw Fail(400, "You can't chat with yourself.")
            if (other !in users) throw Fail(404, "User not found.")
            val c = channels.values.find { meId in it.members && other in it.members }
                ?: Channel(id("c"), listOf(meId, other), mutableSetOf(meId), now()).also { channels[it.id] = it }
            mapOf("channelId" to c.id)
        }
        on("POST", "/chats/([^/]+)/accept") { channel(args[0]).accepted += meId; ok }
        on("GET", "/chats/([^/]+)/messages") { channel(args[0]).run { unread[meId] = 0; messages } }
        on("POST", "/chats/([^/]+)/messages") {
            val c = channel(args[0])
            if (meId !in c.accepted) throw Fail(400, "Accept the chat first.")
            val m = body(ChatMessage::class.java)
            if (m.text.isBlank() && m.attachments.isEmpty()) throw Fail(400, "Write a message.")
            val sent = ChatMessage(id("m"), c.id, meId, m.text.trim(), m.replyToId, m.attachments, now())
            c.messages += sent
            c.updatedAtMillis = sent.createdAtMillis
            val other = c.members.first { it != meId }
            c.unread[other] = (c.unread[other] ?: 0) + 1
            notify(other, AppNotification(type = "chat_message", linkType = "chat", linkId = c.id, chatChannelId = c.id))
            sent
        }
        on("GET", "/notifications") { notes[meId].orEmpty() }
        on("POST", "/notifications/read") { notes[meId]?.replaceAll { it.copy(read = true) }; ok }
    }
}
