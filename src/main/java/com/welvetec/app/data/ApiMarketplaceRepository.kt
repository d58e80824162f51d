/*
 * Wraps each marketplace endpoint in a suspend call that turns the body into JSON, sends it with
 * the stored bearer token and parses the reply into the type the caller asks for. The session,
 * theme, language and browse mode live in SharedPreferences and are mirrored in StateFlows that
 * the UI collects, so each setter writes the preference and then the flow. Fetched bookings, chats
 * and notifications are also written under "cache." keys, which lets screens show the last copy
 * through cached before a network call returns. Recently viewed listings and the listing draft use
 * the same store.
 */
package com.welvetec.app.data

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.welvetec.app.BuildConfig
import com.welvetec.app.model.AppNotification
import com.welvetec.app.model.AuthSession
import com.welvetec.app.model.Booking
import com.welvetec.app.model.ChatAttachment
import com.welvetec.app.model.ChatMessage
import com.welvetec.app.model.ChatSummary
import com.welvetec.app.model.Listing
import com.welvetec.app.model.ListingDraft
import com.welvetec.app.model.ListingKind
import com.welvetec.app.model.UserProfile
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * The marketplace API over HTTP+JSON, plus what the app keeps on the device: the session, the
 * theme, browse mode and language, the last loaded lists, recently viewed listings and the draft.
 */
class ApiMarketplaceRepository(private val context: Context, private val baseUrl: String = BuildConfig.BASE_API_URL) {
    @PublishedApi internal val prefs: SharedPreferences = context.getSharedPreferences("marketplace", Context.MODE_PRIVATE)
    @PublishedApi internal val gson = Gson()

    /**
     * Restores the saved session at construction; with nothing stored, or JSON that no longer
     * parses, it starts from an empty AuthSession.
     */
    private val _session = MutableStateFlow(stored("session") ?: AuthSession())
    val session: StateFlow<AuthSession> = _session
    /**
     * getString with a non-null default yields a String here; the !! only narrows its nullable
     * type. Until setThemeMode runs, the mode is "system".
     */
    private val _themeMode = MutableStateFlow(prefs.getString("themeMode", "system")!!)
    val themeMode: StateFlow<String> = _themeMode
    /**
     * A missing or unknown stored name makes valueOf throw, and runCatching falls back to Rent.
     */
    private val _browseMode = MutableStateFlow(runCatching { ListingKind.valueOf(prefs.getString("browseMode", "")!!) }.getOrDefault(ListingKind.Rent))
    val browseMode: StateFlow<ListingKind> = _browseMode
    private val _language = MutableStateFlow(prefs.getString("language", "")!!)
    val language: StateFlow<String> = _language

    /**
     * Each setter writes the preference before updating the flow, so a restart reloads the last
     * value that was shown.
     */
    fun setLanguage(code: String) { prefs.edit().putString("language", code).apply(); _language.value = code }
    fun setBrowseMode(kind: ListingKind) { prefs.edit().putString("browseMode", kind.name).apply(); _browseMode.value = kind }
    fun setThemeMode(mode: String) { prefs.edit().putString("themeMode", mode).apply(); _themeMode.value = mode }

    /** The last list loaded under key ("notifications", "chats", "bookings"), or null. */
    inline fun <reified T> cached(key: String): T? = prefs.getString("cache.$key", null)?.let {
        // The TypeToken keeps the reified type, so a List<Booking> is read back as bookings rather
        // than raw maps; JSON that fails to parse gives null instead of throwing.
        runCatching { gson.fromJson<T>(it, object : TypeToken<T>() {}.type) }.getOrNull()
    }

    private inline fun <reified T> stored(key: String): T? = cached(key)
    /**
     * Shares the "cache." prefix with cached, so the session, recent list and draft sit beside the
     * cached lists.
     */
    private fun store(key: String, value: Any?) { prefs.edit().putString("cache.$key", gson.toJson(value)).apply() }

    // --- HTTP ---

    private suspend inline fun <reified T> call(method: String, path: String, body: Any? = null): T =
        gson.fromJson(send(method, path, body?.let { gson.toJson(it).toByteArray() }, "application/json"), object : TypeToken<T>() {}.type)

