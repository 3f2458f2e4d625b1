/*
 * Shows one movie or series together with its library controls. The screen takes a view model
 * keyed by type and id and collects three things from it: its load state, the matching library
 * entry and a one-shot action message. It switches between a spinner, an error with retry and the
 * full content. Every library change goes through view model methods, and the updated entry flows
 * back into the chips, the date and the stars. The back button sits over everything in the same
 * box.
 */
package com.drasaria.app.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.drasaria.app.data.model.LibraryItem
import com.drasaria.app.data.model.MediaDetail
import com.drasaria.app.data.model.WatchProvider
import com.drasaria.app.data.remote.ImageUrl
import com.drasaria.app.ui.components.LoadingState
import com.drasaria.app.ui.components.MessageState
import com.drasaria.app.ui.components.formatDate
import com.drasaria.app.ui.theme.Gold

/**
 * A key such as "detail-movie-550" gives each title its own view model instance in the current
 * owner, and the factory passes the id and type in.
 */
@Composable
fun DetailScreen(
    tmdbId: Int,
    type: String,
    onBack: () -> Unit,
    onTrailerClick: (String) -> Unit,
    viewModel: DetailViewModel = viewModel(key = "detail-$type-$tmdbId", factory = DetailViewModel.factory(tmdbId, type)),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The entry is null when the title is not in the library, and the actions below treat null as
    // every flag off and no rating.
    val library by viewModel.library.collectAsStateWithLifecycle()
    val message by viewModel.actionMessage.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // Keyed on the message, so each new message starts one effect. showSnackbar suspends until the
    // bar is dismissed, and only then is the message consumed, which clears it so the same text
    // can appear again later.
    LaunchedEffect(message) {
        message?.let {
            snackbar.showSnackbar(it)
            viewModel.consumeMessage()
        }
    }
    Scaffold(snackbarHost = { SnackbarHost(snackbar) }, containerColor = MaterialTheme.colorScheme.background) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The error branch passes load as its retry action.
            when (val s = state) {
                is DetailUiState.Loading -> LoadingState()
                is DetailUiState.Error -> MessageState(Icons.Outlined.CloudOff, "Couldn't load", s.message, onRetry = viewModel::load)
                is DetailUiState.Success -> DetailContent(s.detail, library, viewModel, onTrailerClick)
            }
            // Drawn after the content inside the Box, so it stays on top of the backdrop, and
            // tinted white to stand out against it.
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White) }
        }
    }
}

