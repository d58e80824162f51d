/*
 * Sends a business verification request with the trimmed name while bizSubmitting is true, then
 * puts either the repository's returned text or the failure message into bizMessage.
 */
package com.welvetec.app.ui.screens

import androidx.compose.runtime.MutableState
import com.welvetec.app.data.ApiMarketplaceRepository

internal suspend fun submitBusinessVerification(
    bizSubmitting: MutableState<Boolean>,
    bizMessage: MutableState<String>,
    repository: ApiMarketplaceRepository,
    bizName: MutableState<String>,
    bizType: MutableState<String>,
    bizDocUrl: MutableState<String>,
    showBizFlow: MutableState<Boolean>,
) {
    bizSubmitting.value = true; bizMessage.value = ""
    runCatching {
        repository.submitBusinessVerification(bizName.value.trim(), bizType.value, bizDocUrl.value)
    }.onSuccess {
        bizMessage.value = it
        // The flow closes only on success, so a failure leaves it open with its error shown.
        showBizFlow.value = false
    }.onFailure { bizMessage.value = it.message ?: "Could not submit." }
    bizSubmitting.value = false
}
