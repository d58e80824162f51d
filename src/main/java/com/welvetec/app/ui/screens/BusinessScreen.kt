/*
 * Shows one owner's business page: a top bar titled with their display name, the business details
 * and a horizontal row of their listings. A single effect keyed on ownerId fetches the profile and
 * then the listings. It writes both only when both calls succeed; otherwise it shows the failure
 * message. Back and listing taps go straight to the caller's callbacks. BusinessName is a small
 * helper that adds the verified badge.
 */
package com.welvetec.app.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.welvetec.app.R
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.model.Listing
import com.welvetec.app.model.UserProfile
import com.welvetec.app.ui.common.SectionTitle

@Composable
fun BusinessScreen(ownerId: String, repository: ApiMarketplaceRepository, onBack: () -> Unit, onOpenListing: (Listing) -> Unit) {
    val owner = remember { mutableStateOf<UserProfile?>(null) }
    val listings = remember { mutableStateOf<List<Listing>>(emptyList()) }
    val message = remember { mutableStateOf("") }

    // Restarts whenever ownerId changes. The two requests run one after the other inside one
    // runCatching, so a failing listings call leaves the profile unset too.
    LaunchedEffect(ownerId) {
        runCatching { repository.user(ownerId) to repository.listings(ownerId = ownerId) }
            .onSuccess { owner.value = it.first; listings.value = it.second }
            .onFailure { message.value = it.message ?: "Could not load this business." }
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text(owner.value?.displayName.orEmpty()) }, navigationIcon = { IconButton(onBack, content = businessBackIcon) }) },
    ) { padding ->
        Column(Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (message.value.isNotBlank()) Text(message.value)
            // The details and the listings section appear only once the profile is loaded. A blank
            // business name or type is skipped.
            owner.value?.let { u ->
                if (u.businessName.isNotBlank()) BusinessName(u.businessName, u.businessVerified)
                if (u.businessType.isNotBlank()) Text(u.businessType, style = MaterialTheme.typography.bodyMedium)
                SectionTitle("Listings")
                // The card content is built from the current list and callback, and each row item
                // is addressed by index. The key helper is given an id selector and the same list.
                val card = ListingItemContent(listings.value, onOpenListing)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(listings.value.size, key = ListingItemKey({ it.id }, listings.value)) { card.invoke(this, it) }
                }
            }
        }
    }
}

/** A business name with the brand badge once the business is verified. */
@Composable
internal fun BusinessName(name: String, verified: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(name, style = MaterialTheme.typography.titleMedium)
        // The badge appears only when verified is true and carries its own description for
        // accessibility.
        if (verified) Image(painterResource(R.drawable.ic_brand_badge), "Verified business", Modifier.size(16.dp))
    }
}
