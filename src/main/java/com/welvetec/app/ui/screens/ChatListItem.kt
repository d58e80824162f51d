/*
 * Renders the chat at one index as a row, giving it a select callback and an accept launcher that
 * write into screen-level state.
 */
package com.welvetec.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.model.ChatSummary
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.ChatListItem(
    items: List<ChatSummary>,
    index: Int,
    scope: CoroutineScope,
    repository: ApiMarketplaceRepository,
    selected: MutableState<ChatSummary?>,
    loading: MutableState<Boolean>,
    notice: MutableState<String>,
    chats: MutableState<List<ChatSummary>>,
) {
    val chat = items[index]
    // Keyed on chat, so the callback is rebuilt only when this row's chat changes.
    val onSelect = remember(chat) { SelectChat(chat, selected) }
    // The state holders are not keys; only a new scope, repository or chat rebuilds the launcher.
    val onOpen = remember(scope, repository, chat) {
        AcceptChatLauncher(scope, repository, chat, loading, notice, chats)
    }
    ChatRow(chat, onSelect, onOpen)
}
