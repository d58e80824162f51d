/*
 * Runs chat in one screen that shows either the chat list or a single thread, depending on whether
 * a chat is selected. ChatsScreen owns all state and hands it as MutableState to top-level
 * helpers. These launch on the screen's scope, toggle a loading flag and write results or an error
 * notice. An outside channel id opens a thread once that chat appears in the list. A thread's
 * draft is cleared on thread change and after a successful send. The user's id is provided to the
 * bubbles so each can tell its side.
 */
package com.welvetec.app.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.model.ChatAttachment
import com.welvetec.app.model.ChatMessage
import com.welvetec.app.model.ChatSummary
import com.welvetec.app.ui.common.AppCard
import com.welvetec.app.ui.screens.ComposableSingletons.ChatsSingletons
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The signed-in user's id, so a bubble can tell its own messages from the other person's.
private val LocalUserId = compositionLocalOf { "" }

@Composable
fun ChatsScreen(repository: ApiMarketplaceRepository, targetChatChannelId: String, onChatTargetOpened: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Starts from the repository's cached chat list under the key "chats", or an empty list, so
    // something shows before the network load finishes.
    val chats = remember { mutableStateOf(repository.cached<List<ChatSummary>>("chats").orEmpty()) }
    val selected = remember { mutableStateOf<ChatSummary?>(null) }
    val messages = remember { mutableStateOf<List<ChatMessage>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val threadLoading = remember { mutableStateOf(false) }
    val uploading = remember { mutableStateOf(false) }
    val notice = remember { mutableStateOf("") }
    val text = remember { mutableStateOf("") }
    val replyTo = remember { mutableStateOf<ChatMessage?>(null) }
    val attachments = remember { mutableStateOf<List<ChatAttachment>>(emptyList()) }
    // Picks any number of files. A cancelled pick returns an empty list and starts no upload.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) scope.launch { uploadAttachments(uploading, notice, uris, repository, attachments) }
    }

    // Loads on entry and again for a new target, whose chat may be newer than the list.
    LaunchedEffect(targetChatChannelId) { loadChats(scope, loading, notice, repository, chats) }
    // Also keyed on the list, so a target missing from the cached list is retried after loadChats
    // writes the fresh one. For example, target "c1" absent at first but present after the load is
    // selected then, and onChatTargetOpened fires. A blank target never matches.
    LaunchedEffect(targetChatChannelId, chats.value) {
        val target = chats.value.find { targetChatChannelId.isNotBlank() && it.channelId == targetChatChannelId } ?: return@LaunchedEffect
        selected.value = target
        onChatTargetOpened()
    }
    // Resets the three parts of a draft together. It is used when the thread changes and after a
    // send succeeds.
    fun clearDraft() {
        text.value = ""
        replyTo.value = null
        attachments.value = emptyList()
    }
    // A new thread starts with an empty draft; its messages load (and turn read) on opening.
    val channelId = selected.value?.channelId
    // Also runs when the selection goes back to null, which empties the draft and the old thread's
    // messages. The load itself runs on the screen's scope, not on this effect's.
    LaunchedEffect(channelId) {
        clearDraft()
        messages.value = emptyList()
        if (channelId != null) loadMessages(scope, threadLoading, notice, repository, messages, channelId)
    }

    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        // One bar stands for list loading, thread loading and uploads.
        if (loading.value || threadLoading.value || uploading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        if (notice.value.isNotBlank()) Text(notice.value, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        val chat = selected.value
        if (chat == null) {
            // The positional arguments mean onClick reloads the list, the button sits at the end,
            // and it is disabled while the list loads.
            IconButton({ loadChats(scope, loading, notice, repository, chats) }, Modifier.align(Alignment.End), !loading.value, content = ChatsSingletons.refreshIcon)
            val list = chats.value
            LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Key and content type come from helpers given the channel-id selector and the
                // same list.
                items(list.size, key = ChatItemKey(ChatSummary::channelId, list), contentType = ChatItemContentType(ChatItemNullKey, list)) {
                    ChatListItem(list, it, scope, repository, selected, loading, notice, chats)
                }
            }
        } else {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Going back clears the selection, which also triggers the channel effect above,
                // and then reloads the chat list.
                TextButton(onClick = {
                    selected.value = null
                    loadChats(scope, loading, notice, repository, chats)
                }, content = ChatsSingletons.backButtonText)
                Text(chat.otherName, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                // Reloads only this thread's messages, using the thread loading flag.
                IconButton(onClick = { loadMessages(scope, threadLoading, notice, repository, messages, chat.channelId) }, content = ChatsSingletons.refreshThreadIcon)
            }
            // Shown only for a chat not yet accepted. The action object receives the screen's
            // state and is invoked at once inside the launched coroutine.
            if (!chat.accepted) {
                Button(onClick = {
                    scope.launch { AcceptChatAction(repository, chat, selected, scope, threadLoading, notice, messages, loading, chats)() }
                }, content = ChatsSingletons.acceptNowButtonText)
            }
            val list = messages.value
            // Rebuilt only when the message list changes. A reply tap stores that message as the
            // quote for the next send.
            val bubble = remember(list) { MessageItemContent(list, list) { replyTo.value = it } }
            // Supplies the current session's user id to every bubble below, read when this part
            // composes.
            CompositionLocalProvider(LocalUserId provides repository.session.value.user.id) {
                LazyColumn(Modifier.weight(1f)) {
                    // The empty-thread notice waits until loading ends, so it does not flash while
                    // messages are still arriving.
                    if (list.isEmpty() && !threadLoading.value) item(content = ChatsSingletons.noMessagesItem)
                    // Each bubble is keyed by its message id.
                    items(list.size, key = { list[it].id }) { bubble(this, it) }
                }
            }
            // The pending quote shows as a single line, with a button that drops the quote without
            // touching the typed text.
            replyTo.value?.let { quoted ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(quoted.text, Modifier.weight(1f), style = MaterialTheme.typography.labelMedium, maxLines = 1)
                    IconButton(onClick = { replyTo.value = null }) { Icon(Icons.Filled.Close, "Clear reply") }
                }
            }
            // Each chip only names a file and does nothing when tapped. Remove takes that entry
            // out of the list by equality.
            attachments.value.forEach { file ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AssistChip(onClick = {}, label = { Text(file.name) }, modifier = Modifier.weight(1f))
                    TextButton(onClick = { attachments.value -= file }, content = ChatsSingletons.removeButtonText)
                }
            }
            // Clear all appears only when at least one attachment is pending.
            if (attachments.value.isNotEmpty()) TextButton(onClick = { attachments.value = emptyList() }, content = ChatsSingletons.clearButtonText)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Nothing can be sent into a chat the user hasn't accepted yet.
                TextButton({ picker.launch("*/*") }, Modifier.semantics { contentDescription = "Attach" }, chat.accepted && !uploading.value, content = ChatsSingletons.attachIcon)
                // Typing is disabled in a chat that is not accepted.
                OutlinedTextField(text.value, { text.value = it }, Modifier.weight(1f), enabled = chat.accepted, placeholder = ChatsSingletons.messagePlaceholder)
                // Sends the text, the quoted message id (or an empty string when there is none)
                // and the attachments, and is disabled during uploads. On failure the draft stays
                // so the user can retry. On success the draft is cleared and the thread reloaded.
                IconButton(onClick = {
                    scope.launch {
                        runCatching { repository.sendMessage(chat.channelId, text.value, replyTo.value?.id.orEmpty(), attachments.value) }
                            .onSuccess {
                                clearDraft()
                                loadMessages(scope, threadLoading, notice, repository, messages, chat.channelId)
                            }
                            .onFailure { notice.value = it.message ?: "Could not send message." }
                    }
                }, enabled = chat.accepted && !uploading.value) { Icon(Icons.AutoMirrored.Filled.Send, "Send") }
            }
        }
    }
}

