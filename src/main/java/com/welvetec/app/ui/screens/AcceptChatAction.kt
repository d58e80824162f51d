/*
 * Accepts a chat through the repository and reports the outcome. If it succeeds, the selected
 * summary is marked accepted and both the thread and the chat list are reloaded with the shared
 * states. If it fails, only notice changes, showing the error text or a fallback.
 */
package com.welvetec.app.ui.screens

import androidx.compose.runtime.MutableState

import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.model.ChatMessage
import com.welvetec.app.model.ChatSummary

import kotlinx.coroutines.CoroutineScope

internal class AcceptChatAction(
    private val repository: ApiMarketplaceRepository,
    private val summary: ChatSummary,
    private val selected: MutableState<ChatSummary?>,
    private val scope: CoroutineScope,
    private val threadLoading: MutableState<Boolean>,
    private val notice: MutableState<String>,
    private val messages: MutableState<List<ChatMessage>>,
    private val loading: MutableState<Boolean>,
    private val chats: MutableState<List<ChatSummary>>,
) {
    suspend operator fun invoke() {
        runCatching {
            repository.acceptChat(summary.channelId)
        }.onSuccess {
            // The copy with accepted set is written before the reloads start, so the selected
            // state already shows the chat as accepted.
            selected.value = summary.copy(accepted = true)
            loadMessages(scope, threadLoading, notice, repository, messages, summary.channelId)
            loadChats(scope, loading, notice, repository, chats)
        }.onFailure { error ->
            notice.value = error.message ?: "Could not accept chat."
        }
    }
}
