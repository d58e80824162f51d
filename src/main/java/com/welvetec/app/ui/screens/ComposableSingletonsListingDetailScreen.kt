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

/**
 * Each value captures no state, so one instance held in this object serves every call instead of a
 * new lambda per composition.
 */
object `ComposableSingletons$ListingDetailScreenKt` {
    internal val `lambda$-1827336492`: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
    internal val `lambda$2046714340`: @Composable () -> Unit = { Icon(Icons.Filled.Close, "Close map") }
    internal val `lambda$-1922564234`: @Composable () -> Unit = { Icon(Icons.Filled.Close, "Close", tint = Color.White) }
    internal val `lambda$-1842223731`: @Composable () -> Unit = { Icon(Icons.Filled.Close, "Close", tint = Color.White) }
    /**
     * The AnimatedVisibilityScope receiver lets this be passed straight as AnimatedVisibility
     * content.
     */
    internal val `lambda$1970195254`: @Composable AnimatedVisibilityScope.() -> Unit = { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
    /**
     * A null content description marks the icon as decorative, so screen readers skip it.
     */
    internal val `lambda$1380555580`: @Composable () -> Unit = { Icon(Icons.Filled.LocationOn, null) }
    internal val `lambda$436804060`: @Composable () -> Unit = { Icon(Icons.Filled.Lock, null, tint = MaterialTheme.colorScheme.primary) }
    /**
     * The RowScope receiver matches the content slot of a Material button.
     */
    internal val `lambda$236726080`: @Composable RowScope.() -> Unit = { Text("Retry") }
    internal val `lambda$1229208614`: @Composable () -> Unit = { Icon(Icons.Filled.Share, "Share") }
}
