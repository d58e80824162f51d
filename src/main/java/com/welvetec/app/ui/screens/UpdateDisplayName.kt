/*
 * Saves the trimmed draft as the display name, leaving edit mode on success or showing the error
 * text on failure.
 */
package com.welvetec.app.ui.screens

import androidx.compose.runtime.MutableState
import com.welvetec.app.data.ApiMarketplaceRepository

internal suspend fun updateDisplayName(
    saving: MutableState<Boolean>,
    repository: ApiMarketplaceRepository,
    nameDraft: MutableState<String>,
    editingName: MutableState<Boolean>,
    message: MutableState<String>,
) {
    saving.value = true
    runCatching { repository.updateDisplayName(nameDraft.value.trim()) }
        .onSuccess { editingName.value = false; message.value = "" }
        .onFailure { message.value = it.message ?: "Could not save your name." }
    // runCatching keeps exceptions inside, so this reset runs after either outcome.
    saving.value = false
}
