/*
 * Lets the user look up movies or series by typing a title or by choosing a genre chip, and shows
 * the results as a grid of posters. The view model owns all the state: the media type, the query,
 * the selected genre and a search state with five cases. The screen only collects these and
 * forwards events back. The genre chips follow the selected type, and each state case has its own
 * message, spinner or grid. Tapping a poster calls onMediaClick with that Media.
 */
package com.drasaria.app.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.drasaria.app.data.model.Media
import com.drasaria.app.data.model.MediaType
import com.drasaria.app.ui.components.LoadingState
import com.drasaria.app.ui.components.MessageState
import com.drasaria.app.ui.components.PosterCard
import com.drasaria.app.util.Genres

@Composable
fun SearchScreen(
    onMediaClick: (Media) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: SearchViewModel = viewModel(factory = SearchViewModel.Factory),
) {
    val type by viewModel.mediaType.collectAsStateWithLifecycle()
    val query by viewModel.query.collectAsStateWithLifecycle()
    val genre by viewModel.selectedGenre.collectAsStateWithLifecycle()
    val state by viewModel.state.collectAsStateWithLifecycle()

    Column(modifier.fillMaxSize()) {
        // The segmented row's order matters: itemShape(i, 2) gives index 0 the rounded left end
        // and index 1 the rounded right end.
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth().padding(16.dp, 12.dp)) {
            listOf(MediaType.MOVIE to "Movies", MediaType.TV to "TV").forEachIndexed { i, (value, label) ->
                SegmentedButton(
                    selected = type == value,
                    onClick = { viewModel.setType(value) },
                    shape = SegmentedButtonDefaults.itemShape(i, 2),
                ) { Text(label) }
            }
        }
        // Each keystroke goes straight to onQueryChange. Any delay before a request is made
        // happens in the view model.
        OutlinedTextField(
            value = query,
            onValueChange = viewModel::onQueryChange,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            placeholder = { Text("Search titles") },
            leadingIcon = { Icon(Icons.Filled.Search, null) },
            trailingIcon = {
                if (query.isNotEmpty()) IconButton(onClick = viewModel::clearQuery) { Icon(Icons.Filled.Close, "Clear") }
            },
            singleLine = true,
        )
        LazyRow(contentPadding = PaddingValues(16.dp, 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The chip list changes with the type because the two lists differ. Keying by genre id
            // keeps chip identity stable when the list changes.
            items(if (type == MediaType.MOVIE) Genres.movie else Genres.tv, key = { it.id }) { g ->
                FilterChip(selected = genre == g, onClick = { viewModel.selectGenre(g) }, label = { Text(g.name) })
            }
        }
        // The state is copied into s so the smart cast to Error or Results can reach their fields.
        when (val s = state) {
            is SearchUiState.Idle -> MessageState(Icons.Filled.Search, "Find films and series", "Type a title, or pick a genre to browse.")
            is SearchUiState.Loading -> LoadingState()
            is SearchUiState.Empty -> MessageState(Icons.Outlined.SearchOff, "No results", "Nothing matches. Try another title or genre.")
            is SearchUiState.Error -> MessageState(Icons.Outlined.CloudOff, "Couldn't search", s.message)
            is SearchUiState.Results -> LazyVerticalGrid(
                columns = GridCells.Adaptive(108.dp),
                contentPadding = PaddingValues(16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The key joins type and id because movies and series can share a TMDB id.
                items(s.items, key = { "${it.mediaType}-${it.id}" }) { PosterCard(it, onMediaClick, Modifier) }
            }
        }
    }
}
