/*
 * Cancels one booking through the repository and calls loadBookings with the same states only if
 * that call returns normally; a thrown error is caught and its message is shown instead.
 */
package com.welvetec.app.ui.screens

import androidx.compose.runtime.MutableState
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.model.Booking
import kotlinx.coroutines.CoroutineScope

internal suspend fun cancelBookingCoroutine(
    scope: CoroutineScope,
    repository: ApiMarketplaceRepository,
    booking: Booking,
    loading: MutableState<Boolean>,
    message: MutableState<String>,
    cooldownMinutes: MutableState<Int>,
    bookings: MutableState<List<Booking>>
) {
    runCatching { repository.cancelBooking(booking.id) }
        .onSuccess {
            loadBookings(
                scope = scope,
                loading = loading,
                message = message,
                repository = repository,
                cooldownMinutes = cooldownMinutes,
                bookings = bookings
            )
        }
        .onFailure { message.value = it.message ?: "Cancel failed." }
}
