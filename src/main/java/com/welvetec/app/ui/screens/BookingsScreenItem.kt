/*
 * Renders one row of a lazy bookings list as an animated BookingCard. Each action handler is built
 * and passed only when the booking allows that action, and null is passed otherwise. Handlers are
 * remembered against their keys, so a recomposition with the same keys reuses the same instance.
 * All rows share the screen's mutable state holders, which the handlers receive to report loading,
 * messages, cooldown, the updated list and review input.
 */
package com.welvetec.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.model.Booking
import com.welvetec.app.model.BookingStatus
import com.welvetec.app.ui.common.BookingCard
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the row data together with the state holders that every row's handlers write into.
 */
internal class BookingsScreenItem(
    private val items: List<Booking>,
    private val scope: CoroutineScope,
    private val repository: ApiMarketplaceRepository,
    private val onOpenChat: (String) -> Unit,
    private val loading: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val cooldownMinutes: MutableState<Int>,
    private val bookings: MutableState<List<Booking>>,
    private val reviewing: MutableState<Booking?>,
    private val reviewStars: MutableIntState,
    private val reviewText: MutableState<String>,
) {
    @Composable
    fun Item(scope: LazyItemScope, index: Int) {
        // Index must be within items; an out-of-range index throws.
        val booking = items[index]
        // animateItem is an extension on LazyItemScope, so it is called inside with(scope).
        Box(modifier = with(scope) { Modifier.animateItem() }) {
            BookingCard(
                booking,
                onCancel = if (booking.canClientCancel) remember(this@BookingsScreenItem.scope, repository, booking) {
                    CancelBookingClick(
                        scope = this@BookingsScreenItem.scope,
                        repository = repository,
                        booking = booking,
                        loading = loading,
                        message = message,
                        cooldownMinutes = cooldownMinutes,
                        bookings = bookings,
                    )
                } else null,
                onChat = if (booking.status == BookingStatus.Accepted) remember(onOpenChat, this@BookingsScreenItem.scope, repository, booking) {
                    OpenChatClick(
                        booking = booking,
                        onOpenChat = onOpenChat,
                        scope = this@BookingsScreenItem.scope,
                        repository = repository,
                        message = message,
                    )
                } else null,
                onReview = if (booking.canReview) remember(booking) {
                    ReviewClick(
                        booking = booking,
                        reviewing = reviewing,
                        reviewStars = reviewStars,
                        reviewText = reviewText,
                    )
                } else null,
            )
        }
    }
}
