/*
 * Holds icon and loading-placeholder composables as properties of one object, so each lambda is
 * created once and the same instance is passed on every recomposition. Icons with a null content
 * description are skipped by accessibility services, while the clear, remove and close-map icons
 * carry spoken labels.
 */
package com.welvetec.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvetec.app.ui.common.SkeletonListingCard

/** Shared composable lambdas used by the explore screen. */
internal object ExploreSingletons {
  /**
   * Padding of 12 dp around a 24 dp icon gives a 48 dp footprint, tinted with the theme's primary
   * color.
   */
  internal val homeIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Home, null, Modifier.padding(12.dp).size(24.dp),
        tint = MaterialTheme.colorScheme.primary)
  }

  internal val searchIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Search, null)
  }

  internal val clearSearchIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Clear, "Clear search")
  }

  /**
   * Small inline icons use 16 dp so they sit beside text.
   */
  internal val sizeIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Settings, null, Modifier.size(16.dp))
  }

  internal val placeIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Place, null, Modifier.size(16.dp))
  }

  internal val favoriteIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Favorite, null, Modifier.size(16.dp))
  }

  internal val removeIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, "Remove", Modifier.size(16.dp))
  }

  /** Placeholder item shown while listings are loading. */
  internal val skeletonItem: @Composable LazyItemScope.(Int) -> Unit = {
      _: Int ->
    SkeletonListingCard()
  }

  internal val closeMapIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, "Close map")
  }

  internal val locationIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.LocationOn, null)
  }
}