@Composable
private fun DetailContent(d: MediaDetail, library: LibraryItem?, viewModel: DetailViewModel, onTrailerClick: (String) -> Unit) {
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    // The whole column scrolls vertically, and the cast row inside it scrolls horizontally.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        AsyncImage(
            model = ImageUrl.backdrop(d.backdropPath),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(MaterialTheme.colorScheme.surfaceVariant),
            contentScale = ContentScale.Crop,
        )
        Row(Modifier.padding(16.dp)) {
            AsyncImage(
                model = ImageUrl.poster(d.posterPath),
                contentDescription = null,
                modifier = Modifier.width(100.dp).aspectRatio(2f / 3f).clip(RoundedCornerShape(10.dp)),
                contentScale = ContentScale.Crop,
            )
            Column(Modifier.padding(start = 14.dp)) {
                Text(d.title, style = MaterialTheme.typography.headlineMedium)
                // Series show seasons and movies show runtime. For example, 1 gives "1 season", 3
                // gives "3 seasons", 135 minutes gives "2h 15m" and 45 gives "45m". A missing
                // count gives null.
                val length = if (d.mediaType == "tv") d.seasons?.let { if (it == 1) "1 season" else "$it seasons" }
                else d.runtimeMinutes?.let { if (it >= 60) "${it / 60}h ${it % 60}m" else "${it}m" }
                // listOfNotNull drops a missing year or length. For example, year 2019, rating
                // 7.84 and no length give "2019  •  ★ 7.8".
                Text(listOfNotNull(d.year, "★ %.1f".format(d.voteAverage), length).joinToString("  •  "), color = muted)
                if (d.genres.isNotEmpty()) Text(d.genres.joinToString(" · "), color = muted)
                if (d.spokenLanguages.isNotEmpty()) Text("Languages: ${d.spokenLanguages.joinToString(", ")}", color = muted)
            }
        }
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            d.tagline?.let { Text(it, fontStyle = FontStyle.Italic, color = Gold) }
            // The trailer button exists only when a trailer key is present, and it hands that key
            // to the caller.
            d.trailerKey?.let { key ->
                Button(onClick = { onTrailerClick(key) }) {
                    Icon(Icons.Filled.PlayArrow, null)
                    Text("Play trailer")
                }
            }
            LibraryActions(library, viewModel)
            Text(d.overview)
        }
        if (d.cast.isNotEmpty()) {
            Section("Cast")
            // Cast cards are 84 dp wide with 12 dp between them.
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                items(d.cast) { c ->
                    Column(Modifier.width(84.dp)) {
                        // A null profile path leaves only the circular surface-variant background
                        // visible.
                        AsyncImage(
                            model = ImageUrl.profile(c.profilePath),
                            contentDescription = null,
                            modifier = Modifier.size(72.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant),
                            contentScale = ContentScale.Crop,
                        )
                        Text(c.name, style = MaterialTheme.typography.labelLarge)
                        Text(c.character, style = MaterialTheme.typography.labelSmall, color = muted)
                    }
                }
            }
        }
        // The section appears only when watch data exists. Each provider row hides itself when its
        // list is empty, and the link button appears only when a link is present.
        d.watch?.let { w ->
            Section("Where to watch (${w.region})")
            Column(Modifier.padding(horizontal = 16.dp)) {
                Providers("Stream", w.streaming)
                Providers("Rent", w.rent)
                Providers("Buy", w.buy)
                // The handler is read inside the composable branch, since composition locals can
                // only be read from composable code.
                val uriHandler = LocalUriHandler.current
                w.link?.let { link -> TextButton(onClick = { uriHandler.openUri(link) }) { Text("See all options") } }
            }
        }
        // Adds 24 dp of empty space after the last section.
        Box(Modifier.padding(bottom = 24.dp))
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LibraryActions(library: LibraryItem?, viewModel: DetailViewModel) {
    // The flag is local to this composable, so the dialog's open state resets if the actions leave
    // composition.
    var picking by remember { mutableStateOf(false) }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // A chip is selected only when the entry exists and its flag is true. A tap calls the
        // matching toggle, and the new entry returns through the library state.
        FilterChip(library?.isWatched == true, viewModel::toggleWatched, { Text("Watched") }, leadingIcon = { Icon(Icons.Filled.CheckCircle, null) })
        FilterChip(library?.isFavorite == true, viewModel::toggleFavorite, { Text("Favorite") }, leadingIcon = { Icon(Icons.Filled.Favorite, null) })
        FilterChip(library?.isWatchlist == true, viewModel::toggleWatchlist, { Text("Watchlist") }, leadingIcon = { Icon(Icons.Filled.Bookmark, null) })
    }
    TextButton(onClick = { picking = true }) {
        Icon(Icons.Filled.CalendarToday, null)
        // watchedAt holds epoch milliseconds and goes through the UTC formatter, matching the
        // picker.
        Text(library?.watchedAt?.let { "  Watched on ${formatDate(it)}" } ?: "  Set watched date")
    }
    FlowRow {
        // A missing rating counts as 0, so every star is empty. A rating of 3 fills stars 1 to 3,
        // and tapping star n rates n.
        val rating = library?.myRating ?: 0
        (1..5).forEach { n ->
            IconButton(onClick = { viewModel.rate(n) }) {
                Icon(if (n <= rating) Icons.Filled.Star else Icons.Filled.StarBorder, "Rate $n", tint = Gold)
            }
        }
        // The button appears only when a rating exists, and it passes null to remove that rating.
        if (library?.myRating != null) TextButton(onClick = { viewModel.rate(null) }) { Text("Clear rating") }
    }
    if (picking) {
        // The picker opens on the saved watch date, or on the current moment when there is none.
        val state = rememberDatePickerState(initialSelectedDateMillis = library?.watchedAt ?: System.currentTimeMillis())
        // Confirm saves only when a date is selected and closes the dialog either way. Dismiss and
        // Cancel close it without saving.
        DatePickerDialog(
            onDismissRequest = { picking = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let(viewModel::setWatchedDate)
                    picking = false
                }) { Text("OK") }
            },
            dismissButton = { TextButton(onClick = { picking = false }) { Text("Cancel") } },
        ) { DatePicker(state) }
    }
}

@Composable
private fun Section(title: String) {
    // Padding is 16 dp at the sides, 18 dp on top and 8 dp below.
    Text(title, Modifier.padding(16.dp, 18.dp, 16.dp, 8.dp), style = MaterialTheme.typography.titleMedium)
}

@Composable
private fun Providers(label: String, providers: List<WatchProvider>) {
    // An empty list draws nothing, so a label never appears on its own.
    if (providers.isEmpty()) return
    Row(Modifier.padding(vertical = 4.dp)) {
        Text("$label: ", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(providers.joinToString(", ") { it.name })
    }
}
