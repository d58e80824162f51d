package com.welvetec.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.welvetec.app.ui.common.EmptyState

/**
 * Each lambda is created once and reused, so every composition receives the same instance.
 */
object ComposableSingletons {

  object ChatsScreenKt {
    /**
     * "Refresh" is what screen readers announce for this icon.
     */
    internal val `lambda$_1927580979`: @Composable () -> Unit = { Icon(Icons.Filled.Refresh, "Refresh") }
    internal val `lambda$_1496438270`: @Composable RowScope.() -> Unit = { Text("Open") }
    internal val `lambda$_641958049`: @Composable RowScope.() -> Unit = { Text("Accept") }
    internal val `lambda$_1318784002`: @Composable RowScope.() -> Unit = { Text("Back") }
    internal val `lambda$_1188649539`: @Composable () -> Unit = { Icon(Icons.Filled.Refresh, "Refresh") }
    internal val `lambda$722972320`: @Composable RowScope.() -> Unit = { Text("Accept now") }
    /**
     * The LazyItemScope receiver means this can only be emitted as an item inside a lazy list.
     */
    internal val `lambda$_327845937`: @Composable LazyItemScope.() -> Unit = { EmptyState(Icons.Filled.Home, "No messages yet", "Send the first message when you are ready.") }
    internal val `lambda$852806023`: @Composable RowScope.() -> Unit = { Text("Clear") }
    internal val `lambda$1682027504`: @Composable RowScope.() -> Unit = { Text("Remove") }
    internal val `lambda$1989804075`: @Composable () -> Unit = { Text("Type a message") }
    /**
     * A null content description makes accessibility services skip this icon, so the control that
     * shows it needs its own label.
     */
    internal val `lambda$_1358917294`: @Composable RowScope.() -> Unit = { Icon(Icons.Filled.AddCircle, null) }
    internal val `lambda$1394783976`: @Composable RowScope.() -> Unit = { Text("Reply") }
  }
}
