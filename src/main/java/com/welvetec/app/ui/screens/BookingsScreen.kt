/*
 * Shows the user's booking requests, first from the repository cache and then refreshed through
 * loadBookings. It also shows a countdown until another booking may be made, lets the user cancel
 * requested bookings, opens chats, and lets the user rate accepted stays in a dialog. All screen
 * state lives in remembered MutableState holders. The top-level helpers receive these holders,
 * launch work in the screen's coroutine scope and write results back, which triggers
 * recomposition. Errors from loading, cancelling, chat and reviews all go into the single message
 * state, and each load clears it first.
 */
package com.welvetec.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.model.Booking
import com.welvetec.app.model.BookingStatus
import com.welvetec.app.ui.LocalStrings
import com.welvetec.app.ui.common.AppCard
import com.welvetec.app.ui.common.EmptyState
import com.welvetec.app.ui.common.SectionTitle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun BookingsScreen(repository: ApiMarketplaceRepository, focusBookingId: String = "", onOpenChat: (String) -> Unit = {}) {
    val strings = LocalStrings.current
    val scope = rememberCoroutineScope()
    // Seeding from the cache lets the list render at once while the network load runs; orEmpty
    // gives an empty list when nothing is cached.
    val bookings = remember { mutableStateOf(repository.cached<List<Booking>>("bookings").orEmpty()) }
    val loading = remember { mutableStateOf(true) }
    val message = remember { mutableStateOf("") }
    // Defaults to 60 minutes until loadBookings replaces it with the value from bookingLimits.
    val cooldownMinutes = remember { mutableStateOf(60) }
    val nowMillis = remember { mutableStateOf(System.currentTimeMillis()) }
    val selectedBooking = remember { mutableStateOf<Booking?>(null) }
    // Holds 1 to 5; it is reset to 5 each time the review dialog is opened for a booking.
    val rating = remember { mutableIntStateOf(5) }
    val reviewText = remember { mutableStateOf("") }
    val reviewSaving = remember { mutableStateOf(false) }

    // Local wrappers bind the screen's states so the click handlers and the retry action need no
    // arguments.
    fun load() = loadBookings(scope, loading, message, repository, cooldownMinutes, bookings)

    fun openChat(booking: Booking) = openChat(onOpenChat, scope, repository, message, booking)

    // Keyed on Unit, so the initial load runs once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { load() }
    // Ticks every second so the cooldown countdown stays current.
    LaunchedEffect(bookings.value) {
        // The loop ends only when the effect is cancelled, either because the screen leaves
        // composition or because bookings.value changes and the effect restarts.
        while (true) {
            nowMillis.value = System.currentTimeMillis()
            delay(1_000)
        }
    }
    // With no bookings this is 0L, which hides the countdown card in the check below.
    val latestCreatedAt = bookings.value.maxOfOrNull { it.createdAtMillis } ?: 0L
    // Example: the newest booking was created at T, the cooldown is 60 minutes and now is T +
    // 45m30s, so 3,600,000 - 2,730,000 = 870,000 ms remain and the card shows 14:30. Once the
    // deadline passes, the value is clamped to 0.
    val remainingMillis = (latestCreatedAt + cooldownMinutes.value * 60_000L - nowMillis.value).coerceAtLeast(0L)
    // Sorting by the Boolean "is not the focused id" puts false first, so the focused booking
    // moves to the top. sortedWith is stable, so the other bookings keep their order.
    val orderedBookings = if (focusBookingId.isBlank()) bookings.value else bookings.value.sortedWith(compareBy { it.id != focusBookingId })
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                SectionTitle(strings.yourRequests)
                Spacer(modifier = Modifier.weight(1f))
                // Disabled while a load is running so the button cannot start a second overlapping
                // load.
                IconButton(onClick = { load() }, enabled = !loading.value, content = bookingsRefreshIcon)
            }
            // The spinner only shows when nothing is on screen yet; a refresh over cached bookings
            // shows no spinner.
            AnimatedVisibility(loading.value && bookings.value.isEmpty()) { CircularProgressIndicator() }
        }
        if (latestCreatedAt > 0L && remainingMillis > 0L) {
            item {
                // Minutes are not wrapped into hours, so a 120-minute remainder is shown as
                // 120:00.
                val minutes = (remainingMillis / 60_000L).toInt()
                val seconds = ((remainingMillis % 60_000L) / 1_000L).toInt()
                AppCard {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Icon(Icons.Filled.DateRange, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                        Text(String.format(strings.nextBookingIn, "%02d:%02d".format(minutes, seconds)), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
        // A failed load with nothing to show gets a retry card. When bookings are present, the
        // same message is shown as small text below the list instead.
        if (message.value.isNotBlank() && bookings.value.isEmpty()) {
            item {
                EmptyState(
                    icon = Icons.Filled.DateRange,
                    title = "Could not load bookings",
                    body = message.value,
                    action = "Retry",
                ) {
                    load()
                }
            }
        }
        // This empty state requires the load to have finished without error, so it never appears
        // during the first fetch or alongside the error card.
        if (!loading.value && message.value.isBlank() && bookings.value.isEmpty()) {
            item {
                EmptyState(
                    icon = Icons.Filled.DateRange,
                    title = strings.noBookings,
                    body = strings.noBookingsBody,
                )
            }
        }
        // Booking ids are used as lazy-list keys and must be unique within the list, or LazyColumn
        // throws.
        items(orderedBookings, key = Booking::id) { booking ->
            AppCard(
                modifier = Modifier.clickable {
                    // Only accepted, not yet reviewed bookings open the rating dialog. The form is
                    // reset so that input from a previously opened booking does not carry over.
                    if (booking.status == BookingStatus.Accepted && !booking.reviewed) {
                        selectedBooking.value = booking
                        rating.intValue = 5
                        reviewText.value = ""
                    }
                },
            ) {
                Row(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.Top) {
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(booking.listingTitle, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                        Text("${booking.startDate} - ${booking.endDate}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        Text("${booking.meters} m2 · ${booking.monthlyRent.money()}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        StatusPill(booking.status)
                        if (booking.reviewed) Text(strings.ownerReviewedMarker, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
                    }
                    Spacer(modifier = Modifier.size(8.dp))
                    TextButton(onClick = { openChat(booking) }) { Text("Chat") }
                    // Cancelling is offered only while a booking is still Requested. On success
                    // the whole list is reloaded rather than edited locally.
                    if (booking.status == BookingStatus.Requested) {
                        IconButton(onClick = {
                            scope.launch {
                                runCatching { repository.cancelBooking(booking.id) }
                                    .onSuccess { load() }
                                    .onFailure { message.value = it.message ?: "Could not cancel booking." }
                            }
                        }) {
                            Icon(Icons.Filled.Close, contentDescription = "Cancel", tint = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                }
            }
        }
        if (message.value.isNotBlank() && bookings.value.isNotEmpty()) {
            item { Text(message.value, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
        }
    }
    // The dialog exists exactly while selectedBooking is non-null; clearing that state from any
    // path closes it.
    selectedBooking.value?.let { booking ->
        AlertDialog(
            onDismissRequest = { if (!reviewSaving.value) selectedBooking.value = null },
            icon = { Icon(Icons.Filled.Star, contentDescription = null) },
            title = { Text(strings.rateStay) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(booking.listingTitle, style = MaterialTheme.typography.bodyMedium)
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                        (1..5).forEach { value ->
                            IconButton(onClick = { rating.intValue = value }, modifier = Modifier.size(40.dp)) {
                                Icon(
                                    Icons.Filled.Star,
                                    contentDescription = value.toString(),
                                    modifier = Modifier.size(32.dp),
                                    tint = if (value <= rating.intValue) Color(0xFFF5A623) else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f),
                                )
                            }
                        }
                    }
                    OutlinedTextField(
                        value = reviewText.value,
                        onValueChange = { reviewText.value = it.take(600) },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text(strings.reviewHint) },
                        minLines = 2,
                    )
                    // Because message is shared, an earlier load or cancel error can also appear
                    // here, not only review errors.
                    if (message.value.isNotBlank()) Text(message.value, color = MaterialTheme.colorScheme.error)
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        scope.launch {
                            // This flag disables both buttons and dismissal for the duration of
                            // the request.
                            reviewSaving.value = true
                            runCatching {
                                repository.submitListingReview(
                                    bookingId = booking.id,
                                    rating = rating.intValue,
                                    comment = reviewText.value,
                                )
                            }.onSuccess {
                                // On success the dialog closes and the reload fetches the booking
                                // again, so its reviewed marker updates and it no longer opens the
                                // dialog.
                                selectedBooking.value = null
                                load()
                            }.onFailure {
                                // On failure the dialog stays open with the rating and text
                                // intact, so the user can retry.
                                message.value = it.message ?: strings.couldNotSaveReview
                            }
                            // runCatching absorbs the failure, so this line is reached on both
                            // outcomes and the buttons are re-enabled.
                            reviewSaving.value = false
                        }
                    },
                    enabled = !reviewSaving.value,
                ) { Text(strings.leaveReview) }
            },
            dismissButton = { TextButton(onClick = { selectedBooking.value = null }, enabled = !reviewSaving.value) { Text(strings.cancel) } },
        )
    }
}

/**
 * Fetches the booking limits and then the bookings, one after the other in one coroutine, while
 * holding loading true for both requests. A failed request leaves the previous cooldown or list in
 * place.
 */
internal fun loadBookings(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    message: MutableState<String>,
    repository: ApiMarketplaceRepository,
    cooldownMinutes: MutableState<Int>,
    bookings: MutableState<List<Booking>>,
) {
    scope.launch {
        loading.value = true
        // Clearing first means a stale error disappears as soon as a retry starts.
        message.value = ""
        // Only the first component of the limits result is used, as the cooldown in minutes.
        // Failure here is ignored, so it does not block loading the bookings.
        runCatching { repository.bookingLimits() }.onSuccess { cooldownMinutes.value = it.first }
        runCatching { repository.bookings() }.onSuccess { bookings.value = it }.onFailure {
            // The exception's own message is preferred; the fixed text is used only when it has
            // none.
            message.value = it.message ?: "Could not load bookings."
        }
        loading.value = false
    }
}

/**
 * Opens a chat for a booking. A stored channel id is used directly with no network call. Otherwise
 * a direct message with the owner is started, and the id returned by startDm is passed to
 * onOpenChat. Failures are written to the shared message.
 */
internal fun openChat(
    onOpenChat: (String) -> Unit,
    scope: CoroutineScope,
    repository: ApiMarketplaceRepository,
    message: MutableState<String>,
    booking: Booking,
) {
    if (booking.chatChannelId.isNotBlank()) onOpenChat(booking.chatChannelId) else scope.launch {
        runCatching { repository.startDm(booking.ownerId) }.onSuccess(onOpenChat).onFailure { message.value = it.message ?: "Could not open chat." }
    }
}
