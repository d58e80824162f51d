/*
 * Keeps composable lambdas for icons, a progress bar and a button label in one object, so each is
 * created once when the object is first used. Callers pass these fields into composable slots and
 * get the same lambda instance on every composition instead of a new one.
 */
package com.welvetec.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

object ListingDetailSingletons {
    internal val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
    internal val closeMapIcon: @Composable () -> Unit = { Icon(Icons.Filled.Close, "Close map") }
    internal val closeViewerIcon: @Composable () -> Unit = { Icon(Icons.Filled.Close, "Close", tint = Color.White) }
    internal val whiteCloseIcon: @Composable () -> Unit = { Icon(Icons.Filled.Close, "Close", tint = Color.White) }
    /**
     * The AnimatedVisibilityScope receiver fits this lambda to the content slot of
     * AnimatedVisibility, where it fills the full width.
     */
    internal val progressBar: @Composable AnimatedVisibilityScope.() -> Unit = { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
    /**
     * A null content description marks this icon as decorative, so accessibility services skip it.
     */
    internal val locationIcon: @Composable () -> Unit = { Icon(Icons.Filled.LocationOn, null) }
    /**
     * The theme color is read when the lambda runs, so the tint follows the MaterialTheme active
     * at the call site.
     */
    internal val lockIcon: @Composable () -> Unit = { Icon(Icons.Filled.Lock, null, tint = MaterialTheme.colorScheme.primary) }
    /**
     * The RowScope receiver matches the content slot of Material3 buttons.
     */
    internal val retryButtonText: @Composable RowScope.() -> Unit = { Text("Retry") }
    internal val shareIcon: @Composable () -> Unit = { Icon(Icons.Filled.Share, "Share") }
}
