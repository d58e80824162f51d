package com.welvetec.app.ui.screens

import androidx.compose.runtime.Composable
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.data.LocationIqClient

// Placeholders until each screen's own issue lands.

/** Placeholder: issue 4. */
@Composable
fun CreateListingScreen(repository: ApiMarketplaceRepository, locationIqClient: LocationIqClient, onBack: () -> Unit) {}

/** Placeholder: issue 4. */
@Composable
fun OwnerDashboardScreen(
    repository: ApiMarketplaceRepository,
    onCreateListing: () -> Unit,
    focusOwnerBookingId: String,
    onOpenChat: (String) -> Unit,
) {}

/** Placeholder: issue 4. */
internal val photoSuggestions = listOf("Living room", "Bedroom", "Kitchen", "Bathroom", "View", "Outside")