/**
 * Launches on the given scope and returns at once. A failure keeps the previous list and uses a
 * fallback notice when the exception has no message.
 */
internal fun loadChats(scope: CoroutineScope, loading: MutableState<Boolean>, notice: MutableState<String>, repository: ApiMarketplaceRepository, chats: MutableState<List<ChatSummary>>) {
    scope.launch {
        loading.value = true
        notice.value = ""
        runCatching { repository.chats() }.onSuccess { chats.value = it }.onFailure { notice.value = it.message ?: "Could not load chats." }
        loading.value = false
    }
}

/**
 * Same shape as loadChats, for one channel. Callers pass the thread loading flag. On failure the
 * messages already shown stay as they were.
 */
internal fun loadMessages(scope: CoroutineScope, loading: MutableState<Boolean>, notice: MutableState<String>, repository: ApiMarketplaceRepository, messages: MutableState<List<ChatMessage>>, channelId: String) {
    scope.launch {
        loading.value = true
        notice.value = ""
        runCatching { repository.messages(channelId) }.onSuccess { messages.value = it }.onFailure { notice.value = it.message ?: "Could not load messages." }
        loading.value = false
    }
}

/**
 * Tapping the card or the Open button selects the chat. For a chat not yet accepted, the button
 * calls onOpen instead.
 */
@Composable
internal fun ChatRow(chat: ChatSummary, onSelect: () -> Unit, onOpen: () -> Unit) {
    AppCard(Modifier.clickable(onClick = onSelect)) {
        Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(chat.otherName, style = MaterialTheme.typography.titleMedium)
                Text(chat.lastMessage, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
            }
            // The badge appears only for a positive unread count.
            if (chat.unreadCount > 0) Badge { Text(chat.unreadCount.toString()) }
            // A chat someone else started must be accepted before it is a normal chat.
            if (chat.accepted) TextButton(onClick = onSelect, content = ChatsSingletons.openButtonText) else TextButton(onClick = onOpen, content = ChatsSingletons.acceptButtonText)
        }
    }
}

@Composable
internal fun MessageBubble(message: ChatMessage, messages: List<ChatMessage>, onReply: (ChatMessage) -> Unit) {
    // A message is the user's own when its sender id equals the provided user id. Own messages
    // align to the end and use the primary container color.
    val mine = message.senderId == LocalUserId.current
    val uriHandler = LocalUriHandler.current
    Column(Modifier.fillMaxWidth(), horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = if (mine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
        ) {
            Column(Modifier.padding(12.dp)) {
                // The quote shows only if the reply id is non-blank and that message is in the
                // given list. A reply to a message outside the list shows no quote.
                messages.find { message.replyToId.isNotBlank() && it.id == message.replyToId }?.let {
                    Text(it.text, style = MaterialTheme.typography.labelMedium)
                }
                // Blank text is skipped, so a message with only attachments shows just its chips.
                if (message.text.isNotBlank()) Text(message.text)
                // Each attachment opens its URL through the platform URI handler.
                message.attachments.forEach { file ->
                    AssistChip(onClick = { uriHandler.openUri(file.url) }, label = { Text(file.name) })
                }
            }
        }
        // Every bubble gets its own Reply button, which passes this message back to the screen.
        TextButton(onClick = { onReply(message) }, content = ChatsSingletons.replyButtonText)
    }
}
