/*
 * Keeps one back-arrow lambda for reuse; the auto-mirrored arrow flips in right-to-left layouts,
 * and "Back" is read aloud.
 */
package com.welvetec.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Shared composable lambdas used by the history screen. */
internal object HistorySingletons {
  internal val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription =
        "Back")
  }
}
