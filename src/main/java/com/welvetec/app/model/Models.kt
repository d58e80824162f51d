/*
 * Plain data types that Gson reads from and writes to the API and the local cache. Every
 * constructor parameter has a default, so Kotlin also gives each class a no-argument constructor
 * and fields absent from a reply keep their defaults.
 */
package com.welvetec.app.model

/** Booking states as the API sends them. */
object BookingStatus {
    /**
     * The Kotlin names differ from the wire values (Requested is "pending", Accepted is
     * "approved"), so statuses are compared against these constants, not the names.
     */
    const val Requested = "pending"
    const val Accepted = "approved"
    const val Rejected = "rejected"
    const val Cancelled = "cancelled"
    const val Completed = "completed"
}

/**
 * These names are what the repository saves as browse mode and sends as the kind query parameter.
 */
enum class ListingKind { Rent, Sale }

data class UserProfile(
    val id: String = "",
    val email: String = "",
    val displayName: String = "",
    val phone: String = "",
    val suspended: Boolean = false,
    val businessName: String = "",
    val businessType: String = "",
    val businessVerified: Boolean = false,
)

data class Listing(
    val id: String = "",
    val ownerId: String = "",
    val ownerName: String = "",
    val businessName: String = "",
    val businessVerified: Boolean = false,
    val kind: ListingKind = ListingKind.Rent,
    val title: String = "",
    val category: String = "",
    val price: Long = 0L,
    val meters: Int = 0,
    val address: String = "",
    val lat: Double = 0.0,
    val lon: Double = 0.0,
    val description: String = "",
    val photoUrls: List<String> = emptyList(),
    val videoUrl: String = "",
    val approved: Boolean = false,
    val rating: Double = 0.0,
    val reviewCount: Int = 0,
    val createdAtMillis: Long = 0L,
)

/** The create form as typed; price and size stay text until submit. */
data class ListingDraft(
    val kind: ListingKind = ListingKind.Rent,
    val title: String = "",
    val category: String = "",
    val price: String = "",
    val meters: String = "",
    val address: String = "",
    val lat: Double = 0.0,
    val lon: Double = 0.0,
    val description: String = "",
    val photoUrls: List<String> = emptyList(),
    val videoUrl: String = "",
)

/**
 * status defaults to pending when a reply omits it.
 */
data class Booking(
    val id: String = "",
    val listingId: String = "",
    val listingTitle: String = "",
    val ownerId: String = "",
    val clientId: String = "",
    val clientName: String = "",
    val chatChannelId: String = "",
    val status: String = BookingStatus.Requested,
    val startDate: String = "",
    val endDate: String = "",
    val meters: Int = 0,
    val monthlyRent: Long = 0L,
    val reviewed: Boolean = false,
    val createdAtMillis: Long = 0L,
) {
    // A client may cancel only while pending; review is offered only for approved bookings not yet
    // reviewed. Any other status, completed included, gives false for both.
    val canClientCancel: Boolean get() = status == BookingStatus.Requested
    val canReview: Boolean get() = status == BookingStatus.Accepted && !reviewed
}

data class ChatAttachment(val url: String = "", val name: String = "", val mimeType: String = "")

/**
 * Also the body of sendMessage, where only text, replyToId and attachments are set.
 */
data class ChatMessage(
    val id: String = "",
    val channelId: String = "",
    val senderId: String = "",
    val text: String = "",
    val replyToId: String = "",
    val attachments: List<ChatAttachment> = emptyList(),
    val createdAtMillis: Long = 0L,
)

/** One chat as the signed-in user sees it: unread and accepted are that user's own. */
data class ChatSummary(
    val channelId: String = "",
    val otherUserId: String = "",
    val otherName: String = "",
    val lastMessage: String = "",
    val unreadCount: Int = 0,
    val accepted: Boolean = true,
    val updatedAtMillis: Long = 0L,
)
