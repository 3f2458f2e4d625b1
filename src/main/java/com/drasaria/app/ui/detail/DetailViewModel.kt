/*
 * Loads one media detail into a Loading/Success/Error state flow and exposes the item's library
 * entry as a shared flow. Library actions (watched, watched date, favorite, watchlist, rating)
 * work only after a successful load, because they use the last loaded detail. Action failures
 * become a one-shot message that the UI clears with consumeMessage.
 */
package com.drasaria.app.ui.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.drasaria.app.DrasaRiaApp
import com.drasaria.app.data.model.LibraryItem
import com.drasaria.app.data.model.Media
import com.drasaria.app.data.model.MediaDetail
import com.drasaria.app.data.repository.LibraryRepository
import com.drasaria.app.data.repository.MediaRepository
import com.drasaria.app.ui.home.friendly
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import retrofit2.HttpException

class DetailViewModel(
    private val id: Int,
    private val mediaType: String,
    private val mediaRepo: MediaRepository,
    private val libraryRepo: LibraryRepository,
) : ViewModel() {

    private val _state = MutableStateFlow<DetailUiState>(DetailUiState.Loading)
    val state: StateFlow<DetailUiState> = _state.asStateFlow()

    /**
     * The repository stream is collected only while the UI observes it, and collection stops five
     * seconds after the last subscriber leaves; null means no entry has been emitted yet or none
     * exists.
     */
    val library: StateFlow<LibraryItem?> = libraryRepo.observe(id, mediaType)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    private val _actionMessage = MutableStateFlow<String?>(null)
    val actionMessage: StateFlow<String?> = _actionMessage.asStateFlow()

    /**
     * Written only on a successful load; every action reads it through withMedia.
     */
    private var loaded: MediaDetail? = null

    init {
        load()
        // Refresh the library in the background; failures are ignored.
        viewModelScope.launch {
            runCatching { libraryRepo.refresh() }
        }
    }

    fun load() {
        // Set before launching, so a retry shows Loading right away; each call starts its own
        // request.
        _state.value = DetailUiState.Loading
        viewModelScope.launch {
            try {
                val d = mediaRepo.detail(id, mediaType)
                // Stored before Success is published, so actions work as soon as the detail
                // appears.
                loaded = d
                _state.value = DetailUiState.Success(d)
            } catch (e: Exception) {
                // loaded is not cleared here, so actions keep using the earlier detail after a
                // failed reload.
                _state.value = DetailUiState.Error(friendly(e))
            }
        }
    }

    fun toggleWatched() = withMedia { m ->
        try {
            libraryRepo.toggleWatched(m)
        } catch (e: Exception) {
            // Errors go to the message flow rather than state, so the detail screen stays visible.
            _actionMessage.value = syncErrorMessage(e)
        }
    }

    /** Marks the item watched at the given time in milliseconds. */
    fun setWatchedDate(millis: Long) = withMedia { m ->
        try {
            libraryRepo.setWatchedDate(m, millis)
        } catch (e: Exception) {
            _actionMessage.value = syncErrorMessage(e)
        }
    }

    fun toggleFavorite() = withMedia { m ->
        try {
            libraryRepo.toggleFavorite(m)
        } catch (e: Exception) {
            _actionMessage.value = syncErrorMessage(e)
        }
    }

    fun toggleWatchlist() = withMedia { m ->
        try {
            libraryRepo.toggleWatchlist(m)
        } catch (e: Exception) {
            _actionMessage.value = syncErrorMessage(e)
        }
    }

    fun rate(stars: Int?) = withMedia { m ->
        try {
            libraryRepo.setRating(m, stars)
        } catch (e: Exception) {
            _actionMessage.value = syncErrorMessage(e)
        }
    }

    /**
     * StateFlow skips equal values, so the same error twice in a row shows again only if it was
     * consumed in between.
     */
    fun consumeMessage() { _actionMessage.value = null }

    private fun withMedia(block: suspend (Media) -> Unit) {
        // Returns without doing anything until a detail has loaded; the media snapshot is taken at
        // call time.
        val m = loaded?.toMedia() ?: return
        viewModelScope.launch { block(m) }
    }

    /**
     * Readable sync failure. For HTTP errors, includes the status code and up to
     * 160 characters of the server's error body when one is available.
     */
    private fun syncErrorMessage(e: Throwable): String =
        if (e is HttpException) {
            // Reading the body can itself throw, so it is guarded. A 500 response with a blank
            // body gives "Sync failed (HTTP 500)".
            val detail = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
                ?.take(160).orEmpty()
            "Sync failed (HTTP ${e.code()})" + if (detail.isNotBlank()) ": $detail" else ""
        } else {
            "Sync failed: ${e.message ?: e::class.java.simpleName}"
        }

    companion object {
        fun factory(id: Int, mediaType: String): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // Throws ClassCastException if the Application is not a DrasaRiaApp.
                val app = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as DrasaRiaApp
                // Both repositories come from the application's container.
                DetailViewModel(id, mediaType, app.container.mediaRepository, app.container.libraryRepository)
            }
        }
    }
}
