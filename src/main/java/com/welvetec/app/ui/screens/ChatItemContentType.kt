/*
 * Turns a list index into the content type computed for the chat at that position.
 */
package com.welvetec.app.ui.screens

import com.welvetec.app.model.ChatSummary

internal class ChatItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<ChatSummary>,
) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? = contentType(items[(index as Number).toInt()])
}
