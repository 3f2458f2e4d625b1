/*
 * Tests search both through the UI and through SearchViewModel directly. The UI test types a
 * query, switches between Movies and TV, browses by genre, toggles a genre off again, gets no
 * results, and opens a title's details. The view model test checks, through the stub server's
 * request log, that fast typing sends only one request. It also checks that changing the type
 * clears the genre and goes back to Idle, and that a query changed during loading still ends in
 * results.
 */
package com.drasaria.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.drasaria.app.data.model.MediaType
import com.drasaria.app.ui.search.SearchUiState
import com.drasaria.app.ui.search.SearchViewModel
import com.drasaria.app.util.Genres
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import stubs.StubServer

@RunWith(AndroidJUnit4::class)
class SearchTest : AppTest() {
    @Test fun searchBrowseAndOpenDetail() {
        storeSession()
        launch()
        waitForText("Search")
        rule.onNodeWithText("Search").performClick()
        // Upper-case input still matches Iron Harbor, so matching ignores case.
        rule.onNode(hasSetTextAction()).performTextInput("HARBOR")
        waitForText("Iron Harbor")
        rule.onNodeWithText("Paper Moons").assertDoesNotExist()
        // Changing type keeps the query and shows only series that match it.
        rule.onNodeWithText("TV").performClick()
        waitForText("Harbor Lights")
        rule.onNodeWithText("Iron Harbor").assertDoesNotExist()
        rule.onNodeWithContentDescription("Clear").performClick()
        rule.onNodeWithText("Animation").performClick()
        waitForText("Tiny Detectives")
        rule.onNodeWithText("Starfall Academy").assertExists()
        rule.onNodeWithText("Harbor Lights").assertDoesNotExist()
        // Tapping the selected genre again deselects it, which returns to the Idle prompt.
        rule.onNodeWithText("Animation").performClick()
        waitForText("Find films and series")
        rule.onNode(hasSetTextAction()).performTextInput("zzz")
        waitForText("No results")
        rule.onNodeWithContentDescription("Clear").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("kitchen")
        waitForText("Kitchen Rivals")
        rule.onNodeWithText("Kitchen Rivals").performClick()
        waitForText("5 seasons", substring = true)
    }

    @Test fun typingIsDebouncedAndTypeSwitchClearsGenre() {
        val vm = SearchViewModel(app.container.mediaRepository)
        "harb".indices.forEach { vm.onQueryChange("harb".take(it + 1)) }
        idleUntil { vm.state.value is SearchUiState.Results }
        assertEquals(listOf("GET /3/search/movie"), StubServer.log)
        vm.clearQuery()
        vm.selectGenre(Genres.movie[0])
        idleUntil { vm.state.value is SearchUiState.Results }
        // Changing type drops the selected genre, since genre lists differ by type, and leaves the
        // state Idle.
        vm.setType(MediaType.TV)
        assertNull(vm.selectedGenre.value)
        assertEquals(SearchUiState.Idle, vm.state.value)
        vm.onQueryChange("kitchen")
        idleUntil { vm.state.value == SearchUiState.Loading }
        // A query changed while the first search is loading still ends in Results, not a stale
        // state or an error.
        vm.onQueryChange("kitchen r")
        idleUntil { vm.state.value != SearchUiState.Loading }
        assertEquals(SearchUiState.Results::class, vm.state.value::class)
    }
}
