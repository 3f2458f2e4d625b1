/*
 * Shows the home screen from a view model's state: a loading indicator, an error message, or a
 * tabbed feed. HomeScreen collects the state and passes a Success value to HomeTabs, which keeps
 * the selected tab locally and uses it to pick either the movie or the series data. That tab data
 * fills a lazy column: an optional featured banner, then one horizontal rail per section, each
 * holding poster cards. Every clickable item reports its Media through the onMediaClick callback
 * that the caller passes in.
 */
package com.drasaria.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.drasaria.app.data.model.Media
import com.drasaria.app.data.remote.ImageUrl
import com.drasaria.app.ui.components.LoadingState
import com.drasaria.app.ui.components.MessageState
import com.drasaria.app.ui.components.PosterCard
import com.drasaria.app.ui.theme.Gold

@Composable
fun HomeScreen(
    onMediaClick: (Media) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: HomeViewModel = viewModel(factory = HomeViewModel.Factory),
) {
    // Collection follows the lifecycle, so the flow is only collected while the screen is at least
    // started, and updates stop while it is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Binding the state to s lets the branches smart-cast it, which is how s.message is read in
    // the Error case.
    when (val s = state) {
        is HomeUiState.Loading -> LoadingState(modifier)
        is HomeUiState.Error -> MessageState(Icons.Outlined.CloudOff, "Couldn't load", s.message, modifier)
        is HomeUiState.Success -> HomeTabs(s, onMediaClick, modifier)
    }
}

@Composable
private fun HomeTabs(data: HomeUiState.Success, onMediaClick: (Media) -> Unit, modifier: Modifier = Modifier) {
    // Plain remember keeps the tab across recompositions but not across a configuration change, so
    // the screen returns to Movies after one.
    var selected by remember { mutableIntStateOf(0) }
    // Index 0 selects movies, and any other value selects series.
    val tabHome = if (selected == 0) data.movies else data.series

    Column(modifier.fillMaxSize()) {
        BrandHeader()
        TabRow(
            selectedTabIndex = selected,
            containerColor = MaterialTheme.colorScheme.background,
            contentColor = MaterialTheme.colorScheme.primary,
        ) {
            Tab(selected = selected == 0, onClick = { selected = 0 }, text = { Text("Movies") })
            Tab(selected = selected == 1, onClick = { selected = 1 }, text = { Text("Series") })
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(top = 6.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The banner item exists only when the tab has a featured entry. Its key includes the
            // media type, so a movie and a series that share an id still get different keys.
            tabHome.featured?.let { f ->
                item(key = "featured-${f.mediaType}-${f.id}") {
                    FeaturedHero(f, onMediaClick)
                }
            }
            // The selected tab is part of each rail key, so switching tabs turns rail-0-2 into
            // rail-1-2. Compose then treats every rail as a new item instead of carrying state,
            // such as a row's scroll offset, over from the other tab.
            items(tabHome.rails.size, key = { "rail-$selected-$it" }) { i ->
                RailItem(tabHome, onMediaClick, i)
            }
        }
    }
}

@Composable
private fun BrandHeader() {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A gold square with rounded corners and a play icon forms the logo next to the app name.
        Box(
            Modifier
                .size(30.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Gold),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.PlayArrow, null, Modifier.size(20.dp), tint = Color(0xFF201700))
        }
        Text(
            "DrasaRia",
            modifier = Modifier.padding(start = 10.dp),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.headlineMedium,
        )
    }
}

@Composable
private fun FeaturedHero(media: Media, onClick: (Media) -> Unit) {
    // Modifier order matters here. Padding comes before clip, so only the inner area is rounded.
    // The aspect ratio sets height to width / 1.6, so a 320dp inner width gives 200dp. Clickable
    // comes last, so its ripple stays inside the rounded shape.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(20.dp))
            .aspectRatio(1.6f)
            .clickable { onClick(media) },
        contentAlignment = Alignment.TopStart,
    ) {
        // When a title has no backdrop path, its poster path is used instead.
        AsyncImage(
            model = ImageUrl.backdrop(media.backdropPath ?: media.posterPath),
            contentDescription = media.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Gradient for legibility of the text on top.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.55f to Color(0x66000000),
                        1f to Color(0xF20B0B0F),
                    )
                )
        )
        // The text sits at the bottom start, over the darkest end of the gradient.
        Column(Modifier.align(Alignment.BottomStart).padding(18.dp)) {
            Text("FEATURED", color = Gold, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
            Text(
                media.title,
                modifier = Modifier.padding(top = 4.dp),
                color = Color.White,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.headlineMedium,
            )
            Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Star, null, Modifier.size(15.dp), tint = Gold)
                // One decimal place is shown, so 7.46 becomes "7.5". The format uses the default
                // locale, so the separator may be a comma. The leading spaces set the number apart
                // from the star.
                Text("  %.1f".format(media.voteAverage), color = Color.White, style = MaterialTheme.typography.labelLarge)
                // The year and its bullet are drawn only when a year is known.
                media.year?.let {
                    Text("   •   $it", color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.labelLarge)
                }
            }
        }
    }
}

@Composable
private fun RailItem(tabHome: TabHome, onMediaClick: (Media) -> Unit, index: Int) {
    // The index always comes from the items count in HomeTabs, so it stays within the rails list.
    val rail = tabHome.rails[index]
    Column(Modifier.fillMaxWidth()) {
        Text(
            rail.title,
            Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleMedium,
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Lazy list keys must be unique, so a rail must not contain two items with the same
            // media type and id.
            items(rail.items, key = { "${it.mediaType}-${it.id}" }) { PosterCard(it, onMediaClick) }
        }
    }
}
