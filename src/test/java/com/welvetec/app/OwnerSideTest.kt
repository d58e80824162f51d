/*
 * Robolectric tests of the owner side of MainActivity, run through its Compose screens against the
 * in-memory API server that Stubs starts. Each test creates accounts through the app's repository
 * (me, user), launches the activity, acts on visible texts, and then reads the outcome back from
 * the server through those repositories.
 */
package com.welvetec.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.welvetec.app.model.ListingDraft
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OwnerSideTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Needs a signed-in user on this phone before launch, and returns once the Title field shows,
     * so callers can type at once.
     */
    private fun openForm() {
        rule.click("Owner")
        rule.waitForText("Create listing")
        rule.click("Create listing")
        rule.waitForText("Title")
    }

    // A text field in a dialog (the category picker's search) never gets idle on a window wider
    // than 320dp under Robolectric (robolectric/robolectric#8460).
    @Config(qualifiers = "w320dp-h891dp")
    @Test fun createListingThroughTheForm() {
        val me = me("Lila")
        val photo = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "a.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val app = launch()
        openForm()
        rule.onNodeWithText("Title").performTextInput("Lakeside room")
        rule.onNodeWithText("Price").performTextInput("12000")
        rule.click("Category")
        rule.onNodeWithText("Flat").performClick()
        rule.onNodeWithText("Address").performTextInput("Patan Dhoka")
        rule.onNodeWithContentDescription("Search address").performClick()
        rule.waitForText("Patan Dhoka, Lalitpur, Nepal")
        // The latitude asserted at the end (27.679) is expected to come from picking this
        // suggestion.
        rule.click("Patan Dhoka, Lalitpur, Nepal")
        // Robolectric starts no picker or camera, so after the click this takes the intent the app
        // launched for a result and hands back RESULT_OK with the given data; the click must come
        // first, since before it there is no started activity to answer.
        fun answer(button: String, result: Intent) {
            rule.onNode(hasText(button) and hasClickAction()).performScrollTo().performClick()
            app.onActivity {
                val activity = shadowOf(it)
                activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
            }
        }
        answer("Add photos", Intent().setData(Uri.fromFile(photo)))
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Remove photo").fetchSemanticsNodes().isNotEmpty() }
        // The camera would write the file behind the FileProvider Uri it was given.
        File(photo.parentFile, "videos/listing.mp4").apply { parentFile!!.mkdirs() }.writeBytes(byteArrayOf(4, 5))
        // The result carries no data, so the video can only come from the file written just above,
        // which must exist before this call.
        answer("Record video", Intent())
        rule.waitForText("Video added")
        rule.click("Submit")
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Title").fetchSemanticsNodes().isEmpty() }
        assertEquals("Submitted for review.", ShadowToast.getTextOfLatestToast())
        // single() also fails the test if the submit created no listing or more than one.
        val listing = runBlocking { me.listings(ownerId = me.session.value.user.id) }.single()
        // Four fields in one assert; the price typed as "12000" must come back as the Long 12000.
        assertEquals(listOf("Lakeside room", "Flat", 12000L, 27.679), listOf(listing.title, listing.category, listing.price, listing.lat))
        assertArrayEquals(byteArrayOf(1, 2, 3), URL(listing.photoUrls.single()).readBytes())
        assertArrayEquals(byteArrayOf(4, 5), URL(listing.videoUrl).readBytes())
        assertEquals(ListingDraft(), me.draft())
    }

    @Test fun ownerDeclinesOneRequestAndAcceptsAnother() {
        val owner = me("Omi")
        // The listing is made through the repository, not the form, and the test server approves
        // it at once, so it can be booked right away.
        val listing = runBlocking { owner.submitListing(ListingDraft(title = "Omi's flat", price = "9000")) }
        // Each client signs up on a device named after them, so their sessions don't overwrite the
        // owner's on this phone.
        val clients = listOf("Asha", "Bina").map { name ->
            user(name).also { runBlocking { it.requestBooking(listing.id, "2030-09-01", "2030-09-30") } }
        }
        launch()
        rule.click("Owner")
        rule.waitForText("Bina")
        // Newest first: Bina's request is on top.
        rule.onAllNodes(hasText("Decline") and hasClickAction())[0].performClick()
        // One Decline button left means Bina's request is answered and Asha's still waits.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Decline").fetchSemanticsNodes().size == 1 }
        rule.click("Accept")
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Accept").fetchSemanticsNodes().isEmpty() }
        val (asha, bina) = clients.map { runBlocking { it.bookings() }.single() }
        assertEquals(listOf("approved", "rejected"), listOf(asha.status, bina.status))
        // Only accepting opens a chat, so Asha (clients[0]) must have exactly the channel named on
        // her booking.
        assertEquals(listOf(asha.chatChannelId), runBlocking { clients[0].chats() }.map { it.channelId })
    }

    @Test fun draftIsKeptThroughRefusalsAndRestored() {
        me("Dev")
        launch()
        openForm()
        rule.click("Submit")
        rule.waitForText("Add a title.")
        rule.onNodeWithText("Title").performTextInput("Hill house")
        rule.onNodeWithContentDescription("Add").performClick()
        rule.onNodeWithText("Custom category").performTextInput("Treehouse")
        rule.click("Submit")
        // Still refused, now for the missing price; the title and custom category typed so far are
        // what should be kept.
        rule.waitForText("Add a price.")
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Title").fetchSemanticsNodes().isEmpty() }
        // Reopening must show the kept title, the custom category text and its Cancel custom icon,
        // so the form comes back in custom-category mode.
        rule.click("Create listing")
        rule.waitForText("Hill house")
        rule.onNodeWithText("Treehouse").assertExists()
        rule.onNodeWithContentDescription("Cancel custom").assertExists()
    }
}
