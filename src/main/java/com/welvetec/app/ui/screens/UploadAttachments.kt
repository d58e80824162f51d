/*
 * Uploads picked files through the repository, raising the uploading flag meanwhile and putting
 * any error text into notice.
 */
package com.welvetec.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.model.ChatAttachment

internal suspend fun uploadAttachments(
    uploading: MutableState<Boolean>,
    notice: MutableState<String>,
    uris: List<Uri>,
    repository: ApiMarketplaceRepository,
    attachments: MutableState<List<ChatAttachment>>,
) {
    uploading.value = true
    notice.value = ""
    runCatching {
        // Only the first five URIs upload; seven picked gives five calls.
        val uploaded = uris.take(5).map { uri -> repository.uploadChatAttachment(uri) }
        // Existing attachments stay first and the total caps at ten: eight held plus five new
        // keeps ten.
        attachments.value = (attachments.value + uploaded).take(10)
    }.onFailure { error ->
        notice.value = error.message ?: "Attachment upload failed."
    }
    // Reached on success or failure, since runCatching holds the error.
    uploading.value = false
}
