/*
 * Binds one booking and its chat dependencies into a no-argument click handler that calls openChat
 * when it is invoked.
 */
package com.welvetec.app.ui.screens

import androidx.compose.runtime.MutableState
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.model.Booking
import kotlinx.coroutines.CoroutineScope

internal class OpenChatClick(
    private val booking: Booking,
    private val onOpenChat: (String) -> Unit,
    private val scope: CoroutineScope,
    private val repository: ApiMarketplaceRepository,
    private val message: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The arguments are positional, so their order must match openChat's parameters.
        openChat(onOpenChat, scope, repository, message, booking)
    }
}
