/*
 * Turns a lazy-list index into a content type by applying contentType to that listing.
 */
package com.welvetec.app.ui.screens

import com.welvetec.app.model.Listing

internal class ListingItemContentType(
    private val contentType: (Listing) -> Any,
    private val items: List<Listing>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