    /**
     * Runs on the IO dispatcher and returns the body as text. Example: a 204 with an empty body
     * returns "{}", so callers parsing into JsonObject still get an object. Any status of 400 or
     * more throws IOException carrying the reply's "error" field, or "Request failed (404)." when
     * the body has none.
     */
    private suspend fun send(method: String, path: String, bytes: ByteArray?, type: String, name: String = ""): String = withContext(Dispatchers.IO) {
        val conn = URL(baseUrl + path).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.connectTimeout = 15_000
        conn.readTimeout = 30_000
        // The token is read at send time, so calls made right after signIn already carry it.
        if (session.value.token.isNotBlank()) conn.setRequestProperty("Authorization", "Bearer ${session.value.token}")
        // URL-encoded so names with spaces or non-ASCII letters fit in a header value.
        if (name.isNotBlank()) conn.setRequestProperty("X-File-Name", URLEncoder.encode(name, "UTF-8"))
        // Only requests with a body open the output stream; GETs and body-less POSTs send no
        // Content-Type.
        if (bytes != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", type)
            conn.outputStream.use { it.write(bytes) }
        }
        val code = conn.responseCode
        // Error bodies come from errorStream; a null stream becomes an empty string.
        val text = (if (code < 400) conn.inputStream else conn.errorStream)?.use { it.readBytes().decodeToString() }.orEmpty()
        if (code >= 400) {
            val error = runCatching { gson.fromJson(text, JsonObject::class.java).get("error").asString }.getOrNull()
            throw IOException(error ?: "Request failed ($code).")
        }
        text.ifBlank { "{}" }
    }

    /**
     * Reads the whole file into memory, posts it raw to /uploads with the resolver's MIME type and
     * returns the parsed reply, from which callers take url, name or mimeType. Throws when the URI
     * cannot be opened.
     */
    private suspend fun upload(uri: Uri): JsonObject {
        val resolver = context.contentResolver
        val bytes = withContext(Dispatchers.IO) { resolver.openInputStream(uri)?.use { it.readBytes() } } ?: throw IOException("Could not read the file.")
        val type = resolver.getType(uri) ?: "application/octet-stream"
        return gson.fromJson(send("POST", "/uploads", bytes, type, uri.lastPathSegment.orEmpty()), JsonObject::class.java)
    }

    // --- Account ---

    private fun setSession(value: AuthSession) { store("session", value); _session.value = value }

    /**
     * The reply is the whole AuthSession, token and user, which setSession stores and publishes.
     */
    suspend fun signIn(email: String, password: String) = setSession(call("POST", "/auth/signin", mapOf("email" to email, "password" to password)))

    suspend fun signUp(email: String, password: String, displayName: String) =
        setSession(call("POST", "/auth/signup", mapOf("email" to email, "password" to password, "displayName" to displayName)))

    /**
     * Overwrites the stored session with an empty one, so send stops adding the Authorization
     * header.
     */
    fun signOut() = setSession(AuthSession())

    /**
     * Keeps the current token and swaps only the user; refreshMe, savePhone and updateDisplayName
     * each parse the reply as the updated profile.
     */
    private fun setUser(user: UserProfile) = setSession(session.value.copy(user = user))

    suspend fun refreshMe() = setUser(call("GET", "/me"))

    suspend fun savePhone(phone: String) = setUser(call("POST", "/me/phone", mapOf("phone" to phone)))

    suspend fun updateDisplayName(name: String) = setUser(call("POST", "/me/name", mapOf("displayName" to name)))

    suspend fun registerFirebaseTokenIfAvailable() {
        // If getting the messaging instance throws, registration is skipped without an error.
        val token = runCatching { FirebaseMessaging.getInstance().token }.getOrNull() ?: return
        call<JsonObject>("POST", "/me/device-token", mapOf("token" to token))
    }

    suspend fun uploadBusinessDoc(uri: Uri): String = upload(uri).get("url").asString

    /** Returns the API's message about the request. */
    suspend fun submitBusinessVerification(name: String, type: String, docUrl: String): String {
        val reply: JsonObject = call("POST", "/me/business", mapOf("businessName" to name, "businessType" to type, "documentUrl" to docUrl))
        // A failed profile refresh is swallowed so the API's message still reaches the caller.
        runCatching { refreshMe() }
        return reply.get("message").asString
    }

    suspend fun user(id: String): UserProfile = call("GET", "/users/$id")

    // --- Listings ---

    /** Approved listings, newest first: of one mode, or of one owner. */
    suspend fun listings(kind: ListingKind? = null, ownerId: String = ""): List<Listing> =
        call("GET", "/listings?kind=${kind?.name.orEmpty()}&ownerId=$ownerId")

