/*
 * Tests the home screen's featured banner, its Movies and Series tabs and its rails of titles,
 * plus two failure paths. The first test taps through the UI. The second registers a 401 for TMDB
 * requests and expects the message about the API key. The third builds HomeViewModel directly and
 * checks which rails are built, in what order, and that one failing genre rail only empties
 * itself. A failure of the series popular list instead turns the whole state into an error.
 */
package com.drasaria.app

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.drasaria.app.ui.home.HomeUiState
import com.drasaria.app.ui.home.HomeViewModel
import com.drasaria.app.util.Genres
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import stubs.StubServer

@RunWith(AndroidJUnit4::class)
class HomeTest : AppTest() {
    @Test fun homeShowsFeaturedRailsAndOpensDetail() {
        storeSession()
        launch()
        waitForText("FEATURED")
        // Both texts must sit on one merged node, so the banner is a single element that carries
        // the featured title.
        rule.onNode(hasText("FEATURED").and(hasText("Iron Harbor"))).assertExists()
        rule.onNodeWithText("Series").performClick()
        waitForText("Harbor Lights")
        rule.onNodeWithText("Popular Web Series").assertExists()
        rule.onNodeWithText("Movies").performClick()
        // The first scrollable container is the vertical rail list. The rail named Documentary
        // sits below the first screen and must be scrolled into view.
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Documentary"))
        rule.onAllNodes(hasText("The Quiet Orchard")).onFirst().performClick()
        waitForText("45m", substring = true)
    }

    @Test fun rejectedKeyShowsKeyMessage() {
        StubServer.failures["GET /3/"] = 401
        storeSession()
        launch()
        // A 401 on the TMDB path shows a message about the key, not the generic error.
        waitForText("TMDB API key missing or invalid. Add your key and rebuild.")
    }

    @Test fun railsComeFromTheCatalogueAndFailuresAreContained() {
        StubServer.failures["GET /3/discover/movie?with_genres=28&"] = 500
        var vm = HomeViewModel(app.container.mediaRepository)
        idleUntil { vm.state.value !is HomeUiState.Loading }
        val movies = (vm.state.value as HomeUiState.Success).movies
        assertEquals(101, movies.featured!!.id)
        // Two fixed rails come first, then the first eight movie genres in list order, which makes
        // ten rails in all.
        assertEquals(listOf("Popular Movies", "Top Rated") + Genres.movie.take(8).map { it.name }, movies.rails.map { it.title })
        // Rail 2 is Action, genre 28, whose request was failed above. It comes back empty while
        // the other rails still load.
        assertEquals(emptyList<Int>(), movies.rails[2].items.map { it.id })
        assertEquals(listOf(103, 105), movies.rails.first { it.title == "Documentary" }.items.map { it.id })
        assertEquals(103, movies.rails[1].items.first().id)
        StubServer.failures["GET /3/tv/popular"] = 500
        vm = HomeViewModel(app.container.mediaRepository)
        idleUntil { vm.state.value !is HomeUiState.Loading }
        // A failure of the series popular list is not contained: the whole home state becomes an
        // error.
        assertEquals(HomeUiState.Error("Something went wrong. Pull to retry."), vm.state.value)
    }
}
