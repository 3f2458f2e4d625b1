/*
 * Drives a search screen from three inputs (media type, query text and genre), each held in its
 * own flow. Every setter calls refresh, which cancels any running request and then either runs a
 * text search or a genre discovery. It publishes Idle, Loading, Empty, Results or Error to state.
 */
package com.drasaria.app.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.drasaria.app.DrasaRiaApp
import com.drasaria.app.data.repository.MediaRepository
import com.drasaria.app.ui.home.friendly
import com.drasaria.app.util.Genre

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Search/browse. Empty query → discover by the selected genre.
 * Non-empty query → text search for the selected media type.
 */
class SearchViewModel(private val repo: MediaRepository) : ViewModel() {

    /**
     * Only "movie" selects the movie calls in refresh; any other value uses the TV calls.
     */
    private val _mediaType = MutableStateFlow("movie")
    val mediaType: StateFlow<String> = _mediaType.asStateFlow()

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    private val _selectedGenre = MutableStateFlow<Genre?>(null)
    val selectedGenre: StateFlow<Genre?> = _selectedGenre.asStateFlow()

    private val _state = MutableStateFlow<SearchUiState>(SearchUiState.Idle)
    val state: StateFlow<SearchUiState> = _state.asStateFlow()

    /**
     * Holds the latest launch from refresh and is cancelled before each new one, so a stale
     * response cannot overwrite a newer state.
     */
    private var job: Job? = null

    fun setType(type: String) {
        if (_mediaType.value == type) return
        _mediaType.value = type
        // Clearing the genre means refresh goes to Idle unless a query is present.
        _selectedGenre.value = null
        refresh(debounce = false)
    }

    /** Live query input — debounced. */
    fun onQueryChange(value: String) {
        _query.value = value
        refresh(debounce = true)
    }

    fun selectGenre(genre: Genre?) {
        // Choosing the current genre again toggles it off, leaving null.
        _selectedGenre.value = if (_selectedGenre.value == genre) null else genre
        refresh(debounce = false)
    }

    fun clearQuery() {
        _query.value = ""
        refresh(debounce = false)
    }

    private fun refresh(debounce: Boolean) {
        job?.cancel()
        val q = _query.value.trim()
        val genre = _selectedGenre.value
        val type = _mediaType.value

        // Without a query or a genre there is nothing to fetch, so no coroutine is launched.
        if (q.isEmpty() && genre == null) {
            _state.value = SearchUiState.Idle
            return
        }
        job = viewModelScope.launch {
            // A keystroke within 350 ms cancels this job during the delay, so only the last pause
            // sends a request.
            if (debounce) delay(350)
            _state.value = SearchUiState.Loading
            try {
                val results = if (q.isNotEmpty()) {
                    if (type == "movie") repo.searchMovies(q) else repo.searchTv(q)
                } else {
                    // genre is non-null here because an empty query with a null genre already
                    // returned early above.
                    if (type == "movie") repo.discoverMovies(genre!!.id)
                    else repo.discoverTv(genre!!.id)
                }
                _state.value = if (results.isEmpty()) SearchUiState.Empty else SearchUiState.Results(results)
            } catch (e: CancellationException) {
                // Rethrown so that cancellation by a newer refresh ends the job instead of showing
                // an Error.
                throw e
            } catch (e: Exception) {
                _state.value = SearchUiState.Error(friendly(e))
            }
        }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The cast requires the running Application to be DrasaRiaApp.
                val app = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]
                    as DrasaRiaApp
                SearchViewModel(app.container.mediaRepository)
            }
        }
    }
}
