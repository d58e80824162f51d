/*
 * Holds ready-made composable lambdas for the chat and create-listing screens as values inside
 * nested objects. Each lambda is built once, when its object is first accessed, so every caller
 * that passes one gets the same instance. Each value's receiver type decides where it can go:
 * RowScope values fit row-based content slots such as a Material3 Button's, LazyItemScope values
 * fit lazy list item bodies, and receiverless values fit plain `@Composable () -> Unit` slots.
 */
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
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvetec.app.ui.common.Pill

import com.welvetec.app.ui.common.EmptyState

/**
 * Groups the holders by screen and declares no values of its own.
 */
object ComposableSingletons {

  /**
   * Its members are internal, so code outside this module cannot reach them.
   */
  object ChatsSingletons {
    /**
     * Uses the Refresh icon with "Refresh" as its accessibility description.
     */
    internal val refreshIcon: @Composable () -> Unit = { Icon(Icons.Filled.Refresh, "Refresh") }
    internal val openButtonText: @Composable RowScope.() -> Unit = { Text("Open") }
    internal val acceptButtonText: @Composable RowScope.() -> Unit = { Text("Accept") }
    internal val backButtonText: @Composable RowScope.() -> Unit = { Text("Back") }
    /**
     * Renders the same icon and description as refreshIcon but is a separate instance, so callers
     * may pass either one.
     */
    internal val refreshThreadIcon: @Composable () -> Unit = { Icon(Icons.Filled.Refresh, "Refresh") }
    internal val acceptNowButtonText: @Composable RowScope.() -> Unit = { Text("Accept now") }
    /**
     * Passes the Home icon and two fixed strings to EmptyState; the LazyItemScope receiver lets a
     * lazy list show it as an item when there are no messages to list.
     */
    internal val noMessagesItem: @Composable LazyItemScope.() -> Unit = { EmptyState(Icons.Filled.Home, "No messages yet", "Send the first message when you are ready.") }
    internal val clearButtonText: @Composable RowScope.() -> Unit = { Text("Clear") }
    internal val removeButtonText: @Composable RowScope.() -> Unit = { Text("Remove") }
    /**
     * Has no receiver, unlike the button texts, so it can go in a slot that takes no scope.
     */
    internal val messagePlaceholder: @Composable () -> Unit = { Text("Type a message") }
    /**
     * A null content description means accessibility services do not announce the icon, and the
     * RowScope receiver makes it usable as button content.
     */
    internal val attachIcon: @Composable RowScope.() -> Unit = { Icon(Icons.Filled.AddCircle, null) }
    internal val replyButtonText: @Composable RowScope.() -> Unit = { Text("Reply") }
  }


    /**
     * Singleton lambdas used by the CreateListingScreen composables.
     */
    object CreateListingSingletons {
        // Lambda for the screen title
        val createListingTitle: @Composable () -> Unit = {
            Text("Create listing", style = MaterialTheme.typography.titleMedium)
        }

        // Lambda for the back navigation icon
        val backIcon: @Composable () -> Unit = {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
        }

        // Lambda for the sample listing title text
        val sampleTitle: @Composable () -> Unit = {
            Text("Sunny 2BHK flat near Patan Dhoka")
        }

        // Lambda for the rupee prefix label
        val rupeeLabel: @Composable () -> Unit = {
            Text("रू ")
        }

        // Lambda rendering one pill per photo suggestion
        val photoSuggestionPills: @Composable FlowRowScope.() -> Unit = {
            for (s in photoSuggestions) {
                // Goes through photoSuggestions in order and draws one Pill per entry, so an empty
                // collection draws nothing. The theme's surfaceVariant and onSurfaceVariant colors
                // are read during composition, which means they follow the current theme. The
                // FlowRowScope receiver lets the pills wrap onto new lines.
                Pill(
                    s,
                    MaterialTheme.colorScheme.surfaceVariant,
                    MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }

        // Lambda for the remove icon
        val removeIcon: @Composable () -> Unit = {
            Icon(Icons.Filled.Close, contentDescription = "Remove", modifier = Modifier.size(14.dp))
        }

        // Lambda for the progress indicator
        val progressBar: @Composable AnimatedVisibilityScope.() -> Unit = {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        // Lambda for the cancel custom icon
        val cancelCustomIcon: @Composable () -> Unit = {
            Icon(Icons.Filled.Close, contentDescription = "Cancel custom", modifier = Modifier.size(16.dp))
        }

        // Lambda for the add icon
        val addIcon: @Composable () -> Unit = {
            Icon(Icons.Filled.Add, contentDescription = "Add")
        }

        // Lambda for a second remove icon
        val removeItemIcon: @Composable () -> Unit = {
            Icon(Icons.Filled.Close, contentDescription = "Remove", modifier = Modifier.size(14.dp))
        }
    }
}
