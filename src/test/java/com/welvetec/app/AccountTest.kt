/*
 * Robolectric Compose tests of the Account area: editing the profile name and its blank check, the
 * theme choice surviving activity recreation, business verification with a picked document,
 * History and sign-out, and routing from notifications. Each test sets up its data before
 * launching the activity. It then drives the UI by visible text and content descriptions and
 * checks stored values directly.
 */
package com.welvetec.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welvetec.app.model.ListingDraft
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * An empty compose rule attaches to whatever activity the test starts, so each test launches
     * the app itself after its setup.
     */
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Kept so a test can recreate the activity or reach it through onActivity.
     */
    private lateinit var app: ActivityScenario<MainActivity>

    /**
     * The Sign out text is the signal that the Account screen has rendered.
     */
    private fun openAccount() {
        rule.onNodeWithContentDescription("Account").performClick()
        rule.waitForText("Sign out")
    }

    /**
     * Polls for up to 10 seconds until exactly n nodes carry the text. With n = 0 it waits for the
     * text to disappear.
     */
    private fun count(text: String, n: Int) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().size == n }

    @Test fun profileShowsAndEditsName() {
        // The email is read before launch so the screen can be checked against the signed-in
        // user's own value.
        val email = me("Mira").session.value.user.email
        app = launch()
        openAccount()
        rule.onNodeWithText(email).assertExists()
        rule.onNodeWithText("+9779800000000").assertExists()
        rule.onNodeWithContentDescription("Edit name").performClick()
        // The test expects a name made only of a space to be refused as blank.
        rule.onNodeWithText("Display name").performTextReplacement(" ")
        rule.click("Save")
        rule.waitForText("Name can't be blank.")
        rule.onNodeWithText("Display name").performTextReplacement("Mira Rai")
        rule.click("Save")
        // The Display name field going away means the edit dialog closed after a valid save.
        count("Display name", 0)
        rule.onNodeWithText("Mira Rai").assertExists()
        rule.onNodeWithContentDescription("Edit name").performClick()
        rule.onNodeWithText("Display name").performTextReplacement("Nope")
        // Closing instead of saving must drop the typed "Nope" and keep the saved name.
        rule.onNodeWithContentDescription("Close").performClick()
        rule.onNodeWithText("Mira Rai").assertExists()
    }

    @Test fun themeIsStoredAndKeptAcrossStarts() {
        me()
        app = launch()
        openAccount()
        rule.click("Dark")
        // The stored value is checked at once; the recreate below then proves the UI reads it
        // back.
        assertEquals("dark", device().themeMode.value)
        app.recreate()
        openAccount()
        // More than one node can say Dark, so the matcher narrows to the clickable option.
        rule.onNode(hasText("Dark") and hasClickAction()).assertIsSelected()
    }

    @Test fun businessVerificationUploadsDocumentAndShowsBadge() {
        me()
        app = launch()
        openAccount()
        rule.click("Verify business")
        // Submitting with nothing filled in must show the validation message first.
        rule.click("Submit")
        rule.waitForText("Add the business name and a document.")
        rule.onNodeWithText("Business name").performTextInput("Sherpa Stays")
        rule.click("Hostel")
        rule.click("Pick document")
        val doc = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "reg.pdf").apply { writeText("registration") }
        // No real picker runs under Robolectric. The pending activity-for-result is answered with
        // RESULT_OK and a file Uri, as a document picker would answer.
        app.onActivity { shadowOf(it).run { receiveResult(peekNextStartedActivityForResult().intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(doc))) } }
        rule.waitForText("Document added")
        rule.click("Submit")
        rule.waitForText("Your business is verified.")
        rule.onNodeWithContentDescription("Verified business").assertExists()
        rule.onNodeWithText("Sherpa Stays · Hostel").assertExists()
    }

    @Test fun historyOpensAndSignOutEndsSession() {
        me()
        app = launch()
        openAccount()
        rule.click("History")
        rule.waitForText("Recently viewed")
        // Back leaves History before Sign out is pressed.
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.click("Sign out")
        rule.waitForText("New here? Create an account")
        // The session is checked in the repository as well, not only through the sign-in screen
        // appearing.
        assertFalse(device().session.value.isSignedIn)
    }

    private fun tap(title: String) {
        rule.onNodeWithContentDescription("Notifications").performClick()
        rule.waitForText(title)
        rule.onNodeWithText(title).performClick()
    }

    @Test fun notificationsShowAreMarkedReadAndRoute() {
        me()
        // The cooldown is dropped to zero only so that both bookings go through. The finally block
        // restores 60 even if a booking throws.
        Stubs.api.cooldownMinutes = 0
        val (owner, first) = try { book("Stay One").also { book("Stay Two") } } finally { Stubs.api.cooldownMinutes = 60 }
        // The test expects this setup to leave five unread notifications for the device user, one
        // for each title tapped below.
        runBlocking {
            user("Guest").requestBooking(device().submitListing(ListingDraft(title = "My Flat", price = "9000")).id, "2030-03-01", "2030-04-01")
            owner.sendMessage(owner.acceptBooking(first.id).chatChannelId, "Welcome", "", emptyList())
            device().submitBusinessVerification("Me Stays", "Hotel", "doc")
        }
        app = launch()
        // 5 is the unread badge count on the notifications entry.
        rule.waitForText("5")
        tap("New booking request")
        count("Owner", 2)
        // After one notification is opened, the 5 badge must be gone.
        count("5", 0)
        tap("Booking accepted")
        rule.waitForText("Stay Two")
        val top = { t: String -> rule.onNodeWithText(t).fetchSemanticsNode().boundsInRoot.top }
        // Stay One was booked first, and the test expects it listed above Stay Two.
        assertTrue(top("Stay One") < top("Stay Two"))
        tap("New chat message")
        count("Chats", 2)
        tap("Your business is verified")
        rule.waitForText("Sign out")
        tap("Your listing is live")
        // Waits until neither text is on screen, which this test takes as the listing notification
        // having navigated away.
        rule.waitUntil(10_000) { listOf("Explore", "Your listing is live").all { rule.onAllNodesWithText(it).fetchSemanticsNodes().isEmpty() } }
    }
}
