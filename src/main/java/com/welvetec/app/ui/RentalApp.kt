/*
 * Builds the app's root Compose UI. Language choice comes first, then a crossfade between sign-in,
 * verification and the main app, all read from repository flows. The main app keeps a remembered
 * back stack of AppScreen values and shows only its last entry; push and pop set navDirection
 * before changing the stack so the slide animation plays the right way. The tab, the per-tab focus
 * ids and the chat target live in RentalApp and are passed down to MainShell, which draws the top
 * bar, the tab content and the bottom pill bar. MainShell refreshes the badge counts from the
 * repository each time the tab changes.
 */
package com.welvetec.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.outlined.AccountCircle as OutlinedAccountCircle
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.data.LocationIqClient
import com.welvetec.app.model.AppNotification
import com.welvetec.app.model.BookingStatus
import com.welvetec.app.model.ChatSummary
import com.welvetec.app.model.Listing
import com.welvetec.app.model.ListingKind
import com.welvetec.app.ui.screens.AccountScreen
import com.welvetec.app.ui.screens.AuthScreen
import com.welvetec.app.ui.screens.BookingsScreen
import com.welvetec.app.ui.screens.BusinessScreen
import com.welvetec.app.ui.screens.ChatsScreen
import com.welvetec.app.ui.screens.CreateListingScreen
import com.welvetec.app.ui.screens.ExploreScreen
import com.welvetec.app.ui.screens.HistoryScreen
import com.welvetec.app.ui.screens.LanguageScreen
import com.welvetec.app.ui.screens.ListingDetailScreen
import com.welvetec.app.ui.screens.NotificationsScreen
import com.welvetec.app.ui.screens.OwnerDashboardScreen
import com.welvetec.app.ui.screens.VerificationGate
import com.welvetec.app.ui.theme.SpaciousTheme

/**
 * Lazily built 24x24 bell drawn in 24-unit viewport coordinates, created on first access and
 * reused after that. The black fill is only a base colour, because Icon applies its own tint to
 * the whole vector.
 */
private val BellIcon: ImageVector by lazy {
    ImageVector.Builder("Bell", 24.dp, 24.dp, 24f, 24f).apply {
        // First subpath: the bell body, with the top knob, curved shoulders and flared rim closing
        // along y=18.2.
        path(fill = SolidColor(Color.Black)) {
            moveTo(12f, 2.6f)
            curveTo(11.17f, 2.6f, 10.5f, 3.27f, 10.5f, 4.1f)
            verticalLineTo(4.9f)
            curveTo(8.04f, 5.55f, 6.5f, 7.8f, 6.5f, 10.4f)
            verticalLineTo(15.2f)
            lineTo(4.8f, 17.4f)
            verticalLineTo(18.2f)
            horizontalLineTo(19.2f)
            verticalLineTo(17.4f)
            lineTo(17.5f, 15.2f)
            verticalLineTo(10.4f)
            curveTo(17.5f, 7.8f, 15.96f, 5.55f, 13.5f, 4.9f)
            verticalLineTo(4.1f)
            curveTo(13.5f, 3.27f, 12.83f, 2.6f, 12f, 2.6f)
            close()
            // Second subpath: the clapper, a half-round below the rim spanning x 10 to 14.
            moveTo(12f, 21.4f)
            curveTo(13.1f, 21.4f, 14f, 20.5f, 14f, 19.4f)
            horizontalLineTo(10f)
            curveTo(10f, 20.5f, 10.9f, 21.4f, 12f, 21.4f)
            close()
        }
    }.build()
}

/**
 * Speech-bubble glyph: a rounded rectangle from (4,3) to (20,16) with a tail running down to the
 * lower left. Like BellIcon, it is built once and tinted by Icon.
 */
internal val ChatIcon: ImageVector by lazy {
    ImageVector.Builder("Chat", 24.dp, 24.dp, 24f, 24f).apply {
        path(fill = SolidColor(Color.Black)) {
            moveTo(4f, 5f)
            curveTo(4f, 3.9f, 4.9f, 3f, 6f, 3f)
            horizontalLineTo(18f)
            curveTo(19.1f, 3f, 20f, 3.9f, 20f, 5f)
            verticalLineTo(14f)
            curveTo(20f, 15.1f, 19.1f, 16f, 18f, 16f)
            horizontalLineTo(9.4f)
            lineTo(5.6f, 20f)
            curveTo(5.1f, 20.5f, 4f, 20.2f, 4f, 19.4f)
            verticalLineTo(5f)
            close()
        }
    }.build()
}

