/*
 * Shows the signed-in user's saved titles under three tabs: Watched, Favorites and Watchlist. The
 * view model exposes one list per tab, and the screen collects all three at once, so changing tabs
 * only picks a different list and never waits on a load. The refresh button hands off to the view
 * model. Tapping a row turns its library item back into a Media and passes it to the caller, which
 * opens the detail page. An empty list shows a message that names the current tab.
 */
package com.drasaria.app.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.drasaria.app.data.model.LibraryItem
import com.drasaria.app.data.model.Media
import com.drasaria.app.data.remote.ImageUrl
import com.drasaria.app.ui.components.MessageState
import com.drasaria.app.ui.components.formatDate
import com.drasaria.app.ui.theme.Gold

@Composable
fun LibraryScreen(
    onMediaClick: (Media) -> Unit,
    onSignOut: () -> Unit,
    viewModel: LibraryViewModel = viewModel(factory = LibraryViewModel.Factory),
) {
    // rememberSaveable keeps the chosen tab across rotation and process recreation. It starts on
    // Watched.
    var tab by rememberSaveable { mutableStateOf(LibraryTab.WATCHED) }
    // All three lists are collected on every composition, whichever tab is showing, so a later
    // change on the server reaches the hidden tabs too.
    val watched by viewModel.watched.collectAsStateWithLifecycle()
    val favorites by viewModel.favorites.collectAsStateWithLifecycle()
    val watchlist by viewModel.watchlist.collectAsStateWithLifecycle()
    val items = when (tab) {
        LibraryTab.WATCHED -> watched
        LibraryTab.FAVORITES -> favorites
        LibraryTab.WATCHLIST -> watchlist
    }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Library", Modifier.weight(1f), style = MaterialTheme.typography.headlineMedium)
            IconButton(onClick = viewModel::refresh) { Icon(Icons.Filled.Refresh, "Refresh") }
            IconButton(onClick = onSignOut) { Icon(Icons.AutoMirrored.Filled.Logout, "Sign out") }
        }
        // The tab index is the enum ordinal, and the tabs are drawn from LibraryTab.entries in the
        // same order, so the highlighted tab always matches the state.
        TabRow(selectedTabIndex = tab.ordinal, containerColor = MaterialTheme.colorScheme.background) {
            LibraryTab.entries.forEach { t -> Tab(selected = tab == t, onClick = { tab = t }, text = { Text(t.label) }) }
        }
        if (items.isEmpty()) {
            MessageState(Icons.Outlined.VideoLibrary, "Nothing here yet", "Titles you add to ${tab.label} show here.")
        } else {
            LazyColumn(Modifier.fillMaxSize()) {
                // The key joins media type and TMDB id because a movie and a series can share an
                // id, for example movie-16 and tv-16. LazyColumn needs unique keys and fails on
                // duplicates.
                items(items, key = { "${it.mediaType}-${it.tmdbId}" }) { item ->
                    LibraryRow(item, showWatched = tab == LibraryTab.WATCHED) { onMediaClick(item.toMedia()) }
                }
            }
        }
    }
}

@Composable
private fun LibraryRow(item: LibraryItem, showWatched: Boolean, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded row responds to taps, not only its
    // contents.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The surfaceVariant background and the 8dp clip give a grey rounded placeholder that
        // fills the 56×84dp slot until a poster loads. Crop fills that slot without letterboxing.
        AsyncImage(
            model = ImageUrl.poster(item.posterPath),
            contentDescription = null,
            modifier = Modifier.size(56.dp, 84.dp).clip(RoundedCornerShape(8.dp)).background(MaterialTheme.colorScheme.surfaceVariant),
            contentScale = ContentScale.Crop,
        )
        Column(Modifier.padding(start = 14.dp)) {
            Text(item.title, style = MaterialTheme.typography.titleMedium)
            // Each optional line is left out when its value is null, so a row without a year is
            // one line shorter.
            item.year?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            // Watch date and personal rating appear only on the Watched tab. On the other tabs the
            // same item shows just its title and year.
            if (showWatched) {
                item.watchedAt?.let { Text("Watched ${formatDate(it)}", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                item.myRating?.let { Text("★ $it/5", color = Gold) }
            }
        }
    }
}
