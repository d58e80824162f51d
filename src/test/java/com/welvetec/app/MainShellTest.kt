/*
 * Robolectric Compose test of the main shell: bottom-bar badges, switching to Buy mode, the Owner
 * screen, back navigation, and keeping the browse mode across recreation. Setup gives the device
 * user ten listings, a guest booking request with the cooldown lifted, and two unread chat
 * messages before launch.
 */
package com.welvetec.app

import com.welvetec.app.model.ListingDraft
import com.welvetec.app.model.ListingKind
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun badgesModeSwitchTitleAndBack() {
        val me = me("Hari")
        val guest = user("Guest")
        runBlocking {
            val listings = (1..10).map { me.submitListing(ListingDraft(title = "Flat $it", price = "20000")) }
            Stubs.api.cooldownMinutes = 0
            // The finally block restores the 60-minute cooldown even if the request throws.
            try { guest.requestBooking(listings[0].id, "2030-01-01", "2030-02-01") } finally { Stubs.api.cooldownMinutes = 60 }
            val channel = guest.startDm(me.session.value.user.id)
            repeat(2) { guest.sendMessage(channel, "Hello $it", "", emptyList()) }
        }
        val app = launch()
        rule.waitForText("9+") // 10 listings approved and a request: 11 unread
        rule.waitForText("1") // the pending request on the Owner tab
        rule.waitForText("2") // two unread chat messages
        rule.click("Buy")
        // The switch is checked in the stored browse mode, not only on screen.
        rule.waitUntil { device().browseMode.value == ListingKind.Sale }
        rule.click("Owner")
        rule.waitForText("Owner")
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Back from Owner must return to the screen titled Nivaas.
        rule.waitForText("Nivaas")
        rule.click("Nivaas")
        rule.waitForText("Account")
        app.recreate()
        // After recreation the stored browse mode must still be Sale.
        assertEquals(ListingKind.Sale, device().browseMode.value)
    }
}
