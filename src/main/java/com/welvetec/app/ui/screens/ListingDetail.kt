/*
 * Loads one listing by id and shows its photos, price, details, owner, a booking request form and
 * similar listings, along with a full-screen photo viewer and a static map dialog. A
 * LaunchedEffect keyed on the id and a retry counter fetches the listing, records it as viewed,
 * then fetches listings of the same kind and keeps those in its category. Until the listing
 * arrives, the scaffold body shows only a progress bar or an error with retry; afterwards every
 * section reads the loaded listing. Booking requests run on the screen's coroutine scope, and
 * sharing hands a text intent to the system chooser.
 */
package com.welvetec.app.ui.screens

import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvetec.app.BuildConfig
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.data.LocationIqClient
import com.welvetec.app.model.Listing
import com.welvetec.app.ui.common.ListingPhoto
import com.welvetec.app.ui.common.SectionTitle
import kotlinx.coroutines.launch

@Composable
fun ListingDetailScreen(
    listingId: String,
    repository: ApiMarketplaceRepository,
    locationIqClient: LocationIqClient,
    onBack: () -> Unit,
    onOpenListing: (Listing) -> Unit,
    onOpenBusiness: (String) -> Unit,
) {
    // Used for booking requests; being a composition scope, its coroutines are cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Null means the body shows the loading or error state instead of the page.
    val listing = remember { mutableStateOf<Listing?>(null) }
    val similar = remember { mutableStateOf<List<Listing>>(emptyList()) }
    val message = remember { mutableStateOf("") }
    // Incremented by the retry button to rerun the load effect.
    val attempt = remember { mutableIntStateOf(0) }
    // The two dates are free text sent as typed after trimming; the field labels only suggest the
    // yyyy-MM-dd pattern.
    val start = remember { mutableStateOf("") }
    val end = remember { mutableStateOf("") }
    val requesting = remember { mutableStateOf(false) }
    val notice = remember { mutableStateOf("") }
    // True after a failed request, which puts the lock icon before the notice.
    val refused = remember { mutableStateOf(false) }
    // Index of the photo the viewer opens on; null keeps the viewer closed.
    val viewer = remember { mutableStateOf<Int?>(null) }
    val showMap = remember { mutableStateOf(false) }

    // Clearing the message first brings the progress bar back during a retry.
    LaunchedEffect(listingId, attempt.intValue) {
        message.value = ""
        // The listing is shown and recorded as viewed before similar listings are fetched; a
        // failure in that second fetch is ignored and leaves the section out.
        runCatching { repository.listing(listingId) }.onSuccess { l ->
            listing.value = l
            repository.recordViewed(l)
            // Similar listings are extra: the page stands without them.
            runCatching { repository.listings(l.kind) }.onSuccess { all ->
                similar.value = all.filter { it.category == l.category && it.id != l.id }
            }
        }.onFailure { message.value = it.message ?: "Could not load the listing." }
    }

    // Each tap launches a new coroutine; the Request button is disabled while requesting is true.
    fun request(id: String) = scope.launch {
        requesting.value = true
        // The id comes from the loaded listing; the dates are trimmed but not checked here.
        runCatching { repository.requestBooking(id, start.value.trim(), end.value.trim()) }
            .onSuccess { notice.value = "Request sent. The owner will answer soon."; refused.value = false }
            .onFailure { notice.value = it.message ?: "Could not send the request."; refused.value = true }
        // Reset after both outcomes, re-enabling the Request button.
        requesting.value = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(listing.value?.title.orEmpty(), maxLines = 1) },
                navigationIcon = { IconButton(onBack, content = ListingDetailSingletons.backIcon) },
                actions = {
                    listing.value?.let { l ->
                        IconButton({
                            // Plain-text share of the title and a link built from the API base URL
                            // and the listing id; the chooser gets no title.
                            val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, "${l.title}\n${BuildConfig.BASE_API_URL}/listings/${l.id}")
                            context.startActivity(Intent.createChooser(send, null))
                        }, content = ListingDetailSingletons.shareIcon)
                    }
                },
            )
        },
    ) { padding ->
        val l = listing.value
        // While the listing is missing, only progress or the error is drawn and the body returns
        // early, so the sections, map and viewer below can rely on a loaded listing.
        if (l == null) {
            Column(Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The bar shows while no message is set; the error text and Retry replace it.
                AnimatedVisibility(message.value.isBlank(), content = ListingDetailSingletons.progressBar)
                if (message.value.isNotBlank()) {
                    Text(message.value)
                    Button({ attempt.intValue++ }, content = ListingDetailSingletons.retryButtonText)
                }
            }
            // Leaves the content lambda without drawing the page.
            return@Scaffold
        }
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The pager is left out entirely when the listing has no photos.
            if (l.photoUrls.isNotEmpty()) {
                // The page count comes from a lambda, so it follows photoUrls.size; tapping a page
                // opens the viewer on that page.
                HorizontalPager(rememberPagerState { l.photoUrls.size }) { page ->
                    ListingPhoto(
                        l.photoUrls[page],
                        Modifier.fillMaxWidth().height(240.dp).semantics { contentDescription = "Photo ${page + 1} of ${l.photoUrls.size}" }
                            .clickable { viewer.value = page },
                    )
                }
            }
            Text(l.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
            Text(l.price.money(), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
            Text("${l.meters} m2 · ${l.category}")
            // Tapping the address opens the map dialog for this listing.
            TextButton({ showMap.value = true }) { ListingDetailSingletons.locationIcon(); Text(l.address) }
            Text(l.description)
            // Tapping the owner block passes the owner's id to onOpenBusiness.
            Column(Modifier.fillMaxWidth().clickable { onOpenBusiness(l.ownerId) }.padding(vertical = 8.dp)) {
                Text(l.ownerName, style = MaterialTheme.typography.titleSmall)
                // The business row appears only when a business name is set.
                if (l.businessName.isNotBlank()) BusinessName(l.businessName, l.businessVerified)
            }
            SectionTitle("Request a booking")
            OutlinedTextField(start.value, { start.value = it }, Modifier.fillMaxWidth(), label = { Text("Start (yyyy-MM-dd)") }, singleLine = true)
            OutlinedTextField(end.value, { end.value = it }, Modifier.fillMaxWidth(), label = { Text("End (yyyy-MM-dd)") }, singleLine = true)
            // Sends the request with whatever dates are in the two fields.
            Button({ request(l.id) }, enabled = !requesting.value) { Text("Request") }
            AnimatedVisibility(requesting.value, content = ListingDetailSingletons.progressBar)
            if (notice.value.isNotBlank()) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The lock icon marks only a refused request.
                    if (refused.value) ListingDetailSingletons.lockIcon()
                    Text(notice.value)
                }
            }
            if (similar.value.isNotEmpty()) {
                SectionTitle("Similar listings")
                // The card content lambda is built once from the similar list and shared by every
                // item, each passing its index.
                val card = ListingItemContent(similar.value, onOpenListing)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Keyed by listing id through the same list the indices point into.
                    items(similar.value.size, key = ListingItemKey({ it.id }, similar.value)) { card.invoke(this, it) }
                }
            }
        }

        // A single-point map for this listing's own coordinates.
        if (showMap.value) {
            AlertDialog(
                onDismissRequest = { showMap.value = false },
                confirmButton = { IconButton({ showMap.value = false }, content = ListingDetailSingletons.closeMapIcon) },
                text = { ListingPhoto(locationIqClient.staticMapUrl(listOf(l.lat to l.lon)), Modifier.fillMaxWidth().height(240.dp)) },
            )
        }
        // Closing the viewer resets the index to null, which removes the dialog.
        viewer.value?.let { first -> PhotoViewer(l.photoUrls, first) { viewer.value = null } }
    }
}

