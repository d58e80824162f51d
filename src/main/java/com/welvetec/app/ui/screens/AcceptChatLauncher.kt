/*
 * Callback form of chat acceptance that fits a plain () -> Unit slot. Each call launches a
 * coroutine in scope that accepts the chat and reloads the chat list.
 */
package com.welvetec.app.ui.screens

import androidx.compose.runtime.MutableState

import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.model.ChatSummary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AcceptChatLauncher(
    private val scope: CoroutineScope,
    private val repository: ApiMarketplaceRepository,
    private val chat: ChatSummary,
    private val loading: MutableState<Boolean>,
    private val notice: MutableState<String>,
    private val chats: MutableState<List<ChatSummary>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Unlike AcceptChatAction, success leaves the selected chat and its messages
            // untouched. Failure writes the error text, or a fallback, into notice.
            runCatching { repository.acceptChat(chat.channelId) }
                .onSuccess {
                    loadChats(scope, loading, notice, repository, chats)
                }
                .onFailure { error ->
                    notice.value = error.message ?: "Could not accept chat."
                }
        }
    }
}
