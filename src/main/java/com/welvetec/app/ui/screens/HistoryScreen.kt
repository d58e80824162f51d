/*
 * Shows a history screen with a horizontal row of recently viewed listings and a vertical list of
 * finished bookings. Bookings first come from the repository cache under the key "bookings", so
 * something appears at once, and a one-time network fetch replaces them if it succeeds. Tapping a
 * viewed listing passes its id to onListing, and the back arrow calls onBack. Both sections show
 * the same no-history text when empty.
 */
package com.welvetec.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.model.Booking
import com.welvetec.app.model.BookingStatus
import com.welvetec.app.ui.LocalStrings
import com.welvetec.app.ui.common.BookingCard
import com.welvetec.app.ui.common.ListingMiniCard
import com.welvetec.app.ui.common.SectionTitle

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(repository: ApiMarketplaceRepository, onBack: () -> Unit, onListing: (String) -> Unit) {
    val strings = LocalStrings.current
    // Read once while the screen stays in composition, so listings viewed later only appear after
    // the screen is left and re-entered.
    val viewed = remember { repository.recentlyViewed() }
    // Past bookings are the finished ones: cancelled, rejected or completed
    val bookings = remember {
        // Held in state so that the assignment inside the effect recomposes the list with fresh
        // data.
        mutableStateOf(
            (repository.cached<List<Booking>>("bookings") ?: emptyList())
                .filter { it.status in setOf(BookingStatus.Cancelled, BookingStatus.Rejected, BookingStatus.Completed) },
        )
    }

    // Keyed on Unit, so this runs once when the screen enters composition; if bookings() throws,
    // runCatching drops the error and the cached list stays visible.
    LaunchedEffect(Unit) {
        runCatching { repository.bookings() }.onSuccess { result ->
            bookings.value = result.filter { it.status in setOf(BookingStatus.Cancelled, BookingStatus.Rejected, BookingStatus.Completed) }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(strings.history, style = MaterialTheme.typography.titleMedium) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null) } },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { SectionTitle(strings.recentlyViewed) }
            if (viewed.isEmpty()) {
                item { Text(strings.noHistory, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            } else {
                item {
                    // The row sits inside one column item and scrolls sideways on its own.
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Keys must be unique within the row; two listings with the same id would
                        // make Compose throw.
                        items(viewed, key = { it.id }) { listing ->
                            ListingMiniCard(listing) { onListing(listing.id) }
                        }
                    }
                }
            }
            item { SectionTitle(strings.pastBookings) }
            if (bookings.value.isEmpty()) {
                item { Text(strings.noHistory, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            } else {
                // Each booking becomes its own column item, keyed by id, so the cards keep their
                // identity when the fetched list replaces the cached one.
                items(bookings.value, key = { it.id }) { booking -> BookingCard(booking) }
            }
        }
    }
}
