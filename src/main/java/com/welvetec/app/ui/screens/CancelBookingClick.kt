/*
 * Wraps a booking cancellation as a no-argument click handler: each invocation launches a
 * coroutine in the given scope that runs cancelBookingCoroutine with the captured repository,
 * booking and screen states.
 */
package com.welvetec.app.ui.screens

import androidx.compose.runtime.MutableState
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.model.Booking
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CancelBookingClick(
    private val scope: CoroutineScope,
    private val repository: ApiMarketplaceRepository,
    private val booking: Booking,
    private val loading: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val cooldownMinutes: MutableState<Int>,
    private val bookings: MutableState<List<Booking>>
) : () -> Unit {
    override fun invoke() {
        // Launching lets the click return at once, and the suspend work runs in scope, so it stops
        // if that scope is cancelled.
        scope.launch {
            cancelBookingCoroutine(
                scope = scope,
                repository = repository,
                booking = booking,
                loading = loading,
                message = message,
                cooldownMinutes = cooldownMinutes,
                bookings = bookings
            )
        }
    }
}
