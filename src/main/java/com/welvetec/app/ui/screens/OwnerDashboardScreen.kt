/*
 * Lists booking requests made on the user's listings, lets the owner accept or decline pending
 * ones and open a chat with each client, and links to listing creation. load() fetches the owner's
 * bookings on the screen's coroutine scope, once when the screen enters composition and again
 * after each successful answer. answer() runs an accept or decline call and writes any failure
 * into the shared message. Each recomposition sorts the list so the booking named by
 * focusOwnerBookingId comes first and the rest run newest first.
 */
package com.welvetec.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.model.Booking
import com.welvetec.app.model.BookingStatus
import com.welvetec.app.ui.common.AppCard
import com.welvetec.app.ui.common.EmptyState
import com.welvetec.app.ui.common.SectionTitle
import com.welvetec.app.ui.common.ButtonTexts
import kotlinx.coroutines.launch

/** Requests on the user's own listings, with Accept/Decline for pending ones. */
@Composable
fun OwnerDashboardScreen(
    repository: ApiMarketplaceRepository,
    onCreateListing: () -> Unit,
    focusOwnerBookingId: String,
    onOpenChat: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Null until a load succeeds, so the empty notice stays hidden before then; a failed load
    // leaves it null.
    val bookings = remember { mutableStateOf<List<Booking>?>(null) }
    // One message line shared by load, answer and chat failures.
    val message = remember { mutableStateOf("") }

    // A successful load replaces the list but leaves message as it is.
    fun load() = scope.launch {
        runCatching { repository.ownerBookings() }
            .onSuccess { bookings.value = it }
            .onFailure { message.value = it.message ?: "Could not load requests." }
    }

    // Takes the repository call as a suspend lambda so accept and decline share the same error
    // handling; success launches a fresh load instead of editing the list in place.
    fun answer(call: suspend () -> Unit) = scope.launch {
        message.value = ""
        runCatching { call() }.onSuccess { load() }.onFailure { message.value = it.message ?: "Could not answer the request." }
    }
    // Keyed on Unit, so it loads once each time the screen enters composition.
    LaunchedEffect(Unit) { load() }
    // Newest first; both sorts are stable, so the focused request moves to the top and the rest
    // keep their order.
    val ordered = bookings.value.orEmpty().sortedByDescending { it.createdAtMillis }.sortedBy { it.id != focusOwnerBookingId }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                SectionTitle("Requests")
                Spacer(Modifier.weight(1f))
                Button(onClick = onCreateListing) { Text("Create listing") }
            }
        }
        // Errors sit above the list and do not hide it.
        if (message.value.isNotBlank()) item { Text(message.value, color = MaterialTheme.colorScheme.error) }
        // Checks the loaded list, so nothing shows while it is still null.
        if (bookings.value?.isEmpty() == true) {
            item { EmptyState(Icons.Filled.DateRange, "No requests yet", "Booking requests for your listings show here.") }
        }
        // Keyed by booking id so cards keep their identity when a reload reorders the list.
        items(ordered, key = Booking::id) { booking ->
            AppCard {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(booking.listingTitle, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    Text(booking.clientName, style = MaterialTheme.typography.bodyMedium)
                    Text("${booking.startDate} - ${booking.endDate}", style = MaterialTheme.typography.bodySmall)
                    StatusPill(booking.status)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Accept and Decline appear only on bookings still in the Requested state.
                        if (booking.status == BookingStatus.Requested) {
                            Button(onClick = { answer { repository.acceptBooking(booking.id) } }, content = ButtonTexts.acceptButtonText)
                            OutlinedButton(onClick = { answer { repository.declineBooking(booking.id) } }, content = ButtonTexts.declineButtonText)
                        }
                        // The other party here is the client, so a direct chat starts with them.
                        TextButton(
                            onClick = { openChat(onOpenChat, scope, repository, message, booking.copy(ownerId = booking.clientId)) },
                            content = ButtonTexts.openChatButtonText,
                        )
                    }
                }
            }
        }
    }
}
