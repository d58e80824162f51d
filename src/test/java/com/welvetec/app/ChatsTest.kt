/*
 * Robolectric Compose tests of chats: the chat list with its unread count and Accept action,
 * message order in a thread, read marking, send gating, replying with picked attachments, opening
 * a chat from a notification, and the error for an empty send. Before launch, a second user opens
 * a direct chat with the device's user and sends texts through the repository. File picks are
 * answered through Robolectric's shadow activity.
 */
package com.welvetec.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.welvetec.app.data.ApiMarketplaceRepository
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatsTest {
    @get:Rule val rule = createEmptyComposeRule()

    /** Ravi starts a chat with this phone's new user and sends texts; returns Ravi and the channel. */
    private fun chatFromRavi(vararg texts: String): Pair<ApiMarketplaceRepository, String> {
        // The device user is created first so its id can be the target of the direct chat.
        val myId = me().session.value.user.id
        val ravi = user("Ravi")
        // Messages are sent in argument order on the new channel. The channel is returned together
        // with the sender's repository.
        return ravi to runBlocking { ravi.startDm(myId).also { c -> texts.forEach { ravi.sendMessage(c, it, "", emptyList()) } } }
    }

    /**
     * Polls for up to 10 seconds until no node shows the text.
     */
    private fun gone(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /** Answers the system file picker with a small file of that name. */
    private fun pick(app: ActivityScenario<MainActivity>, name: String) {
        // Attach must be tapped first, because the result is delivered to the most recently
        // started activity-for-result intent.
        rule.onNodeWithContentDescription("Attach").performClick()
        app.onActivity {
            // The file is written to the activity's cache so the returned file Uri points at real
            // content.
            val file = File(it.cacheDir, name).apply { writeText("plan") }
            shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // Seeing the file name shows the attachment was added to the draft.
        rule.waitForText(name)
    }

    @Test fun listShowsChatsRefreshesAndAccepts() {
        val (ravi, channel) = chatFromRavi("Is the room free?")
        launch()
        rule.click("Chats")
        rule.waitForText("Is the room free?")
        runBlocking { ravi.sendMessage(channel, "Hello?", "", emptyList()) }
        rule.onNodeWithContentDescription("Refresh").performClick()
        rule.waitForText("Hello?")
        // 2 is the unread count once the second message has arrived.
        rule.onNodeWithText("2").assertExists()
        rule.click("Accept")
        rule.waitForText("Open")
        // The acceptance is confirmed in the repository too.
        assertTrue(runBlocking { device().chats() }.single().accepted)
    }

    @Test fun threadShowsOldestFirstMarksReadAndAcceptsNow() {
        chatFromRavi("First", "Second")
        launch()
        rule.click("Chats")
        rule.waitForText("Second")
        rule.click("Ravi")
        rule.waitForText("First")
        // The older message must sit higher on screen.
        assertTrue(top("First") < top("Second"))
        // Opening the thread must clear the unread count in the repository.
        assertEquals(0, runBlocking { device().chats() }.single().unreadCount)
        // Send stays disabled until the chat is accepted.
        rule.onNodeWithContentDescription("Send").assertIsNotEnabled()
        rule.click("Accept now")
        gone("Accept now")
        rule.onNodeWithContentDescription("Send").assertIsEnabled()
        rule.click("Back")
        rule.waitForText("Open")
    }

    @Test fun sendsReplyWithAttachment() {
        val (ravi, channel) = chatFromRavi("Can I see it Sunday?")
        // The chat is accepted in advance so replying is allowed.
        runBlocking { device().acceptChat(channel) }
        val app = launch()
        rule.click("Chats")
        rule.waitForText("Open")
        rule.click("Open")
        rule.waitForText("Can I see it Sunday?")
        rule.click("Reply")
        rule.onNode(hasSetTextAction()).performTextInput("Yes, at 10")
        pick(app, "a.txt")
        pick(app, "b.txt")
        // Each attachment row has its own Remove action, and the first one belongs to a.txt.
        rule.onAllNodes(hasText("Remove") and hasClickAction())[0].performClick()
        gone("a.txt")
        rule.click("Clear")
        gone("b.txt")
        pick(app, "plan.pdf")
        rule.onNodeWithContentDescription("Send").performClick()
        // Two Reply nodes mean the sent message now shows in the thread with its own Reply action.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Reply").fetchSemanticsNodes().size == 2 }
        // The sender's side sees one unread message, the reply.
        assertEquals(1, runBlocking { ravi.chats() }.single().unreadCount)
        // The first two messages are the original and the reply, so the reply must point back at
        // the first.
        val (first, sent) = runBlocking { ravi.messages(channel) }
        assertEquals(first.id, sent.replyToId)
        assertEquals(listOf("plan.pdf"), sent.attachments.map { it.name })
        rule.click("plan.pdf")
        // Tapping the attachment must start an outside viewer on its URL.
        app.onActivity { assertEquals(sent.attachments[0].url, shadowOf(it).nextStartedActivity.dataString) }
    }

    @Test fun notificationOpensItsChat() {
        chatFromRavi("Are you there?")
        launch()
        rule.onNodeWithContentDescription("Notifications").performClick()
        rule.waitForText("New chat message")
        rule.click("New chat message")
        rule.waitForText("Accept now")
        rule.onNodeWithText("Are you there?").assertExists()
        // The target was handed back, so the list stays once Back reloads it.
        rule.click("Back")
        rule.waitForText("Accept")
        rule.onNodeWithText("Accept now").assertDoesNotExist()
    }

    @Test fun refusedSendShowsWhyAndOpeningClearsTabBadge() {
        val (_, channel) = chatFromRavi("One", "Two", "Three")
        // Accepting the chat and marking notifications read leaves the three unread messages as
        // the only badge.
        runBlocking { device().run { acceptChat(channel); markNotificationsRead() } }
        launch()
        rule.waitForText("3")
        rule.click("Chats")
        rule.click("Open")
        rule.waitForText("Three")
        // The chat is accepted, so Send is enabled, and an empty message is refused with text
        // instead.
        rule.onNodeWithContentDescription("Send").performClick()
        rule.waitForText("Write a message.")
        rule.click("Bookings")
        // Once the chat has been opened, the 3 badge must be gone after moving to another tab.
        gone("3")
    }
}
