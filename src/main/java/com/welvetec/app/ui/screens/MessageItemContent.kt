/*
 * Renders one lazy-list row as a MessageBubble, taking the row's message from items and passing
 * along the full messages list and onReply.
 */
package com.welvetec.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.welvetec.app.model.ChatMessage

internal class MessageItemContent(
    private val items: List<ChatMessage>,
    private val messages: List<ChatMessage>,
    private val onReply: (ChatMessage) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        MessageBubble(
            message = items[index],
            messages = messages,
            onReply = onReply,
        )
    }
}
