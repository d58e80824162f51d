package com.welvetec.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Holds the back icon as one shared instance, since it captures no state.
 */
object `ComposableSingletons$NotificationsScreenKt` {
    internal val `lambda$-1574875887`: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
}