/**
 * Maps each tab to its localized title. Because the when has no else, adding a MainTab entry fails
 * to compile until it is mapped here.
 */
@Composable
private fun MainTab.label(strings: Strings): String = when (this) {
    MainTab.Explore -> strings.tabExplore
    MainTab.Bookings -> strings.tabBookings
    MainTab.Owner -> strings.tabOwner
    MainTab.Chats -> strings.tabChats
    MainTab.Account -> strings.tabAccount
}

/** Rent <-> Buy segmented control shown in the top bar of the shell. */
@Composable
private fun ModeSwitch(kind: ListingKind, onMode: (ListingKind) -> Unit) {
    // The labels come from the Strings provided by RentalApp's CompositionLocalProvider, so they
    // follow the chosen language.
    val strings = LocalStrings.current
    // The inner padding(3.dp) comes after background, so it insets the chips inside the grey
    // track. The clip comes before background so the track itself is rounded.
    Row(
        modifier = Modifier
            .padding(end = 12.dp)
            .clip(RoundedCornerShape(99.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(3.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Builds one chip per ListingKind entry. Any entry other than Rent is labelled with
        // strings.buy.
        ListingKind.entries.forEach { m ->
            val selected = kind == m
            // The selected chip gets the primary fill. clickable is placed before padding, so the
            // whole padded chip is tappable. Tapping the chip that is already selected still calls
            // onMode.
            Text(
                text = if (m == ListingKind.Rent) strings.rent else strings.buy,
                style = MaterialTheme.typography.labelLarge,
                color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier
                    .clip(RoundedCornerShape(99.dp))
                    .background(if (selected) MaterialTheme.colorScheme.primary else Color.Transparent)
                    .clickable { onMode(m) }
                    .padding(horizontal = 14.dp, vertical = 6.dp),
            )
        }
    }
}

/**
 * Root composable. It owns all navigation state, so that state survives switching between tabs and
 * pushed screens but is reset if RentalApp leaves composition.
 */
@Composable
fun RentalApp(
    repository: ApiMarketplaceRepository,
    locationIqClient: LocationIqClient,
) {
    // Each value is collected with lifecycle awareness, so a repository change such as a sign-in
    // or a language pick recomposes everything below.
    val session by repository.session.collectAsStateWithLifecycle()
    val themeMode by repository.themeMode.collectAsStateWithLifecycle()
    val browseMode by repository.browseMode.collectAsStateWithLifecycle()
    val language by repository.language.collectAsStateWithLifecycle()
    // Back stack of pushed screens. It starts as [Main], and pop never removes the last entry, so
    // Main is always the bottom.
    var screens by remember { mutableStateOf<List<AppScreen>>(listOf(AppScreen.Main)) }
    var tab by remember { mutableStateOf(MainTab.Explore) }
    // An empty string means no booking to focus. The same convention holds for the two ids below.
    var focusBookingId by remember { mutableStateOf("") }
    var focusOwnerId by remember { mutableStateOf("") }
    var openChatChannel by remember { mutableStateOf("") }
    // Direction of the in-flight pushed-screen transition: 1 = forward, -1 = back.
    var navDirection by remember { mutableIntStateOf(1) }
    // current drives the nav AnimatedContent. Its transitionSpec reads navDirection: going
    // forward, the new screen enters from a full width on the right while the old one drifts a
    // fifth of a width left. Going back mirrors this.
    val current = screens.last()

    // navDirection is set before the stack changes, so the recomposition triggered by the new list
    // already sees the forward direction.
    fun push(next: AppScreen) {
        navDirection = 1
        screens = screens + next
    }

    // Does nothing at the root, for example with screens=[Main], so the stack can never become
    // empty and screens.last() cannot throw.
    fun pop() {
        if (screens.size > 1) {
            navDirection = -1
            screens = screens.dropLast(1)
        }
    }

    // Clears the focus id of every tab other than the target, so a stale focus isn't reapplied on
    // a later visit. For example, with focusBookingId="b1", switchTab(Owner) clears it. Callers
    // therefore set the target tab's id before calling.
    fun switchTab(next: MainTab) {
        if (next != MainTab.Bookings) focusBookingId = ""
        if (next != MainTab.Owner) focusOwnerId = ""
        if (next != MainTab.Chats) openChatChannel = ""
        tab = next
    }

    // A blank channel id is ignored, and the tab stays unchanged.
    fun jumpToChat(channelId: String) {
        if (channelId.isBlank()) return
        openChatChannel = channelId
        switchTab(MainTab.Chats)
    }
    // System back: pop pushed screens / return to Explore instead of exiting.
    BackHandler(enabled = session.isSignedIn && session.isVerified && (screens.size > 1 || tab != MainTab.Explore)) {
        // Only active in the signed-in, verified app when there is something to undo; otherwise
        // back goes to the system. Pushed screens are popped first, and only at the root does back
        // return to Explore.
        if (screens.size > 1) pop() else switchTab(MainTab.Explore)
    }

    // Reruns whenever the token changes and skips a blank token. Each call is wrapped separately,
    // so a failing refreshMe still lets the token registration run.
    LaunchedEffect(session.token) {
        if (session.token.isBlank()) return@LaunchedEffect
        runCatching { repository.refreshMe() }
        runCatching { repository.registerFirebaseTokenIfAvailable() }
    }

    // Only the exact values "dark" and "light" force a theme. Any other value, including an empty
    // one, follows the system setting.
    val darkTheme = when (themeMode) {
        "dark" -> true
        "light" -> false
        else -> isSystemInDarkTheme()
    }
    // Sale mode switches the theme to the sale palette.
    val saleMode = browseMode == ListingKind.Sale
    // "ne" selects NepaliStrings, and every other value selects EnglishStrings.
    val strings = if (language == "ne") NepaliStrings else EnglishStrings
    // The sale flag swaps in the sale palette whenever browse mode is Sale, so flipping ModeSwitch
    // recolours the whole app.
    SpaciousTheme(useDarkTheme = darkTheme, sale = saleMode) {
        // Everything below, including LanguageScreen, reads its text from LocalStrings.
        CompositionLocalProvider(LocalStrings provides strings) {
        // No language chosen yet: pick the UI language before anything else.
        if (language.isBlank()) {
            // setLanguage updates the language flow. Once it is non-blank, the recomposition takes
            // the else branch.
            LanguageScreen { repository.setLanguage(it) }
        } else {
        // The states are checked in priority order. A signed-in but unverified session gives
        // "verify", and only a session that is both signed in and verified reaches "app".
        Crossfade(
            targetState = when {
                // Signed out always shows AuthScreen, whatever the verification flag says.
                !session.isSignedIn -> "auth"
                !session.isVerified -> "verify"
                else -> "app"
            },
            label = "root",
        ) { mode ->
            when (mode) {
                "auth" -> AuthScreen(repository)
                "verify" -> VerificationGate(session, repository)
                else -> AnimatedContent(
                    targetState = current,
                    transitionSpec = {
                        if (navDirection >= 0) {
                            (
                                slideInHorizontally(tween(330, easing = FastOutSlowInEasing)) { it } +
                                    fadeIn(tween(200), initialAlpha = 0f)
                                ) togetherWith (
                                slideOutHorizontally(tween(330, easing = FastOutSlowInEasing)) { -it / 5 } +
                                    fadeOut(tween(220), targetAlpha = 0f)
                                )
                        } else {
                            (
                                slideInHorizontally(tween(330, easing = FastOutSlowInEasing)) { -it / 5 } +
                                    fadeIn(tween(200), initialAlpha = 0f)
                                ) togetherWith (
                                slideOutHorizontally(tween(330, easing = FastOutSlowInEasing)) { it } +
                                    fadeOut(tween(220), targetAlpha = 0f)
                                )
                        }
                    },
                    label = "nav",
                ) { screen ->
                    when (screen) {
                        // Main shows the tab shell, and its callbacks route into push, switchTab
                        // and jumpToChat. In Detail, opening the listing already on screen is
                        // ignored, so the same listing does not stack twice; Detail and Business
                        // can otherwise push each other to any depth.
                        AppScreen.Main -> MainShell(
                            tab = tab,
                            repository = repository,
                            locationIqClient = locationIqClient,
                            focusClientBookingId = focusBookingId,
                            focusOwnerBookingId = focusOwnerId,
                            targetChatChannelId = openChatChannel,
                            onTab = { newTab -> switchTab(newTab) },
                            onListing = { push(AppScreen.Detail(it.id)) },
                            onCreateListing = { push(AppScreen.CreateListing) },
                            onOpenHistory = { push(AppScreen.History) },
                            onOpenNotifications = { push(AppScreen.Notifications) },
                            onOpenChat = { channelId -> jumpToChat(channelId) },
                            onChatTargetOpened = { openChatChannel = "" },
                        )
                        is AppScreen.Detail -> ListingDetailScreen(
                            listingId = screen.listingId,
                            repository = repository,
                            locationIqClient = locationIqClient,
                            onBack = ::pop,
                            onOpenListing = { listing ->
                                if (listing.id != screen.listingId) push(AppScreen.Detail(listing.id))
                            },
                            onOpenBusiness = { ownerId -> push(AppScreen.Business(ownerId)) },
                        )
                        // Leaving the form only pops the stack. Nothing is handed back to the
                        // screen below.
                        AppScreen.CreateListing -> CreateListingScreen(
                            repository = repository,
                            locationIqClient = locationIqClient,
                            onBack = ::pop,
                        )
                        // History entries open a Detail by id on top of History, so back returns
                        // to the history list.
                        AppScreen.History -> HistoryScreen(
                            repository = repository,
                            onBack = ::pop,
                            onListing = { listingId -> push(AppScreen.Detail(listingId)) },
                        )
                        // Each handler pops Notifications first, so the target replaces it instead
                        // of stacking on top. For a listing, the push runs after the pop, which
                        // leaves navDirection at 1 and plays the forward transition. The booking
                        // and request handlers set their focus id before switchTab, which keeps it.
                        AppScreen.Notifications -> NotificationsScreen(
                            repository = repository,
                            onBack = ::pop,
                            onOpenListing = { listingId ->
                                pop()
                                push(AppScreen.Detail(listingId))
                            },
                            onOpenBookings = { bookingId ->
                                pop()
                                focusBookingId = bookingId
                                switchTab(MainTab.Bookings)
                            },
                            onOpenOwnerBookings = { bookingId ->
                                pop()
                                focusOwnerId = bookingId
                                switchTab(MainTab.Owner)
                            },
                            onOpenChat = { channelId ->
                                pop()
                                jumpToChat(channelId)
                            },
                            onOpenProfile = {
                                pop()
                                switchTab(MainTab.Account)
                            },
                        )
                        is AppScreen.Business -> BusinessScreen(
                            ownerId = screen.ownerId,
                            repository = repository,
                            onBack = ::pop,
                            onOpenListing = { push(AppScreen.Detail(it.id)) },
                        )
                    }
                }
            }
        }
        }
        }
    }
}

/**
 * Tab host below the root stack. Callbacks with defaults do nothing when the caller leaves them
 * out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MainShell(
    tab: MainTab,
    repository: ApiMarketplaceRepository,
    locationIqClient: LocationIqClient,
    focusClientBookingId: String,
    focusOwnerBookingId: String,
    targetChatChannelId: String,
    onTab: (MainTab) -> Unit,
    onListing: (Listing) -> Unit,
    onCreateListing: () -> Unit,
    onOpenHistory: () -> Unit = {},
    onOpenNotifications: () -> Unit = {},
    onOpenChat: (String) -> Unit = {},
    onChatTargetOpened: () -> Unit = {},
) {
    // The top bar collapses as content scrolls up and reappears on any downward scroll. It gets
    // the scroll events through the nestedScroll modifier on the Scaffold.
    val topBar = TopAppBarDefaults.enterAlwaysScrollBehavior()
    // Collected again here so the top-bar switch shows the current browse mode.
    val browseMode by repository.browseMode.collectAsStateWithLifecycle()
    val strings = LocalStrings.current
    // Unlike the two counters below, this one has no cached seed and stays at 0 until
    // ownerBookings returns.
    var pendingRequests by remember { mutableIntStateOf(0) }
    // Seed the badges from the last cached notifications and chats; the
    // LaunchedEffect below refreshes them.
    var unreadNotifs by remember {
        // The cache is read once, when MainShell enters composition. Missing data gives 0; three
        // cached notifications with one read give 2.
        mutableIntStateOf(
            repository.cached<List<AppNotification>>("notifications")
                ?.count { !it.read } ?: 0,
        )
    }
    // This totals the per-chat unread counts rather than counting chats. For example, chats with 2
    // and 3 unread give 5.
    var unreadChats by remember {
        mutableIntStateOf(
            repository.cached<List<ChatSummary>>("chats")
                ?.sumOf { it.unreadCount } ?: 0,
        )
    }

    // Pending requests, unread bell and chats counters: refresh on tab change.
    LaunchedEffect(tab) {
        // Runs on first composition and again on each tab change, which cancels the previous run.
        // The three calls run one after another, and a failed call leaves its counter at the last
        // value.
        runCatching { repository.ownerBookings() }.onSuccess { list ->
            pendingRequests = list.count { it.status == BookingStatus.Requested }
        }
        // Counts the unread notifications for the bell badge.
        runCatching { repository.notifications() }.onSuccess { list ->
            unreadNotifs = list.count { !it.read }
        }
        // Totals the unread chat messages for the Chats badge.
        runCatching { repository.chats() }.onSuccess { list ->
            unreadChats = list.sumOf { it.unreadCount }
        }
    }

    // The bottom bar is the floating PillNavBar, and the content padding below keeps tab screens
    // clear of both bars.
    Scaffold(
        modifier = Modifier.nestedScroll(topBar.nestedScrollConnection),
        topBar = {
            TopAppBar(
                title = {
                    // Tapping the title jumps to the Account tab.
                    Text(
                        text = if (tab == MainTab.Explore) "Nivaas" else tab.label(strings),
                        style = MaterialTheme.typography.titleLarge,
                        modifier = Modifier.clickable { onTab(MainTab.Account) },
                    )
                },
                actions = {
                    ModeSwitch(kind = browseMode) { repository.setBrowseMode(it) }
                    IconButton(onClick = onOpenNotifications) {
                        // The bell badge shows the exact count from 1 to 9 and "9+" above that, so
                        // 12 shows "9+". At 0 the bell has no badge.
                        if (unreadNotifs > 0) {
                            BadgedBox(badge = {
                                Badge { Text(if (unreadNotifs > 9) "9+" else unreadNotifs.toString()) }
                            }) {
                                Icon(BellIcon, contentDescription = strings.notifications)
                            }
                        } else {
                            Icon(BellIcon, contentDescription = strings.notifications)
                        }
                    }
                    IconButton(onClick = { onTab(MainTab.Account) }) {
                        // The filled avatar marks that Account is the active tab, since Account
                        // has no entry in the bottom bar.
                        Icon(
                            if (tab == MainTab.Account) Icons.Filled.AccountCircle else Icons.Outlined.OutlinedAccountCircle,
                            contentDescription = strings.tabAccount,
                        )
                    }
                },
                scrollBehavior = topBar,
            )
        },
        bottomBar = { PillNavBar(tab, pendingRequests, unreadChats, onTab) },
    ) { padding ->
        // Tab switches: fade in with a slight upward slide, no horizontal direction.
        AnimatedContent(
            targetState = tab,
            transitionSpec = {
                (
                    fadeIn(tween(200, easing = FastOutSlowInEasing), initialAlpha = 0f) +
                        slideInVertically(tween(260, easing = FastOutSlowInEasing)) { it / 22 }
                    ) togetherWith fadeOut(tween(140), targetAlpha = 0f)
            },
            label = "tab",
        ) { activeTab ->
            Box(Modifier.padding(padding).fillMaxSize()) {
                // Focus ids reach only the tab they belong to. Chats gets the target channel and
                // onChatTargetOpened, which clears it in RentalApp so the chat isn't reopened on
                // the next visit.
                when (activeTab) {
                    // Tapping a listing calls onListing, which pushes a Detail screen over the
                    // shell.
                    MainTab.Explore -> ExploreScreen(repository, locationIqClient, onListing)
                    // onOpenChat goes through jumpToChat, which switches to Chats with that
                    // channel.
                    MainTab.Bookings -> BookingsScreen(repository, focusClientBookingId, onOpenChat = onOpenChat)
                    // onCreateListing pushes CreateListing over the shell.
                    MainTab.Owner -> OwnerDashboardScreen(repository, onCreateListing, focusOwnerBookingId, onOpenChat = onOpenChat)
                    // Receives the chat target and reports back once it has opened it.
                    MainTab.Chats -> ChatsScreen(repository, targetChatChannelId, onChatTargetOpened)
                    // onOpenHistory pushes History over the shell.
                    MainTab.Account -> AccountScreen(repository, onOpenHistory)
                }
            }
        }
    }
}

/**
 * Floating pill bottom bar: a rounded surface with a pill highlight behind the
 * selected tab's icon. Account is not listed here; it is reached from the top bar.
 */
@Composable
private fun PillNavBar(tab: MainTab, pendingRequests: Int, unreadChats: Int, onTab: (MainTab) -> Unit) {
    // Tab labels use the same localized strings as the top bar.
    val strings = LocalStrings.current
    // Haptic feedback is read here and used by the item click handlers below.
    val haptic = LocalHapticFeedback.current
    // navigationBarsPadding keeps the pill above the system navigation bar, and the outer padding
    // leaves a gap around it so it floats.
    Box(
        Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 14.dp, vertical = 10.dp),
    ) {
        // The shadow, tonal elevation and translucent outline set the pill apart from the content
        // behind it.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(32.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 3.dp,
            shadowElevation = 16.dp,
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f)),
        ) {
            // SpaceBetween combined with the weighted items below splits the width evenly across
            // the visible tabs.
            Row(
                Modifier
                    .padding(horizontal = 6.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Account stays reachable from the top bar's profile button.
                MainTab.entries.filter { it != MainTab.Account }.forEach { t ->
                    val selected = tab == t
                    // Animates toward a fully transparent copy of the same colour rather than
                    // plain Transparent, so the pill fades out without shifting hue.
                    val pillColor by animateColorAsState(
                        if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0f),
                        label = "navPill",
                    )
                    // The icon and label tint animate together, so both change colour as the
                    // selection moves.
                    val tint by animateColorAsState(
                        if (selected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurfaceVariant,
                        label = "navTint",
                    )
                    // weight(1f) gives each tab an equal slot. The null indication removes the
                    // ripple, so the pill highlight is the only visual feedback.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(22.dp))
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                            ) {
                                // The haptic tick fires only when the tab changes. Tapping the
                                // current tab still calls onTab, which clears the focus ids of the
                                // other tabs.
                                if (tab != t) haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                onTab(t)
                            }
                            .padding(vertical = 4.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Box(
                            Modifier
                                .clip(RoundedCornerShape(99.dp))
                                .background(pillColor)
                                .padding(horizontal = 14.dp, vertical = 4.dp),
                        ) {
                            // Only Owner (pending requests) and Chats (unread messages) ever show
                            // a badge; every other tab gets 0.
                            val count = when (t) {
                                MainTab.Owner -> pendingRequests
                                MainTab.Chats -> unreadChats
                                else -> 0
                            }
                            // Selected tabs use their filled icon variant.
                            val icon = if (selected) t.selectedIcon else t.icon
                            val iconLabel = t.label(strings)
                            // Unlike the bell, this badge has no cap, so 12 shows "12". A count of
                            // 0 shows no badge.
                            if (count > 0) {
                                BadgedBox(badge = { Badge { Text(count.toString()) } }) {
                                    // The icon is fixed at 22dp and uses the animated tint.
                                    Icon(icon, contentDescription = iconLabel, modifier = Modifier.size(22.dp), tint = tint)
                                }
                            } else {
                                // Same icon with no badge, kept the same size so the layout
                                // doesn't shift when a badge appears.
                                Icon(icon, contentDescription = iconLabel, modifier = Modifier.size(22.dp), tint = tint)
                            }
                        }
                        // Small gap between the pill and the label.
                        Spacer(Modifier.height(3.dp))
                        // maxLines = 1 keeps longer localized labels from wrapping and making the
                        // bar taller.
                        Text(
                            text = t.label(strings),
                            style = MaterialTheme.typography.labelSmall,
                            color = tint,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}
