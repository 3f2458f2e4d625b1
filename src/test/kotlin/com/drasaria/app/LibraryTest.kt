/*
 * Checks that the library tabs show what was marked on detail pages and show rows added on the
 * server once refreshed. It marks the featured movie as watched, then the featured series as
 * watched and favorite. It checks the Watched order and the Favorites filter, then inserts a
 * watchlist row straight into the stub server, which appears only after a tap on Refresh. The last
 * step opens that row's detail page from the library.
 */
package com.drasaria.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.Supabase

@RunWith(AndroidJUnit4::class)
class LibraryTest : AppTest() {
    /**
     * After Movies there should be one row and after Series two, one per title, so the wait
     * confirms each sync before going Back.
     */
    private fun markFeatured(tab: String, vararg actions: String) {
        rule.onNodeWithText(tab).performClick()
        rule.onNode(hasText("FEATURED")).performClick()
        waitForText("Favorite")
        actions.forEach { rule.onNodeWithText(it).performScrollTo().performClick() }
        rule.waitUntil(10_000) { Supabase.rows.size == (if (tab == "Movies") 1 else 2) }
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("FEATURED")
    }

    @Test fun tabsShowMarkedTitlesAndServerChanges() {
        val user = storeSession().user.id
        launch()
        waitForText("FEATURED")
        markFeatured("Movies", "Watched")
        markFeatured("Series", "Watched", "Favorite")
        rule.onNodeWithText("Library").performClick()
        waitForText("Iron Harbor")
        // Harbor Lights was marked after Iron Harbor and is drawn above it, so the most recently
        // watched title comes first.
        val y = listOf("Harbor Lights", "Iron Harbor").map { rule.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }
        assertTrue(y[0] < y[1])
        rule.onNodeWithText("Favorites").performClick()
        waitForText("Harbor Lights")
        rule.onNodeWithText("Iron Harbor").assertDoesNotExist()
        // The row is added behind the app's back, so the Watchlist tab stays empty until Refresh
        // pulls from the server.
        Supabase.rows += JsonObject(mapOf("user_id" to JsonPrimitive(user), "tmdb_id" to JsonPrimitive(102),
            "media_type" to JsonPrimitive("movie"), "title" to JsonPrimitive("Paper Moons"), "is_watchlist" to JsonPrimitive(true)))
        rule.onNodeWithText("Watchlist").performClick()
        waitForText("Nothing here yet")
        rule.onNodeWithContentDescription("Refresh").performClick()
        waitForText("Paper Moons")
        rule.onNodeWithText("Paper Moons").performClick()
        // 94 minutes is shown as 1h 34m.
        waitForText("1h 34m", substring = true)
    }
}
