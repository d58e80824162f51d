/*
 * Shows the signed-in user's notifications and routes each tap to the matching screen. The list
 * state starts from the repository's cached copy, is replaced once by a network fetch, and is then
 * marked read on the server and locally. Taps are routed by linkType: the code uses the specific
 * id field when it is set and otherwise falls back to linkId. NotificationRow only renders a row;
 * it picks the title, subtitle, icon and emphasis from the notification's type and read flag.
 */
package com.welvetec.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.model.AppNotification
import com.welvetec.app.ui.LocalStrings
import com.welvetec.app.ui.common.timeAgo

/**
 * All navigation is handed to the caller through the callbacks, and the routing choice is made per
 * tap from the notification's linkType and type fields.
 */
@Composable
fun NotificationsScreen(
    repository: ApiMarketplaceRepository,
    onBack: () -> Unit,
    onOpenListing: (String) -> Unit,
    onOpenBookings: (String) -> Unit,
    onOpenOwnerBookings: (String) -> Unit,
    onOpenChat: (String) -> Unit,
    onOpenProfile: () -> Unit,
) {
    val strings = LocalStrings.current
    val scope = rememberCoroutineScope()
    // Seeding from the cache lets the list render immediately; when the cache returns null the
    // empty-state message shows until the fetch below succeeds.
    var notifications by remember {
        mutableStateOf<List<AppNotification>>(repository.cached("notifications") ?: emptyList())
    }

    // Keyed on Unit, so this runs once each time the screen enters composition. runCatching
    // swallows failures, so a failed fetch leaves the cached list in place.
    LaunchedEffect(Unit) {
        runCatching { repository.notifications() }.onSuccess { notifications = it }
        // Runs after the fetch so the server read-state changes only once the fresh list has
        // loaded; its result is ignored.
        runCatching { repository.markNotificationsRead() }
        // Runs whether or not the server call succeeded, so the unread highlight is shown only in
        // the short gap between the fetch and this line.
        notifications = notifications.map { it.copy(read = true) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(strings.notifications, style = MaterialTheme.typography.titleMedium) },
                navigationIcon = { IconButton({ onBack() }, content = NotificationsSingletons.backIcon) },
            )
        },
    ) { inner ->
        if (notifications.isEmpty()) {
            Box(
                Modifier
                    .fillMaxSize()
                    .padding(inner)
                    .padding(32.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    strings.noNotifications,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            LazyColumn(
                Modifier
                    .fillMaxSize()
                    .padding(inner),
                contentPadding = PaddingValues(vertical = 8.dp),
            ) {
                // Keys are notification ids, which must be unique in the list because LazyColumn
                // rejects duplicate keys; they also keep row state stable when the list is
                // replaced.
                items(notifications, key = { it.id }) { notification ->
                    NotificationRow(
                        notification = notification,
                        onClick = {
                            when (notification.linkType) {
                                "listing" -> (notification.listingId.ifBlank { notification.linkId })
                                    .takeIf { it.isNotBlank() }
                                    ?.let { onOpenListing(it) }
                                "booking" -> {
                                    // Example: a booking_requested notification with a blank
                                    // bookingId and linkId "b7" opens the owner bookings view with
                                    // "b7"; a booking_accepted notification would open the user's
                                    // own bookings instead.
                                    val id = notification.bookingId.ifBlank { notification.linkId }
                                    if (notification.type == "booking_requested" ||
                                        notification.type == "booking_cancelled"
                                    ) {
                                        onOpenOwnerBookings(id)
                                    } else {
                                        onOpenBookings(id)
                                    }
                                }
                                "owner_booking" ->
                                    onOpenOwnerBookings(notification.bookingId.ifBlank { notification.linkId })
                                "chat" ->
                                    (notification.chatChannelId.ifBlank { notification.linkId })
                                        .takeIf { it.isNotBlank() }
                                        ?.let { onOpenChat(it) }
                                "business" -> onOpenProfile()
                            }
                        },
                    )
                }
            }
        }
    }
}

/**
 * Renders one tappable notification row with an icon badge, a title, an optional subtitle and a
 * relative timestamp.
 */
@Composable
private fun NotificationRow(
    notification: AppNotification,
    onClick: () -> Unit,
) {
    val strings = LocalStrings.current
    // Any type not listed here falls back to the generic notifications heading.
    val title = when (notification.type) {
        "business_approved" -> strings.notifBusinessApproved
        "business_rejected" -> strings.notifBusinessRejected
        "listing_approved" -> strings.notifListingApproved
        "listing_rejected" -> strings.notifListingRejected
        "booking_requested" -> strings.notifBookingRequested
        "booking_accepted" -> strings.notifBookingAccepted
        "booking_rejected" -> strings.notifBookingRejected
        "booking_cancelled" -> strings.notifBookingCancelled
        "review_received" -> strings.notifReview
        "chat_message" -> "New chat message"
        else -> strings.notifications
    }
    // Only reviews get a decorated subtitle; every other type shows just the listing title, which
    // may be blank.
    val subtitle = when (notification.type) {
        "review_received" -> buildString {
            // A rating of 0 or less omits the star prefix. For example, rating 4 with title "Loft"
            // gives "★ 4 · Loft", and rating 0 gives just "Loft".
            if (notification.rating > 0) append("★ ").append(notification.rating).append(" · ")
            append(notification.listingTitle)
        }
        else -> notification.listingTitle
    }

    Row(
        Modifier
            .fillMaxWidth()
            .background(
                if (!notification.read) {
                    // Unread rows get a faint primaryContainer tint at 35% alpha, so they stand
                    // out without hiding the text.
                    MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.35f)
                } else {
                    Color.Transparent
                },
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Surface(
            shape = CircleShape,
            color = MaterialTheme.colorScheme.primaryContainer,
        ) {
            Box(Modifier.size(40.dp), contentAlignment = Alignment.Center) {
                Icon(
                    when {
                        // This check runs first, so booking_rejected gets the calendar icon rather
                        // than the Close icon used for the other rejections.
                        notification.type.startsWith("booking") -> Icons.Filled.DateRange
                        notification.type == "review_received" -> Icons.Filled.Star
                        notification.type == "listing_rejected" ||
                            notification.type == "business_rejected" -> Icons.Filled.Close
                        else -> Icons.Filled.CheckCircle
                    },
                    null,
                    Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onPrimaryContainer,
                )
            }
        }
        // weight(1f) gives the text column all the width left after the 40dp badge and the 12dp
        // gap.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                title,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = if (notification.read) FontWeight.Normal else FontWeight.SemiBold,
            )
            // A blank subtitle is left out entirely, so rows without a listing title show no empty
            // line.
            if (subtitle.isNotBlank()) {
                Text(
                    subtitle,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                )
            }
            // Shows createdAtMillis as relative-time text on every row, read or unread.
            Text(
                timeAgo(notification.createdAtMillis),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
