package com.welvetec.app.ui.screens

import androidx.compose.runtime.Composable
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.data.LocationIqClient
import com.welvetec.app.model.Listing

// Placeholders until each screen's own issue lands.

/** Placeholder: issue 3. */
@Composable
fun ExploreScreen(repository: ApiMarketplaceRepository, locationIqClient: LocationIqClient, onListing: (Listing) -> Unit) {}

/** Placeholder: issue 3. */
@Composable
fun ListingDetailScreen(
    listingId: String,
    repository: ApiMarketplaceRepository,
    locationIqClient: LocationIqClient,
    onBack: () -> Unit,
    onOpenListing: (Listing) -> Unit,
    onOpenBusiness: (String) -> Unit,
) {}

/** Placeholder: issue 3. */
@Composable
fun BusinessScreen(ownerId: String, repository: ApiMarketplaceRepository, onBack: () -> Unit, onOpenListing: (Listing) -> Unit) {}
