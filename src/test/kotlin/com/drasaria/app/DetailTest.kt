/*
 * Drives the detail page through the running app against the stubs. Each test signs in, opens the
 * featured title from home, and checks what the page shows, what the trailer WebView loads, and
 * how each button changes the single library row on the stub Supabase server. One test covers
 * display and navigation, one walks through the rules linking rating, watched and favorite, and
 * one injects a server failure and expects its status and body in the sync message.
 */
package com.drasaria.app

import android.webkit.WebView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.drasaria.app.ui.components.formatDate
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import stubs.Supabase

@RunWith(AndroidJUnit4::class)
class DetailTest : AppTest() {
    private fun openFeatured() {
        storeSession()
        launch()
        waitForText("FEATURED")
        rule.onNode(hasText("FEATURED")).performClick()
    }

    /**
     * Returns null when there are no rows or more than one, so a wait on a value also fails if the
     * row is duplicated.
     */
    private fun row(field: String) = Supabase.rows.singleOrNull()?.get(field)?.jsonPrimitive?.content

    @Test fun pageShowsDetailsAndPlaysTrailer() {
        openFeatured()
        // 139 minutes of runtime shows as 2h 19m, since 2×60 + 19 = 139.
        waitForText("2h 19m", substring = true)
        // performScrollTo fails if the node is missing, so each scroll also checks that the text
        // exists.
        listOf("Iron Harbor", "Every port has its price.", "Mara Quill", "Where to watch (IN)", "StreamKart", "RentNow")
            .forEach { rule.onNodeWithText(it).performScrollTo() }
        rule.onNodeWithText("Languages: English, Hindi").assertExists()
        rule.onNodeWithText("Play trailer").performScrollTo().performClick()
        rule.waitForIdle()
        // Walks the view tree one level at a time from the decor view, gathers every view, and
        // expects exactly one WebView. Robolectric's shadow records the last URL it was told to
        // load.
        scenario!!.onActivity { activity ->
            val web = generateSequence(listOf(activity.window.decorView)) { views -> views.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null } }
                .flatten().filterIsInstance<WebView>().single()
            assertEquals("https://www.youtube.com/embed/trailer101?autoplay=1", shadowOf(web).lastLoadedUrl)
        }
        // The first Back closes the trailer and the second closes the detail page, so two presses
        // return home.
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("Play trailer")
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Series").performClick()
        rule.onNode(hasText("FEATURED")).performClick()
        waitForText("3 seasons", substring = true)
    }

    @Test fun actionsChangeScreenAndServerRow() {
        openFeatured()
        waitForText("Favorite")
        // Rating a title that is not yet watched also marks it watched, which the next lines check
        // on the server row.
        rule.onNodeWithContentDescription("Rate 4").performScrollTo().performClick()
        rule.waitUntil(10_000) { row("my_rating") == "4" }
        assertEquals("true", row("is_watched"))
        waitForText("Clear rating")
        rule.onNodeWithText("Favorite").performScrollTo().performClick()
        // Unmarking watched also clears the rating and the Clear rating button, while the favorite
        // flag stays set.
        rule.onNodeWithText("Watched").performScrollTo().performClick()
        rule.waitUntil(10_000) { row("is_watched") == "false" }
        assertEquals(listOf("null", "true"), listOf(row("my_rating").toString(), row("is_favorite")))
        rule.onNodeWithText("Clear rating").assertDoesNotExist()
        // Confirming the date picker with its default sets the watched date to today and marks the
        // title watched again.
        rule.onNodeWithText("Set watched date", substring = true).performScrollTo().performClick()
        rule.onNodeWithText("OK").performClick()
        rule.waitUntil(10_000) { row("is_watched") == "true" }
        waitForText("Watched on ${formatDate(System.currentTimeMillis())}", substring = true)
        rule.onNodeWithText("Watched").performScrollTo().performClick()
        rule.onNodeWithText("Favorite").performScrollTo().performClick()
        // With every flag turned off, the row is deleted rather than kept empty.
        rule.waitUntil(10_000) { Supabase.rows.isEmpty() }
    }

    @Test fun refusedSyncShowsHttpMessage() {
        // Every library POST returns 403, and the message must include both the status and the
        // response body.
        StubServer.failures["POST /rest/v1/library"] = 403
        openFeatured()
        waitForText("Watchlist")
        rule.onNodeWithText("Watchlist").performScrollTo().performClick()
        waitForText("Sync failed (HTTP 403): {\"message\":\"stub failure 403\"}")
    }
}