/** Full-screen photos: double-tap and pinch zoom, reset when another page shows. */
@Composable
private fun PhotoViewer(urls: List<String>, first: Int, onClose: () -> Unit) {
    // The platform default width is turned off so the dialog can cover the whole screen.
    Dialog(onClose, DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            // Starts on the photo that was tapped.
            val pager = rememberPagerState(first) { urls.size }
            HorizontalPager(pager, Modifier.fillMaxSize()) { page ->
                val scale = remember { mutableStateOf(1f) }
                // Each page keeps its own zoom and pan, starting at scale 1 with no offset.
                val offset = remember { mutableStateOf(Offset.Zero) }
                // Runs again whenever the current page changes, handing this page's scale and
                // offset to PhotoViewerReset.
                LaunchedEffect(pager.currentPage) { PhotoViewerReset(scale, offset)(this) }
                // Taps and transforms go through two separate pointerInput blocks keyed on Unit,
                // so recomposition does not restart them; graphicsLayer applies the zoom and pan
                // when drawing without changing layout.
                ListingPhoto(
                    urls[page],
                    Modifier.fillMaxSize()
                        .pointerInput(Unit) { PhotoViewerTapHandler(scale, offset)(this) }
                        .pointerInput(Unit) { PhotoViewerTransformHandler(page, pager, scale, offset)(this) }
                        .graphicsLayer(scaleX = scale.value, scaleY = scale.value, translationX = offset.value.x, translationY = offset.value.y),
                )
            }
            // Drawn after the pager, so it stays above the photos at the top end.
            IconButton(onClose, Modifier.align(Alignment.TopEnd).padding(8.dp), content = ListingDetailSingletons.closeViewerIcon)
        }
    }
}
