/*
 * Builds the API repository and the LocationIQ client once per activity creation and hands both to
 * the Compose root, so every screen shares one session and one set of caches.
 */
package com.welvetec.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.data.LocationIqClient
import com.welvetec.app.ui.RentalApp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // System properties point the app at other servers (the stand-ins on this machine).
        val repository = ApiMarketplaceRepository(applicationContext, System.getProperty("welvetec.api.url") ?: BuildConfig.BASE_API_URL)
        // One property sets both the search host and the map host; without it the client keeps its
        // built-in defaults.
        val locationIqClient = System.getProperty("welvetec.locationiq.url")?.let { LocationIqClient(it, it) } ?: LocationIqClient()
        setContent { RentalApp(repository, locationIqClient) }
    }
}
