/*
 * Click callback that makes the captured chat the current one by writing it into the shared
 * selected state.
 */
package com.welvetec.app.ui.screens

import androidx.compose.runtime.MutableState

import com.welvetec.app.model.ChatSummary

internal class SelectChat(
    private val chat: ChatSummary,
    private val selected: MutableState<ChatSummary?>,
) : () -> Unit {
    override fun invoke() {
        selected.value = chat
    }
}
