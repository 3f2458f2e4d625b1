package com.drasaria.app.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.drasaria.app.DrasaRiaApp
import com.drasaria.app.data.repository.MediaRepository
import com.drasaria.app.util.Genres
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Builds the Home rails for the movies and TV series tabs. Both tabs are loaded
 * in parallel and published together as a single Loading/Success/Error state.
 */
class HomeViewModel(private val repo: MediaRepository) : ViewModel() {

    private val _state = MutableStateFlow<HomeUiState>(HomeUiState.Loading)
    val state: StateFlow<HomeUiState> = _state.asStateFlow()

    /**
     * Fetching starts on creation, so observers first see Loading.
     */
    init { load() }

    /** Loads BOTH tabs and moves to Success (or Error) when everything arrives. */
    fun load() {
        _state.value = HomeUiState.Loading
        viewModelScope.launch {
            try {
                // coroutineScope makes a failure in either tab cancel the other and rethrow here,
                // so one failing popular or top-rated call turns the whole screen into Error
                // rather than a half-filled Success.
                val (movies, series) = coroutineScope {
                    val m = async { loadMovies() }
                    val s = async { loadSeries() }
                    m.await() to s.await()
                }
                // Published only after both tabs finish, so the UI never shows one tab without the
                // other.
                _state.value = HomeUiState.Success(movies = movies, series = series)
            } catch (e: Exception) {
                _state.value = HomeUiState.Error(friendly(e))
            }
        }
    }

    /** Builds the movies tab: hero + Popular Movies, Top Rated + 8 genre rails (parallel). */
    private suspend fun loadMovies(): TabHome = coroutineScope {
        val popular = async { repo.popularMovies() }
        val top = async { repo.topRatedMovies() }
        // A failing genre rail falls back to an empty list instead of failing the tab.
        val genres = Genres.movie.take(8)
            .map { it to async { runCatching { repo.discoverMovies(it.id) }.getOrDefault(emptyList()) } }
        val popularItems = popular.await()
        // The hero is the first popular item, or null when that list is empty.
        TabHome(
            featured = popularItems.firstOrNull(),
            rails = buildList {
                add(Rail("Popular Movies", popularItems))
                add(Rail("Top Rated", top.await()))
                // Rails follow the Genres order no matter which request finishes first; take(8)
                // gives fewer rails when fewer genres exist.
                genres.forEach { (g, def) -> add(Rail(g.name, def.await())) }
            },
        )
    }

    /** Builds the series tab: hero + Popular Web Series, Top Rated + 8 genre rails (parallel). */
    private suspend fun loadSeries(): TabHome = coroutineScope {
        val popular = async { repo.popularTv() }
        val top = async { repo.topRatedTv() }
        // A failing genre rail falls back to an empty list instead of failing the tab.
        val genres = Genres.tv.take(8)
            .map { it to async { runCatching { repo.discoverTv(it.id) }.getOrDefault(emptyList()) } }
        val popularItems = popular.await()
        TabHome(
            featured = popularItems.firstOrNull(),
            rails = buildList {
                add(Rail("Popular Web Series", popularItems))
                add(Rail("Top Rated", top.await()))
                genres.forEach { (g, def) -> add(Rail(g.name, def.await())) }
            },
        )
    }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // Requires the Application to be DrasaRiaApp; the cast throws otherwise.
                HomeViewModel((this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as DrasaRiaApp).container.mediaRepository)
            }
        }
    }
}

/**
 * Matches message substrings in order; a null message gets the generic text.
 */
fun friendly(e: Exception): String {
    val m = e.message.orEmpty()
    return when {
        m.contains("401") -> "TMDB API key missing or invalid. Add your key and rebuild."
        m.contains("Unable to resolve host") || m.contains("timeout", true) ->
            "No internet connection. Check your network and try again."
        else -> "Something went wrong. Pull to retry."
    }
}
