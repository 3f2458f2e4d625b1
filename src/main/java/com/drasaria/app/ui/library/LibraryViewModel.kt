/*
 * Exposes the repository's watched, favorites and watchlist streams as state flows, and asks the
 * repository to refresh on creation and on demand. Refresh failures are caught and dropped, so the
 * lists keep whatever the streams last emitted.
 */
package com.drasaria.app.ui.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.drasaria.app.DrasaRiaApp
import com.drasaria.app.data.model.LibraryItem
import com.drasaria.app.data.repository.LibraryRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LibraryViewModel(private val repo: LibraryRepository) : ViewModel() {

    /**
     * Each list starts empty until its first emission; WhileSubscribed(5_000) keeps the upstream
     * collected for five seconds after the last subscriber leaves.
     */
    val watched: StateFlow<List<LibraryItem>> = repo.watched()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val favorites: StateFlow<List<LibraryItem>> = repo.favorites()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val watchlist: StateFlow<List<LibraryItem>> = repo.watchlist()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    init {
        viewModelScope.launch { runCatching { repo.refresh() } }
    }

    /**
     * Each call launches a separate refresh, so overlapping calls are not merged.
     */
    fun refresh() { viewModelScope.launch { runCatching { repo.refresh() } } }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The cast fails unless the application class is DrasaRiaApp.
                val app = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as DrasaRiaApp
                LibraryViewModel(app.container.libraryRepository)
            }
        }
    }
}
