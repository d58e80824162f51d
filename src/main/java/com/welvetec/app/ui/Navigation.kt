/*
 * Defines the bottom tabs and the screens that can be pushed over them. Each tab pairs an outlined
 * icon with a filled one for its selected state; Chats uses ChatIcon for both.
 */
package com.welvetec.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Search
import androidx.compose.ui.graphics.vector.ImageVector

enum class MainTab(val icon: ImageVector, val selectedIcon: ImageVector) {
    Explore(Icons.Outlined.Search, Icons.Filled.Search),
    Bookings(Icons.Outlined.DateRange, Icons.Filled.DateRange),
    Owner(Icons.Outlined.Home, Icons.Filled.Home),
    Chats(ChatIcon, ChatIcon),
    Account(Icons.Outlined.AccountCircle, Icons.Filled.AccountCircle),
}

/** Screens pushed over the tab shell. */
sealed interface AppScreen {
    /**
     * Main is the tab shell itself.
     */
    data object Main : AppScreen
    /**
     * Detail and Business carry the id they load; the other screens need no argument.
     */
    data class Detail(val listingId: String) : AppScreen
    data object CreateListing : AppScreen
    data object History : AppScreen
    data object Notifications : AppScreen
    data class Business(val ownerId: String) : AppScreen
}
