/*
 * Renders one listing row in a lazy list: it looks up the listing at the given index and shows a
 * mini card that passes taps to onListing.
 */
package com.welvetec.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.welvetec.app.model.Listing
import com.welvetec.app.ui.common.ListingMiniCard

internal class ListingItemContent(
    private val items: List<Listing>,
    private val onListing: (Listing) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val listing = items[index]
        ListingMiniCard(listing) { onListing(listing) }
    }
}
