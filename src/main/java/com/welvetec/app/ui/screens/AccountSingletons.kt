/*
 * Holds two icon contents as top-level composable values, each built once when the file's values
 * are initialized and shared by every caller.
 */
package com.welvetec.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Small pencil icon at 18 dp, tinted with the theme's primary color, so it follows the active
 * color scheme.
 */
internal val accountEditNameIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Edit,
        contentDescription = "Edit name",
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.primary
    )
}

/**
 * Close icon with default size and tint; accessibility services announce its description.
 */
internal val accountCloseIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = "Close"
    )
}
