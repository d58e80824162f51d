/*
 * Robolectric Compose tests of the Bookings tab as the guest sees it: the list with dates, size,
 * price and status, the request cooldown banner, cancelling, chatting with the owner, and
 * reviewing approved stays. Bookings are made through helper calls, and the app is launched on
 * Bookings afterwards. Assertions cover both screen text and the owner's repository state, such as
 * notifications and chats.
 */
package com.welvetec.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Robolectric never idles with a text field in a dialog on a screen wider than 320dp (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class BookingsTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * The app is launched only after the test's setup, so the first load sees that data. Substring
     * matching lets callers match text that contains a live countdown.
     */
    private fun openBookings(text: String, substring: Boolean = false) {
        launch()
        rule.click("Bookings")
        rule.waitForText(text, substring)
    }

    @Test fun listsBookingsRefreshesAndShowsEmptyState() {
        me()
        openBookings("No bookings yet")
        // The booking is made after the empty screen has loaded, so it appears only once Refresh
        // is pressed.
        book("Loft A")
        rule.onNodeWithContentDescription("Refresh").performClick()
        rule.waitForText("Loft A")
        rule.onNodeWithText("2030-01-01 - 2030-02-01").assertExists()
        // Size and price share one line, and the price uses money() grouping, so 25000 shows as रू
        // 25,000.
        rule.onNodeWithText("40 m2 · रू 25,000").assertExists()
        rule.onNodeWithText("Pending").assertExists()
    }

    @Test fun requestStartsTheCooldown() {
        me()
        book("Loft B")
        // With the default 60-minute cooldown, a fresh request leaves 59 minutes and some seconds,
        // so only the prefix is matched.
        openBookings("Next booking request in 59:", substring = true)
    }

    @Test fun cancelPendingRequestNotifiesOwner() {
        me()
        val (owner, b) = book("Loft C")
        openBookings("Loft C")
        rule.onNodeWithContentDescription("Cancel").performClick()
        rule.waitForText("Cancelled")
        val note = runBlocking { owner.notifications() }.first()
        // The first of the owner's notifications must be the cancellation, and it must carry this
        // booking's id.
        assertEquals("booking_cancelled" to b.id, note.type to note.bookingId)
    }

    @Test fun chatStartsDirectChatWithOwnerInChatsTab() {
        val myId = me().session.value.user.id
        val (owner, _) = book("Loft D")
        openBookings("Loft D")
        rule.click("Chat")
        // Two Chats nodes, instead of one, show that the Chats screen opened beside its tab item.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Chats").fetchSemanticsNodes().size == 2 }
        assertTrue(runBlocking { owner.chats() }.any { it.otherUserId == myId })
    }

    @Test fun reviewApprovedStay() {
        me()
        val (owner, _) = book("Loft E", accept = true)
        openBookings("Loft E")
        rule.onNodeWithText("Loft E").performClick()
        // The content description "4" selects a rating of four, which the owner's notification
        // must then report.
        rule.onNodeWithContentDescription("4").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Quiet and bright")
        rule.click("Leave review")
        rule.waitForText("Reviewed")
        rule.onNodeWithText("Loft E").performClick()
        // A booking that has been reviewed no longer opens the rating dialog.
        rule.onNodeWithText("Rate your stay").assertDoesNotExist()
        val note = runBlocking { owner.notifications() }.first()
        assertEquals(listOf("review_received", "4", "Loft E"), listOf(note.type, "${note.rating}", note.listingTitle))
    }

    @Test fun onlyUnreviewedApprovedStaysOpenTheDialogAndARefusalKeepsIt() {
        me()
        Stubs.api.cooldownMinutes = 0
        try {
            // With the cooldown at zero, a second request can follow at once. Loft F is accepted
            // and Loft G stays pending.
            val (_, b) = book("Loft F", accept = true)
            book("Loft G")
            openBookings("Loft G")
            // A zero cooldown means no countdown banner.
            rule.onNodeWithText("Next booking request in", substring = true).assertDoesNotExist()
            rule.onNodeWithText("Loft G").performClick()
            rule.onNodeWithText("Rate your stay").assertDoesNotExist()
            rule.onNodeWithText("Loft F").performClick()
            // The review is stored directly while the dialog is open, so the dialog's own submit
            // is refused. The error must then show inside the dialog that is still open.
            runBlocking { device().submitListingReview(b.id, 5, "") }
            rule.click("Leave review")
            rule.waitForText("This booking can't be reviewed.")
            rule.onNode(hasText("This booking can't be reviewed.") and hasAnyAncestor(isDialog())).assertExists()
        } finally {
            Stubs.api.cooldownMinutes = 60
        }
    }
}
