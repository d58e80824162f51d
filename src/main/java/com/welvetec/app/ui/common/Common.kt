/*
 * Shared Compose pieces used across screens, built on one rounded card style. Listing photos are
 * downloaded and decoded inside the composable that shows them, so each photo holds its own bitmap
 * and loads again for a new URL. The booking card and category picker show only the actions and
 * options their callers pass.
 */
package com.welvetec.app.ui.common

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvetec.app.model.Booking
import com.welvetec.app.model.Listing
import com.welvetec.app.ui.screens.StatusPill
import com.welvetec.app.ui.screens.money
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The one list of categories; Explore filters by it and CreateListing picks from it. */
val listingCategories = listOf("Room", "Flat", "House", "Apartment", "Hostel", "Office", "Shop", "Land")

/**
 * Always full width with 20dp corners; callers add only padding or clicks through modifier.
 */
@Composable
fun AppCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Card(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp), content = content)
}

@Composable
fun EmptyState(icon: ImageVector, title: String, body: String, action: String? = null, onAction: () -> Unit = {}) {
    Column(
        Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(icon, null, Modifier.size(40.dp), tint = MaterialTheme.colorScheme.primary)
        Text(title, style = MaterialTheme.typography.titleMedium)
        Text(body, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The button appears only when action is non-null; otherwise onAction is never called.
        if (action != null) Button(onClick = onAction) { Text(action) }
    }
}

@Composable
fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
}

/**
 * Counts whole minutes since millis, and a time in the future counts as zero. Example: 59 seconds
 * gives "just now", 90 minutes gives "1 h ago", 1500 minutes gives "1 d ago".
 */
fun timeAgo(millis: Long): String {
    val minutes = (System.currentTimeMillis() - millis).coerceAtLeast(0L) / 60_000L
    return when {
        minutes < 1 -> "just now"
        minutes < 60 -> "$minutes min ago"
        minutes < 60 * 24 -> "${minutes / 60} h ago"
        else -> "${minutes / (60 * 24)} d ago"
    }
}

@Composable
fun Pill(text: String, container: Color, content: Color) {
    // A 99dp radius is more than half the label height, so the label renders as a capsule.
    Text(
        text,
        color = content,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.clip(RoundedCornerShape(99.dp)).background(container).padding(horizontal = 10.dp, vertical = 4.dp),
    )
}

/** A photo fetched from its URL; the grey box stays while it loads or when it can't. */
@Composable
fun ListingPhoto(url: String, modifier: Modifier = Modifier) {
    // Keyed on url, so a new URL restarts the load; a blank or malformed URL, a failed download,
    // or bytes that are not an image all leave null.
    val image by produceState<ImageBitmap?>(null, url) {
        value = withContext(Dispatchers.IO) {
            runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it)?.asImageBitmap() } }.getOrNull()
        }
    }
    // The grey background is drawn first and the image, once loaded, is cropped over it.
    Box(modifier.background(MaterialTheme.colorScheme.surfaceVariant)) {
        image?.let { Image(it, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
    }
}

@Composable
fun ListingMiniCard(listing: Listing, onClick: () -> Unit) {
    Column(Modifier.width(160.dp).clip(RoundedCornerShape(16.dp)).clickable(onClick = onClick)) {
        // A listing without photos passes an empty URL and shows only the grey box.
        ListingPhoto(listing.photoUrls.firstOrNull().orEmpty(), Modifier.fillMaxWidth().height(100.dp))
        Text(listing.title, style = MaterialTheme.typography.titleSmall, maxLines = 1, modifier = Modifier.padding(top = 6.dp))
        Text(listing.price.money(), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
    }
}

@Composable
fun SkeletonListingCard() {
    AppCard {
        Box(Modifier.fillMaxWidth().height(160.dp).background(MaterialTheme.colorScheme.surfaceVariant))
        Box(Modifier.padding(14.dp).width(180.dp).height(16.dp).background(MaterialTheme.colorScheme.surfaceVariant))
    }
}

/** A booking with whichever actions the caller passes; History passes none. */
@Composable
fun BookingCard(booking: Booking, onCancel: (() -> Unit)? = null, onChat: (() -> Unit)? = null, onReview: (() -> Unit)? = null) {
    // The whole card opens the review only when onReview is given; the cancel and chat buttons
    // likewise appear only with their callbacks.
    AppCard(if (onReview != null) Modifier.clickable(onClick = onReview) else Modifier) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(booking.listingTitle, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text("${booking.startDate} - ${booking.endDate}", style = MaterialTheme.typography.bodySmall)
            StatusPill(booking.status)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (onCancel != null) TextButton(onClick = onCancel, content = ButtonTexts.cancelRequestButtonText)
                if (onChat != null) TextButton(onClick = onChat, content = ButtonTexts.openChatButtonText)
            }
        }
    }
}

/** Shows the chosen category; tapping opens a searchable list. A blank choice means all. */
@Composable
fun CategoryPicker(selected: String, onSelect: (String) -> Unit, allLabel: String? = "All categories") {
    // query is not cleared when the dialog closes, so reopening shows the last filter.
    val open = remember { mutableStateOf(false) }
    val query = remember { mutableStateOf("") }
    // A blank selection shows allLabel; with allLabel null it shows "Category".
    AssistChip(onClick = { open.value = true }, label = { Text(selected.ifBlank { allLabel ?: "Category" }) })
    if (open.value) {
        // confirmButton is empty, so the dialog closes through the close icon, a tap outside or a
        // pick.
        AlertDialog(
            onDismissRequest = { open.value = false },
            confirmButton = {},
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Category", Modifier.weight(1f))
                    IconButton(onClick = { open.value = false }, content = CategoryPickerIcons.closeIcon)
                }
            },
            text = {
                Column {
                    OutlinedTextField(query.value, { query.value = it }, leadingIcon = CategoryPickerIcons.searchIcon, singleLine = true)
                    // When allLabel is set, it is listed first whatever the query; categories
                    // match the trimmed query without regard to case. Example: "  fl " keeps only
                    // "Flat".
                    val options = listOfNotNull(allLabel) + listingCategories.filter { it.contains(query.value.trim(), ignoreCase = true) }
                    LazyColumn {
                        items(options) { option ->
                            Text(
                                option,
                                Modifier.fillMaxWidth().clickable {
                                    // Picking the all option reports an empty string, matching the
                                    // blank-means-all rule.
                                    onSelect(if (option == allLabel) "" else option)
                                    open.value = false
                                }.padding(vertical = 12.dp),
                            )
                        }
                    }
                }
            },
        )
    }
}
