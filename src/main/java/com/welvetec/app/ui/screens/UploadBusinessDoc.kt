/*
 * Uploads the picked document and stores the returned URL in bizDocUrl, toggling bizUploading
 * around the call.
 */
package com.welvetec.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.welvetec.app.data.ApiMarketplaceRepository

internal suspend fun uploadBusinessDoc(
    bizUploading: MutableState<Boolean>,
    bizMessage: MutableState<String>,
    repository: ApiMarketplaceRepository,
    uri: Uri,
    bizDocUrl: MutableState<String>,
) {
    // Clearing bizMessage drops any earlier error, so after a success it stays empty. A failed
    // upload leaves bizDocUrl as it was.
    bizUploading.value = true; bizMessage.value = ""
    runCatching { repository.uploadBusinessDoc(uri) }
        .onSuccess { bizDocUrl.value = it }
        .onFailure { bizMessage.value = it.message ?: "Upload failed." }
    bizUploading.value = false
}
