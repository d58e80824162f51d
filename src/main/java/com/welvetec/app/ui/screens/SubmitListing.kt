/*
 * Sends the current draft to the repository and raises submitting while the call runs. The draft
 * is cleared and onDone runs only after a successful submit. Either way, message receives the
 * outcome text.
 */
package com.welvetec.app.ui.screens

import androidx.compose.runtime.MutableState
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.model.ListingDraft

internal suspend fun submitListing(
    submitting: MutableState<Boolean>,
    repo: ApiMarketplaceRepository,
    draft: MutableState<ListingDraft>,
    onDone: () -> Unit,
    message: MutableState<String>,
) {
    submitting.value = true
    runCatching { repo.submitListing(draft.value) }
        .onSuccess {
            repo.clearDraft()
            message.value = "Submitted for review."
            onDone()
        }
        .onFailure { message.value = it.message ?: "Submit failed." }
    // Also reached after a failed submit, since runCatching turns the exception into a message
    // instead of rethrowing.
    submitting.value = false
}
