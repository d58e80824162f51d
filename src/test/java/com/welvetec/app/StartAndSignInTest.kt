/*
 * Robolectric tests of first start and account handling in MainActivity, run against the in-memory
 * API server. Each test prepares this phone's storage through device(), user() or me(), launches
 * the activity, waits for screen texts, and then checks what the app stored in its repository.
 */
package com.welvetec.app

import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartAndSignInTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Replaces rather than appends, so the same fields can be refilled between attempts.
     */
    private fun fill(email: String, password: String) {
        rule.onNodeWithText("Email").performTextReplacement(email)
        rule.onNodeWithText("Password").performTextReplacement(password)
    }

    @Test fun firstStartPicksLanguageAndKeepsIt() {
        // Signed up on this phone but with no language set, so the app opens on the language
        // choice.
        user("Asha", onDevice = "")
        val app = launch()
        rule.onNodeWithText("English").assertExists()
        rule.onNodeWithText("नेपाली").performClick()
        rule.waitForText("खोज्नुहोस्")
        // Recreating the activity checks that the choice outlives it; the Nepali chat label must
        // show again.
        app.recreate()
        rule.waitForText("च्याट")
        assertEquals("ne", device().language.value)
    }

    @Test fun createAccountKeepsSessionAndRegistersDevice() {
        device().setLanguage("en")
        val app = launch()
        rule.click("New here? Create an account")
        fill("newa@test.np", "secret1")
        rule.onNodeWithText("Display name").performTextInput("Newa")
        rule.click("Create account")
        rule.waitForText("Add your phone number")
        // Polls the server until the new account has a device token on record.
        rule.waitUntil(10_000) { Stubs.api.deviceTokens("newa@test.np").isNotEmpty() }
        app.recreate()
        rule.waitForText("Add your phone number")
        assertEquals("Newa", device().session.value.user.displayName)
    }

    @Test fun signInRefusalsShowTheirMessages() {
        // Bina signs up on her own device, so this phone starts signed out; only her email is
        // kept.
        val email = user("Bina").session.value.user.email
        device().setLanguage("en")
        launch()
        rule.click("Sign in")
        rule.waitForText("Fill in every field.")
        fill(email, "wrong")
        rule.click("Sign in")
        rule.waitForText("Wrong email or password.")
        rule.click("New here? Create an account")
        fill(email, "secret1")
        rule.onNodeWithText("Display name").performTextInput("Bina again")
        rule.click("Create account")
        rule.waitForText("That email is already registered.")
        rule.click("Have an account? Sign in")
        fill(email, "secret1")
        rule.click("Sign in")
        rule.waitForText("Nivaas")
    }

    @Test fun phoneStepStoresDialCodeAndNumber() {
        val me = device().also { it.setLanguage("en") }
        // Signed up without a phone, so the app opens on the phone step.
        kotlinx.coroutines.runBlocking { me.signUp("nophone@test.np", "secret1", "Dipa") }
        launch()
        rule.waitForText("Add your phone number")
        rule.click("Continue")
        rule.waitForText("Enter your phone number.")
        // Opens the dial code picker from its default Nepal entry.
        rule.click("🇳🇵 +977")
        rule.onNodeWithText("🇮🇳 India +91").performClick()
        rule.onNodeWithText("Phone number").performTextInput("9812345678")
        rule.click("Continue")
        rule.waitForText("Nivaas")
        // Stored as the dial code followed by the digits, with nothing between them.
        assertEquals("+919812345678", device().session.value.user.phone)
    }

    @Test fun suspendedUserIsStoppedAndCanSignOut() {
        // The account is suspended on the server after it signed in on this phone.
        Stubs.api.suspendUser(me("Eka").session.value.user.email)
        launch()
        rule.waitForText("Your account is suspended.")
        rule.click("Sign out")
        rule.waitForText("New here? Create an account")
        assertTrue(!device().session.value.isSignedIn)
    }
}
