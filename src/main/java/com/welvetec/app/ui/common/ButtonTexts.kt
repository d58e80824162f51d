/*
 * Supplies fixed English button labels as composable lambdas, each rendering one Text.
 */
package com.welvetec.app.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver matches the content slot of Material 3 buttons, so these lambdas can be
 * passed in directly.
 */
object ButtonTexts {
    val acceptButtonText: @Composable RowScope.() -> Unit = { Text("Accept") }

    val cancelRequestButtonText: @Composable RowScope.() -> Unit = {
        Text("Cancel request")
    }

    val declineButtonText: @Composable RowScope.() -> Unit = { Text("Decline") }

    val openChatButtonText: @Composable RowScope.() -> Unit = {
        Text("Open chat")
    }
}
