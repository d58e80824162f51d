package com.welvetec.app.ui.screens

import com.welvetec.app.data.ApiMarketplaceRepository

internal suspend fun updateDisplayName(
    saving: androidx.compose.runtime.MutableState<Boolean>,
    repository: ApiMarketplaceRepository,
    nameDraft: androidx.compose.runtime.MutableState<String>,
    editingName: androidx.compose.runtime.MutableState<Boolean>,
    message: androidx.compose.runtime.MutableState<String>,
) {
    saving.value = true
    // Only leading and trailing spaces are dropped; on failure the draft and edit mode stay, so
    // the user can retry.
    runCatching { repository.updateDisplayName(nameDraft.value.trim()) }
        .onSuccess { editingName.value = false; message.value = "" }
        .onFailure { message.value = it.message ?: "Could not save your name." }
    saving.value = false
}
