/*
 * Draws one photo tile for the URL at a given index, with a small close button over its top-end
 * corner. Tapping the button writes a new draft whose photoUrls no longer hold that URL. The class
 * reads only the items list it was built with, so the removal shows up wherever draft is read, not
 * in items itself.
 */
package com.welvetec.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.welvetec.app.model.ListingDraft
import com.welvetec.app.ui.common.ListingPhoto

class ItemContent(
    private val items: List<String>,
    private val draft: MutableState<ListingDraft>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or the lookup throws.
        val url = items[index]
        Box {
            // Fixed 96 dp square clipped to the theme's medium shape; the Box layers the surface
            // below on top of it.
            ListingPhoto(url, modifier = Modifier.size(96.dp).clip(MaterialTheme.shapes.medium))
            // Remove button on a small circular surface.
            Surface(
                modifier = Modifier.align(Alignment.TopEnd).padding(4.dp),
                shape = CircleShape,
                color = MaterialTheme.colorScheme.surface,
            ) {
                // A whole new draft is assigned instead of changing the old one, so the
                // MutableState sees a new value and its readers recompose.
                IconButton(
                    onClick = {
                        draft.value =
                            draft.value.copy(
                                photoUrls = draft.value.photoUrls - url,
                            )
                    },
                    modifier = Modifier.size(24.dp),
                ) {
                    // The content description gives screen readers a label for this icon-only
                    // button.
                    Icon(
                        imageVector = Icons.Outlined.Close,
                        contentDescription = "Remove photo",
                    )
                }
            }
        }
    }
}
