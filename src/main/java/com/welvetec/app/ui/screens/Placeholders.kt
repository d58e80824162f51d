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

/** Placeholder: issue 6. */
@Composable
fun ChatsScreen(repository: ApiMarketplaceRepository, targetChatChannelId: String, onChatTargetOpened: () -> Unit) {}

/** Placeholder: issue 7. */
@Composable
fun AccountScreen(repository: ApiMarketplaceRepository, onOpenHistory: () -> Unit) {}

/** Placeholder: issue 6. */
internal fun loadChats(
    scope: kotlinx.coroutines.CoroutineScope,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    notice: androidx.compose.runtime.MutableState<String>,
    repository: ApiMarketplaceRepository,
    chats: androidx.compose.runtime.MutableState<List<com.welvetec.app.model.ChatSummary>>,
) {}

/** Placeholder: issue 6. */
internal fun loadMessages(
    scope: kotlinx.coroutines.CoroutineScope,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    notice: androidx.compose.runtime.MutableState<String>,
    repository: ApiMarketplaceRepository,
    messages: androidx.compose.runtime.MutableState<List<com.welvetec.app.model.ChatMessage>>,
    channelId: String,
) {}

/** Placeholder: issue 6. */
@Composable
internal fun ChatRow(chat: com.welvetec.app.model.ChatSummary, onSelect: () -> Unit, onOpen: () -> Unit) {}

/** Placeholder: issue 6. */
@Composable
internal fun MessageBubble(message: com.welvetec.app.model.ChatMessage, messages: List<com.welvetec.app.model.ChatMessage>, onReply: (com.welvetec.app.model.ChatMessage) -> Unit) {}

/** Placeholder: issue 4. */
internal val photoSuggestions = listOf("Living room", "Bedroom", "Kitchen", "Bathroom", "View", "Outside")
