/*
 * Sends a star rating and review text for one booking, and holds reviewSubmitting true while the
 * repository call and any follow-up run. On success it closes the form, shows a thanks message and
 * calls loadBookings with the shared states. On a thrown error, only the message changes.
 */
package com.welvetec.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.model.Booking
import com.welvetec.app.ui.Strings
import kotlinx.coroutines.CoroutineScope

internal suspend fun submitReviewCoroutine(
    reviewSubmitting: MutableState<Boolean>,
    repository: ApiMarketplaceRepository,
    booking: Booking,
    reviewStars: MutableIntState,
    reviewText: MutableState<String>,
    strings: Strings,
    reviewing: MutableState<Booking?>,
    message: MutableState<String>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    cooldownMinutes: MutableState<Int>,
    bookings: MutableState<List<Booking>>
) {
    reviewSubmitting.value = true
    runCatching {
        repository.submitListingReview(
            booking.id,
            reviewStars.intValue,
            reviewText.value.trim()
        )
    }.onSuccess {
        reviewing.value = null
        message.value = strings.reviewThanks
        loadBookings(
            scope = scope,
            loading = loading,
            message = message,
            repository = repository,
            cooldownMinutes = cooldownMinutes,
            bookings = bookings
        )
    }.onFailure {
        message.value = it.message ?: "Could not submit review."
    }
    // This is reset after either outcome, because failures are caught above rather than thrown.
    reviewSubmitting.value = false
}
