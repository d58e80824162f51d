/*
 * A click handler that opens the review form for one booking by writing it into shared review
 * state.
 */
package com.welvetec.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.welvetec.app.model.Booking

internal class ReviewClick(
    private val booking: Booking,
    private val reviewing: MutableState<Booking?>,
    private val reviewStars: MutableIntState,
    private val reviewText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Start a fresh review for the card's booking.
        reviewing.value = booking
        // Each new review starts at five stars, which drops any earlier draft.
        reviewStars.intValue = 5
        reviewText.value = ""
    }
}
