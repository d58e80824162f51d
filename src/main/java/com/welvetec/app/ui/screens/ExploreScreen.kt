/*
 * Shows a searchable feed of listings for the repository's current browse mode, filtered on the
 * device by free text and category and optionally ordered by nearness to a chosen place. A
 * LaunchedEffect fetches the list whenever the mode or the retry counter changes. Each
 * recomposition then narrows the last loaded list and, when a place is set, sorts it by distance.
 * The place search runs on the screen's coroutine scope through the location client. Picking a
 * result stores it and swaps the search field for a removable chip. The list area shows skeletons,
 * an error with retry, an empty notice or cards, and a dialog draws every shown listing on a
 * static map.
 */
package com.welvetec.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.data.LocationIqClient
import com.welvetec.app.data.Place
import com.welvetec.app.model.Listing
import com.welvetec.app.ui.common.AppCard
import com.welvetec.app.ui.common.CategoryPicker
import com.welvetec.app.ui.common.EmptyState
import com.welvetec.app.ui.common.ListingPhoto
import kotlinx.coroutines.launch

@Composable
fun ExploreScreen(repository: ApiMarketplaceRepository, locationIqClient: LocationIqClient, onListing: (Listing) -> Unit) {
    // Collected as state, so a new mode both recomposes the screen and re-keys the load effect
    // below.
    val mode by repository.browseMode.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Holds the last successful load; a failed reload leaves it unchanged, but the error branch
    // below hides it while a message is set.
    val listings = remember { mutableStateOf<List<Listing>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val message = remember { mutableStateOf("") }
    // Retry counter: bumping it from the error state restarts the load effect even though the mode
    // has not changed.
    val attempt = remember { mutableIntStateOf(0) }
    val query = remember { mutableStateOf("") }
    val category = remember { mutableStateOf("") }
    val placeQuery = remember { mutableStateOf("") }
    val places = remember { mutableStateOf<List<Place>>(emptyList()) }
    val placeNote = remember { mutableStateOf("") }
    // When set, the list is ordered by closeness to this place, not filtered by it, so listings
    // far away still show.
    val place = remember { mutableStateOf<Place?>(null) }
    val showMap = remember { mutableStateOf(false) }

    // Keyed on the mode, so switching Rent/Buy cancels a load still running for the other mode.
    LaunchedEffect(mode, attempt.intValue) {
        // Loading is set and the old error cleared first, so the skeleton branch wins over a stale
        // message while the request runs.
        loading.value = true
        message.value = ""
        // Any exception becomes the shown message, with a fixed text when the exception carries
        // none.
        runCatching { repository.listings(mode) }
            .onSuccess { listings.value = it }
            .onFailure { message.value = it.message ?: "Could not load listings." }
        // Cleared after success and failure alike, so the branches below move on to either the
        // error or the list.
        loading.value = false
    }

    // Launched on the composition scope rather than inside the load effect, so a mode change does
    // not cancel a place search; the returned Job is ignored.
    fun findPlaces() = scope.launch {
        // Only the note is cleared here; earlier results stay visible until a successful reply
        // replaces them, and a failure keeps them beside the error note.
        placeNote.value = ""
        runCatching { locationIqClient.search(placeQuery.value.trim()) }
            .onSuccess { places.value = it; if (it.isEmpty()) placeNote.value = "No place found." }
            .onFailure { placeNote.value = it.message ?: "Could not search places." }
    }

    // Trim, then split on runs of whitespace; a blank query splits into one empty string, which
    // the filter drops, so words is empty and all() keeps every listing. Example: "  flat  Rome "
    // gives ["flat", "Rome"].
    val words = query.value.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
    // A listing stays only if every word occurs, ignoring case, in its title and address joined by
    // a space, and, when a category is chosen, its category matches exactly; an empty category
    // means any.
    val narrowed = listings.value.filter { l ->
        words.all { "${l.title} ${l.address}".contains(it, ignoreCase = true) } &&
            (category.value.isEmpty() || l.category == category.value)
    }
    // Squared degrees are enough to order places this close together.
    val shown = place.value?.let { p -> narrowed.sortedBy { (it.lat - p.lat) * (it.lat - p.lat) + (it.lon - p.lon) * (it.lon - p.lon) } } ?: narrowed

    // Filters and status rows are items of the same lazy list, so they scroll away together with
    // the cards.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Typing only updates local state; filtering happens on the next recomposition and sends
        // no request. The clear button appears only while the query has text.
        item {
            OutlinedTextField(
                query.value, { query.value = it }, Modifier.fillMaxWidth(),
                label = { Text("Search title or address") },
                leadingIcon = ExploreSingletons.searchIcon,
                trailingIcon = if (query.value.isEmpty()) null else { { IconButton({ query.value = "" }, content = ExploreSingletons.clearSearchIcon) } },
                singleLine = true,
            )
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CategoryPicker(category.value, { category.value = it })
                // Opens the map dialog for the listings currently shown.
                TextButton({ showMap.value = true }) { ExploreSingletons.locationIcon(); Text("Map") }
            }
            val picked = place.value
            // Read into a local once so the non-null check holds inside the chip's lambdas;
            // tapping the chip clears the place, which brings back the search field and the
            // unsorted order.
            if (picked != null) {
                AssistChip({ place.value = null }, { Text(picked.name, maxLines = 1) }, leadingIcon = ExploreSingletons.placeIcon, trailingIcon = ExploreSingletons.removeIcon)
            } else {
                // A search starts only from the keyboard's search action; typing alone sends
                // nothing.
                OutlinedTextField(
                    placeQuery.value, { placeQuery.value = it }, Modifier.fillMaxWidth(),
                    label = { Text("Near a place") },
                    leadingIcon = ExploreSingletons.placeIcon,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { findPlaces() }),
                )
                // Holds either the no-result text or a search error.
                if (placeNote.value.isNotBlank()) Text(placeNote.value, style = MaterialTheme.typography.bodySmall)
                // Each result is a tappable row below the field.
                places.value.forEach { p ->
                    Text(
                        p.name,
                        Modifier.fillMaxWidth().clickable {
                            // Choosing a place also empties the result list and the field, so the
                            // chip replaces them and the next search starts blank.
                            place.value = p
                            places.value = emptyList()
                            placeQuery.value = ""
                        }.padding(vertical = 10.dp),
                    )
                }
            }
        }
        when {
            // The order of these branches sets priority: loading hides an error, and an error
            // hides both the empty notice and any earlier listings.
            loading.value -> items(3, itemContent = ExploreSingletons.skeletonItem)
            message.value.isNotBlank() -> item {
                // Retry increments the counter, which re-keys the LaunchedEffect and reloads the
                // same mode.
                EmptyState(Icons.Filled.Search, "Could not load listings", message.value, "Retry") { attempt.intValue++ }
            }
            // Reached both when the load returned nothing and when the filters removed every
            // listing.
            shown.isEmpty() -> item { EmptyState(Icons.Filled.Search, "No listings", "Nothing matches here yet.") }
            else -> items(shown.size, key = ListingItemKey({ it.id }, shown), contentType = ListingItemContentType({ "listing" }, shown)) {
                // Items are addressed by index into shown, and the key and content-type helpers
                // are handed that same list.
                ListingCard(shown[it], onListing)
            }
        }
    }

    // The map is built from shown, so it follows the current filters and place order.
    if (showMap.value) {
        AlertDialog(
            onDismissRequest = { showMap.value = false },
            confirmButton = { IconButton({ showMap.value = false }, content = ExploreSingletons.closeMapIcon) },
            text = { ListingPhoto(locationIqClient.staticMapUrl(shown.map { it.lat to it.lon }), Modifier.fillMaxWidth().height(240.dp)) },
        )
    }
}

/**
 * Draws one tappable listing card: the first photo, title, price, size and a one-line address; a
 * tap hands the listing to onListing.
 */
@Composable
private fun ListingCard(listing: Listing, onListing: (Listing) -> Unit) {
    AppCard(Modifier.clickable { onListing(listing) }) {
        // A listing with no photos passes an empty URL to ListingPhoto.
        ListingPhoto(listing.photoUrls.firstOrNull().orEmpty(), Modifier.fillMaxWidth().height(160.dp))
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(listing.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(listing.price.money(), color = MaterialTheme.colorScheme.primary)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                ExploreSingletons.sizeIcon()
                Text("${listing.meters} m2", style = MaterialTheme.typography.bodySmall)
                ExploreSingletons.placeIcon()
                Text(listing.address, style = MaterialTheme.typography.bodySmall, maxLines = 1)
            }
        }
    }
}
