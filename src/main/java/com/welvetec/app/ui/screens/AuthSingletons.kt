/*
 * Keeps one full-width progress bar as a shared composable value for use inside animated
 * visibility content.
 */
package com.welvetec.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The AnimatedVisibilityScope receiver means it can only be passed where such a scope is supplied;
 * with no progress value the bar is indeterminate.
 */
internal val authProgressBar: @Composable AnimatedVisibilityScope.() -> Unit = {
    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
}
