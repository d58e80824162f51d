/*
 * Edits a listing draft kept in one state, seeded from the repository's stored draft and written
 * back on every change. Form fields copy the draft with one field changed. Photo and video uploads
 * run through a shared helper that sets a busy flag and folds each returned URL into the draft. An
 * address search fills the address and coordinates from the chosen place. Submitting hands the
 * busy flag, draft, message and a completion callback to submitListing. That callback shows the
 * message as a toast and leaves the screen.
 */
package com.welvetec.app.ui.screens

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.data.LocationIqClient
import com.welvetec.app.data.Place
import com.welvetec.app.model.ListingDraft
import com.welvetec.app.model.ListingKind
import com.welvetec.app.ui.LocalStrings
import com.welvetec.app.ui.common.CategoryPicker
import com.welvetec.app.ui.common.listingCategories
import com.welvetec.app.ui.screens.ComposableSingletons.CreateListingSingletons
import java.io.File
import kotlinx.coroutines.launch

/**
 * Six fixed room labels, visible across the module because the list is internal.
 */
internal val photoSuggestions = listOf("Living room", "Bedroom", "Kitchen", "Bathroom", "View", "Outside")

@Composable
fun CreateListingScreen(repository: ApiMarketplaceRepository, locationIqClient: LocationIqClient, onBack: () -> Unit) {
    val strings = LocalStrings.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Seeded once from the repository's saved draft, so an unfinished form reopens with its
    // values.
    val draft = remember { mutableStateOf(repository.draft()) }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    val places = remember { mutableStateOf(listOf<Place>()) }
    // Starts in custom mode when the saved category is non-blank and not among listingCategories,
    // for example a typed "Garage". It is computed once and does not follow later draft changes.
    val custom = remember { mutableStateOf(draft.value.category.isNotBlank() && draft.value.category !in listingCategories) }
    // Every change is kept on the device, so the form survives leaving the screen. Keyed on the
    // draft, so nothing saves it again after a successful submit has cleared it.
    LaunchedEffect(draft.value) { repository.saveDraft(draft.value) }

    // Uploads one URI at a time and reads draft.value after each, so earlier results are kept. A
    // failed file sets the message and the loop goes on. With three files and the second failing,
    // the draft gains the first and third URLs.
    fun upload(uris: List<Uri>, add: (ListingDraft, String) -> ListingDraft) = scope.launch {
        busy.value = true
        for (uri in uris) {
            runCatching { repository.uploadPhoto(uri) }
                .onSuccess { draft.value = add(draft.value, it) }
                .onFailure { message.value = it.message ?: "Could not upload." }
        }
        busy.value = false
    }
    // Each picked photo URL is appended. A cancelled pick passes an empty list and only switches
    // busy on and off.
    val pickPhotos = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        upload(uris) { d, url -> d.copy(photoUrls = d.photoUrls + url) }
    }
    // The camera writes into one cache file, which is uploaded at once, so it can be reused.
    fun videoUri() = FileProvider.getUriForFile(
        context,
        "com.welvetec.app.fileprovider",
        File(context.cacheDir, "videos/listing.mp4").apply { parentFile?.mkdirs() },
    )
    // Uploads only when the contract reports a recording. The new URL replaces any earlier video.
    val recordVideo = rememberLauncherForActivityResult(RecordVideoContract()) { recorded ->
        if (recorded) upload(listOf(videoUri())) { d, url -> d.copy(videoUrl = url) }
    }

    // Submit is disabled while busy, and uploads also set busy, so a submit cannot start during an
    // upload.
    Scaffold(
        topBar = {
            TopAppBar(
                title = CreateListingSingletons.createListingTitle,
                navigationIcon = { IconButton(onClick = onBack, content = CreateListingSingletons.backIcon) },
                actions = {
                    // The screen closes on success, so its message goes out as a toast.
                    val done = { Toast.makeText(context, message.value, Toast.LENGTH_SHORT).show(); onBack() }
                    TextButton(
                        onClick = { scope.launch { submitListing(busy, repository, draft, done, message) } },
                        enabled = !busy.value,
                    ) { Text("Submit") }
                },
            )
        },
    ) { padding ->
        val d = draft.value
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            AnimatedVisibility(busy.value, content = CreateListingSingletons.progressBar)
            // Shown in the primary color rather than the error color, because both notices such as
            // "No place found." and failures land here.
            if (message.value.isNotBlank()) Text(message.value, color = MaterialTheme.colorScheme.primary)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per ListingKind entry. Rent gets the rent label and every other kind
                // gets the buy label.
                ListingKind.entries.forEach { kind ->
                    FilterChip(d.kind == kind, { draft.value = d.copy(kind = kind) }, { Text(if (kind == ListingKind.Rent) strings.rent else strings.buy) })
                }
            }
            // Each field writes a copy of the draft with one value changed, which also triggers
            // the save effect.
            OutlinedTextField(d.title, { draft.value = d.copy(title = it) }, Modifier.fillMaxWidth(), label = { Text("Title") }, placeholder = CreateListingSingletons.sampleTitle, singleLine = true)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A category outside the list is typed in; either way a blank is cleared first.
                if (custom.value) {
                    OutlinedTextField(d.category, { draft.value = d.copy(category = it) }, Modifier.weight(1f), label = { Text("Custom category") }, singleLine = true)
                    // Leaving custom mode clears the typed category, so no stray text remains as
                    // the picker's value.
                    IconButton(onClick = { custom.value = false; draft.value = d.copy(category = "") }, content = CreateListingSingletons.cancelCustomIcon)
                } else {
                    CategoryPicker(d.category, { draft.value = d.copy(category = it) }, allLabel = null)
                    // Entering custom mode clears the picked category, so the field starts empty.
                    IconButton(onClick = { custom.value = true; draft.value = d.copy(category = "") }, content = CreateListingSingletons.addIcon)
                }
            }
            // Shared by price and size. It only sets the keyboard, so both fields still accept any
            // text and stay strings in the draft.
            val number = KeyboardOptions(keyboardType = KeyboardType.Number)
            OutlinedTextField(d.price, { draft.value = d.copy(price = it) }, Modifier.fillMaxWidth(), label = { Text("Price") }, prefix = CreateListingSingletons.rupeeLabel, keyboardOptions = number, singleLine = true)
            OutlinedTextField(d.meters, { draft.value = d.copy(meters = it) }, Modifier.fillMaxWidth(), label = { Text("Size (m2)") }, keyboardOptions = number, singleLine = true)
            OutlinedTextField(
                d.address,
                { draft.value = d.copy(address = it) },
                Modifier.fillMaxWidth(),
                label = { Text("Address") },
                singleLine = true,
                trailingIcon = {
                    IconButton(onClick = {
                        scope.launch {
                            // Searches the latest address text, and the results replace the list.
                            // An empty result sets a notice; a non-empty one clears it.
                            runCatching { locationIqClient.search(draft.value.address) }
                                .onSuccess { places.value = it; message.value = if (it.isEmpty()) "No place found." else "" }
                                .onFailure { message.value = it.message ?: "Could not search places." }
                        }
                    }) { Icon(Icons.Filled.Search, "Search address") }
                },
            )
            places.value.forEach { place ->
                Text(
                    place.name,
                    Modifier.fillMaxWidth().clickable {
                        // Choosing a place copies its name and coordinates into the draft and
                        // hides the list.
                        draft.value = draft.value.copy(address = place.name, lat = place.lat, lon = place.lon)
                        places.value = emptyList()
                    }.padding(8.dp),
                )
            }
            OutlinedTextField(d.description, { draft.value = d.copy(description = it) }, Modifier.fillMaxWidth(), label = { Text("Description") }, minLines = 3)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Photos", Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                // Opens the picker for images only.
                TextButton(onClick = { pickPhotos.launch("image/*") }) { Text("Add photos") }
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp), content = CreateListingSingletons.photoSuggestionPills)
            val urls = d.photoUrls
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each photo item is keyed by its URL. The item content is built from the list and
                // the draft state.
                items(urls.size, key = ItemKeyProvider({ it }, urls), contentType = ItemContentTypeProvider(NoContentType, urls)) { ItemContent(urls, draft)(this, it) }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The label switches to "Video added" once a URL is set.
                Text(if (d.videoUrl.isBlank()) "Video (up to 3 min)" else "Video added", Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                // Removing only clears the URL in the draft.
                if (d.videoUrl.isNotBlank()) IconButton(onClick = { draft.value = d.copy(videoUrl = "") }, content = CreateListingSingletons.removeIcon)
                // Passes a fresh content URI for the same cache file, creating its folder if
                // needed.
                TextButton(onClick = { recordVideo.launch(videoUri()) }) { Text("Record video") }
            }
        }
    }
}
