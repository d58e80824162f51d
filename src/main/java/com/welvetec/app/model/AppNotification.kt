/*
 * Immutable notification record whose fields all default to empty, zero or false, so it can be
 * built with no arguments.
 */
package com.welvetec.app.model

data class AppNotification(
    val id: String = "",
    val type: String = "",
    val listingTitle: String = "",
    val rating: Int = 0,
    val linkType: String = "",
    val linkId: String = "",
    val bookingId: String = "",
    val listingId: String = "",
    val chatChannelId: String = "",
    val read: Boolean = false,
    val createdAtMillis: Long = 0L
)
