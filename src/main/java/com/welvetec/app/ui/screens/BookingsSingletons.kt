/*
 * Provides three shared composable values, each created once and reused by every caller: a
 * progress bar for animated visibility content, a refresh icon and a star icon.
 */
package com.welvetec.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Indeterminate full-width bar that needs an AnimatedVisibilityScope receiver.
 */
internal val bookingsProgressBar: @Composable AnimatedVisibilityScope.() -> Unit = {
    LinearProgressIndicator(
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Refresh icon with a description that accessibility services announce.
 */
internal val bookingsRefreshIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Refresh,
        contentDescription = "Refresh"
    )
}

/**
 * A null description marks the star as decorative, so accessibility services skip it. Its tint is
 * a fixed color, so it does not change with the theme.
 */
internal val bookingsStarIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Star,
        contentDescription = null,
        tint = Color(0xFFF5A623)
    )
}