    suspend fun listing(id: String): Listing = call("GET", "/listings/$id")

    fun recentlyViewed(): List<Listing> = stored("recent") ?: emptyList()

    /**
     * Puts the listing first, drops any older copy of it and keeps at most 20. Example: recent [A,
     * B, C] and viewing B gives [B, A, C]; viewing a new listing with 20 stored drops the last
     * one.
     */
    fun recordViewed(listing: Listing) = store("recent", (listOf(listing) + recentlyViewed().filter { it.id != listing.id }).take(20))

    suspend fun uploadPhoto(uri: Uri): String = upload(uri).get("url").asString

    fun draft(): ListingDraft = stored("draft") ?: ListingDraft()

    fun saveDraft(draft: ListingDraft) = store("draft", draft)

    /**
     * Removing the key lets draft() fall back to an empty ListingDraft.
     */
    fun clearDraft() { prefs.edit().remove("cache.draft").apply() }

    /**
     * The draft goes out with price and size still as text; the reply is the created listing.
     */
    suspend fun submitListing(draft: ListingDraft): Listing = call("POST", "/listings", draft)

    // --- Bookings ---

    /** The cooldown between requests in minutes, and how many requests may be pending. */
    suspend fun bookingLimits(): Pair<Int, Int> {
        val limits: JsonObject = call("GET", "/bookings/limits")
        // Throws if either field is missing from the reply.
        return limits.get("cooldownMinutes").asInt to limits.get("maxPending").asInt
    }

    /**
     * Each successful fetch overwrites the cached copy; a failed one throws before store, leaving
     * the previous cache in place.
     */
    suspend fun bookings(): List<Booking> = call<List<Booking>>("GET", "/bookings").also { store("bookings", it) }

    suspend fun requestBooking(listingId: String, startDate: String, endDate: String): Booking =
        call("POST", "/bookings", mapOf("listingId" to listingId, "startDate" to startDate, "endDate" to endDate))

    /**
     * Cancel, review, chat acceptance and read-marking parse the reply only as JsonObject and
     * discard it.
     */
    suspend fun cancelBooking(id: String) { call<JsonObject>("POST", "/bookings/$id/cancel") }

    suspend fun submitListingReview(bookingId: String, rating: Int, comment: String) {
        call<JsonObject>("POST", "/bookings/$bookingId/review", mapOf("rating" to rating, "comment" to comment))
    }

    /**
     * Unlike bookings(), owner-side lists are not cached.
     */
    suspend fun ownerBookings(): List<Booking> = call("GET", "/owner/bookings")

    suspend fun acceptBooking(id: String): Booking = call("POST", "/owner/bookings/$id/accept")

    suspend fun declineBooking(id: String): Booking = call("POST", "/owner/bookings/$id/decline")

    // --- Chats ---

    suspend fun chats(): List<ChatSummary> = call<List<ChatSummary>>("GET", "/chats").also { store("chats", it) }

    /** Opens (or finds) the direct chat with userId and returns its channel id. */
    suspend fun startDm(userId: String): String = call<JsonObject>("POST", "/chats/dm", mapOf("userId" to userId)).get("channelId").asString

    suspend fun acceptChat(channelId: String) { call<JsonObject>("POST", "/chats/$channelId/accept") }

    /** Oldest first; the API marks them read for this user. */
    suspend fun messages(channelId: String): List<ChatMessage> = call("GET", "/chats/$channelId/messages")

    /**
     * ChatMessage doubles as the request body; id, channelId, senderId and createdAtMillis go out
     * at their defaults.
     */
    suspend fun sendMessage(channelId: String, text: String, replyToId: String, attachments: List<ChatAttachment>): ChatMessage =
        call("POST", "/chats/$channelId/messages", ChatMessage(text = text, replyToId = replyToId, attachments = attachments))

    suspend fun uploadChatAttachment(uri: Uri): ChatAttachment {
        val reply = upload(uri)
        // The upload reply must hold url, name and mimeType, or this throws.
        return ChatAttachment(reply.get("url").asString, reply.get("name").asString, reply.get("mimeType").asString)
    }

    // --- Notifications ---

    suspend fun notifications(): List<AppNotification> = call<List<AppNotification>>("GET", "/notifications").also { store("notifications", it) }

    suspend fun markNotificationsRead() { call<JsonObject>("POST", "/notifications/read") }
}
