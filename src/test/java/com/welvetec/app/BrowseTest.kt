/*
 * Robolectric Compose tests of browsing. They cover the Explore feed split by Rent and Buy;
 * search, category and place filters; a listing's page with share, photo viewer and similar
 * listings; an owner's business page; booking requests with date and cooldown checks; and History.
 * Listings are seeded under other users before launch. Ordering is proved by comparing vertical
 * positions on screen, and opened pages are proved through the device repository's recently viewed
 * list.
 */
package com.welvetec.app

import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.swipeUp
import com.welvetec.app.model.ListingDraft
import com.welvetec.app.model.ListingKind
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Creates the user, submits each draft in order, blocks until all are stored, and returns that
     * user so the test can act as owner later.
     */
    private fun seed(owner: String, vararg drafts: ListingDraft) = user(owner).also { o -> runBlocking { drafts.forEach { o.submitListing(it) } } }

    /**
     * Asserts after the rule's idle wait that no node carries the text.
     */
    private fun gone(text: String) = rule.onAllNodesWithText(text).assertCountEquals(0)

    /**
     * Top edge in root coordinates. A smaller value means higher on screen.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /**
     * Returns the scenario so callers can press back or reach the activity.
     */
    private fun open(title: String) = launch().also {
        rule.waitForText(title)
        rule.click(title)
    }

    @Test fun exploreShowsTheModeAndOpensAListing() {
        seed("Owner", ListingDraft(title = "Sunny flat A1", price = "25750", meters = "47", description = "Quiet street A1"),
            ListingDraft(kind = ListingKind.Sale, title = "Villa A1", price = "9000000"))
        me()
        launch()
        rule.waitForText("Sunny flat A1")
        // 25750 passes through money() and shows as रू 25,750.
        rule.onNodeWithText("रू 25,750").assertExists()
        rule.onNodeWithText("47 m2").assertExists()
        // The sale listing stays hidden in the default Rent mode until Buy is chosen.
        gone("Villa A1")
        rule.click("Buy")
        rule.waitForText("Villa A1")
        gone("Sunny flat A1")
        rule.click("Map")
        rule.onNodeWithContentDescription("Close map").performClick()
        // Closing must remove the map, leaving no Close map node.
        rule.onAllNodesWithContentDescription("Close map").assertCountEquals(0)
        rule.click("Rent")
        rule.waitForText("Sunny flat A1")
        rule.click("Sunny flat A1")
        rule.waitForText("Quiet street A1")
    }

    // At the usual 411dp width a text field in a dialog (the category search) never lets Compose
    // idle under Robolectric (robolectric/robolectric#8460); 320dp is not affected.
    @Config(qualifiers = "w320dp-h891dp")
    @Test fun exploreNarrowsBySearchCategoryAndPlace() {
        // The coordinates put one listing in Thamel and one in Patan, so the place filter has a
        // distance to sort by.
        seed("Sita", ListingDraft(title = "Zq room Thamel", category = "Room", price = "8000", lat = 27.7154, lon = 85.3123),
            ListingDraft(title = "Zq house Patan", category = "House", price = "60000", lat = 27.6727, lon = 85.3253))
        me()
        launch()
        rule.waitForText("Zq house Patan")
        // The query is lower case while the titles are capitalised, so matching must ignore case
        // to keep only the room.
        rule.onNodeWithText("Search title or address").performTextInput("zq room")
        gone("Zq house Patan")
        rule.onNodeWithContentDescription("Clear search").performClick()
        rule.click("All categories")
        rule.onNodeWithText("House").performClick()
        gone("Zq room Thamel")
        // The chip now reads House, so tapping it reopens the picker to choose All categories.
        rule.click("House")
        rule.onNodeWithText("All categories").performClick()
        // The IME action runs the place lookup, and its result appears as a suggestion to tap.
        rule.onNodeWithText("Near a place").run { performTextInput("Thamel"); performImeAction() }
        rule.waitForText("Thamel, Kathmandu, Nepal")
        rule.click("Thamel, Kathmandu, Nepal")
        // With Thamel chosen, the nearer Thamel room sorts above the Patan house.
        assertTrue(top("Zq room Thamel") < top("Zq house Patan"))
        rule.onNodeWithContentDescription("Remove").performClick()
        // Removing the place puts the house above the room again.
        assertTrue(top("Zq house Patan") < top("Zq room Thamel"))
        rule.onNodeWithText("Search title or address").performTextInput("nothing like this")
        rule.waitForText("No listings")
    }

    @Test fun listingPageRecordsSharesZoomsAndLeadsToSimilar() {
        val photo = Stubs.apiUrl + "/uploads/none"
        seed("Nabin", ListingDraft(title = "Similar flat B2", category = "Flat", price = "18000"),
            ListingDraft(title = "Garden flat B2", category = "Flat", price = "30000", meters = "60", description = "Near the garden", photoUrls = listOf(photo, photo)))
        me()
        open("Garden flat B2")
        rule.waitForText("Near the garden")
        rule.onNodeWithText("60 m2 · Flat").assertExists()
        // Opening the page records it. The first recently viewed entry must be this listing, and
        // its id feeds the share-text check.
        val id = device().recentlyViewed().first().also { assertEquals("Garden flat B2", it.title) }.id
        rule.onNodeWithContentDescription("Share").performClick()
        // Share goes through a chooser, so the actual send Intent is the EXTRA_INTENT inside the
        // started activity.
        val sent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Garden flat B2\n${BuildConfig.BASE_API_URL}/listings/$id", sent.getStringExtra(Intent.EXTRA_TEXT))
        rule.onNodeWithContentDescription("Photo 1 of 2").performClick()
        // The viewer's pager scrolls by whole pages: 0 on the first photo, its maximum on the second.
        val viewer = rule.onNode(hasScrollAction() and hasAnyAncestor(isDialog()))
        // The value divided by the maximum is 0 on the first of two photos and 1 on the second.
        fun shown() = viewer.fetchSemanticsNode().config[SemanticsProperties.HorizontalScrollAxisRange].let { it.value() / it.maxValue() }
        viewer.performTouchInput { swipeLeft() }
        assertEquals(1f, shown())
        viewer.performTouchInput { swipeRight() }
        assertEquals(0f, shown())
        // Zoomed in by a pinch, a drag pans the photo and does not page; a double-tap zooms back out.
        viewer.performTouchInput { pinch(center - Offset(10f, 0f), center - Offset(200f, 0f), center + Offset(10f, 0f), center + Offset(200f, 0f)) }
        viewer.performTouchInput { swipeLeft() }
        // It stays 0 because the zoomed photo takes the drag as a pan.
        assertEquals(0f, shown())
        viewer.performTouchInput { doubleClick() }
        viewer.performTouchInput { swipeLeft() }
        assertEquals(1f, shown())
        rule.onNodeWithContentDescription("Close").performClick()
        rule.onAllNodesWithContentDescription("Close").assertCountEquals(0)
        // performScrollTo stops at the LazyRow; swipe the page itself up to the similar cards.
        rule.onNode(hasScrollAction() and hasAnyChild(hasText("Similar listings"))).performTouchInput { swipeUp() }
        rule.click("Similar flat B2")
        // Waits until recently viewed puts the similar listing first, which proves its page
        // opened.
        rule.waitUntil(10_000) { device().recentlyViewed().first().title == "Similar flat B2" }
    }

    @Test fun businessPageShowsVerifiedOwnerAndListings() {
        val owner = seed("Hari", ListingDraft(title = "Office C3", price = "50000"), ListingDraft(title = "Shop C3", price = "40000"))
        // Verification is what should make the business name Himal Homes show on the listing page.
        runBlocking { owner.submitBusinessVerification("Himal Homes", "Agency", "doc") }
        me()
        open("Shop C3")
        rule.waitForText("Himal Homes")
        // The owner's name also appears as plain text. The clickable node is the one that leads to
        // the business page, and it is scrolled into view first.
        rule.onNode(hasText("Hari") and hasClickAction()).performScrollTo().performClick()
        rule.waitForText("Agency")
        rule.onNodeWithContentDescription("Verified business").assertExists()
        rule.click("Office C3")
        rule.waitUntil(10_000) { device().recentlyViewed().first().title == "Office C3" }
    }

    @Test fun bookingRequestRefusesBadDatesAndCooldown() {
        val owner = seed("Gita", ListingDraft(title = "Room D4", price = "9000"))
        me()
        open("Room D4")
        // Replaces both date fields and taps Request, scrolling each into view first.
        fun ask(start: String, end: String) {
            rule.onNodeWithText("Start (yyyy-MM-dd)").performScrollTo().performTextReplacement(start)
            rule.onNodeWithText("End (yyyy-MM-dd)").performScrollTo().performTextReplacement(end)
            rule.onNode(hasText("Request") and hasClickAction()).performScrollTo().performClick()
        }
        // An end date before the start date must be refused.
        ask("2030-02-10", "2030-02-01")
        rule.waitForText("Pick valid dates (yyyy-MM-dd).")
        ask("2030-02-01", "2030-02-10")
        rule.waitForText("Request sent. The owner will answer soon.")
        val note = runBlocking { owner.notifications() }.first()
        assertEquals("booking_requested" to "booking", note.type to note.linkType)
        // A second request straight after the first hits the 60-minute cooldown.
        ask("2030-03-01", "2030-03-10")
        rule.waitForText("You can request again in", substring = true)
    }

    @Test fun historyShowsViewedListingsAndPastBookings() {
        val owner = seed("Ravi", ListingDraft(title = "Viewed flat E5", price = "12000", description = "Top floor E5"))
        me()
        // This accepted stay lies in 2020, and the test expects History to list it as Completed.
        runBlocking {
            val old = owner.submitListing(ListingDraft(title = "Old stay E5", price = "9000"))
            owner.acceptBooking(device().requestBooking(old.id, "2020-01-01", "2020-01-31").id)
        }
        val app = open("Viewed flat E5")
        rule.waitForText("Top floor E5")
        // Back leaves the listing page so the Account entry can be reached.
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithContentDescription("Account").performClick()
        rule.click("History")
        rule.waitForText("Completed")
        rule.onNodeWithText("Old stay E5").assertExists()
        rule.click("Viewed flat E5")
        rule.waitForText("Top floor E5")
    }
}
