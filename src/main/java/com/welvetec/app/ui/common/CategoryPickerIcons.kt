/*
 * Supplies close and search icons as parameterless composable lambdas for composable icon slots.
 */
package com.welvetec.app.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object CategoryPickerIcons {
    val closeIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Close,
            contentDescription = "Close"
        )
    }

    /**
     * A null content description leaves this icon unannounced by accessibility services, unlike
     * the close icon.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Search,
            contentDescription = null
        )
    }
}
