package com.welvetec.app

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.model.Booking
import com.welvetec.app.model.ListingDraft
import com.welvetec.stubs.ApiStub
import com.welvetec.stubs.LocationIqStub
import kotlinx.coroutines.runBlocking

/** The stand-ins, started once per test JVM, with the app pointed at them. */
object Stubs {
    val api = ApiStub()
    val apiUrl: String = api.start()

    init {
        System.setProperty("welvetec.api.url", apiUrl)
        System.setProperty("welvetec.locationiq.url", LocationIqStub().start())
    }
}

/** Another phone: the same app storage under other names. */
private class OtherDevice(base: Context, val id: String) : ContextWrapper(base) {
    override fun getSharedPreferences(name: String, mode: Int) = super.getSharedPreferences("$id.$name", mode)
}

private var seq = 0

/** The app's repository on this phone (id "") or on another user's phone. */
fun device(id: String = ""): ApiMarketplaceRepository {
    val app = ApplicationProvider.getApplicationContext<Context>()
    return ApiMarketplaceRepository(if (id.isEmpty()) app else OtherDevice(app, id), Stubs.apiUrl)
}

/** Signs up a new user with a phone, through the app's own repository on the given phone. */
fun user(name: String, onDevice: String = name): ApiMarketplaceRepository = device(onDevice).also {
    runBlocking {
        it.signUp("${name.lowercase()}${++seq}@test.np", "secret1", name)
        it.savePhone("+9779800000000")
    }
}

/** This phone's user, in English, ready for the app to start. */
fun me(name: String = "Me"): ApiMarketplaceRepository = user(name, onDevice = "").also { it.setLanguage("en") }

/** This phone's user asks for a stay on a new owner's new listing (accepted if asked): the owner and the booking. */
fun book(title: String, accept: Boolean = false): Pair<ApiMarketplaceRepository, Booking> = user("Owner").let { owner ->
    owner to runBlocking {
        val b = device().requestBooking(owner.submitListing(ListingDraft(title = title, price = "25000", meters = "40")).id, "2030-01-01", "2030-02-01")
        if (accept) owner.acceptBooking(b.id) else b
    }
}

fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Clicks the clickable node showing text (a button, not a title with the same words). */
fun ComposeTestRule.click(text: String) = onNode(hasText(text) and hasClickAction()).performClick()
