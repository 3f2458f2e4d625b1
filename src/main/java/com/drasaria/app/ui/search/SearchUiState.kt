/*
 * The five states a search screen can show; only Results and Error carry data.
 */
package com.drasaria.app.ui.search

import com.drasaria.app.data.model.Media

sealed interface SearchUiState {
    data object Idle : SearchUiState
    data object Loading : SearchUiState
    /**
     * Empty means a request succeeded but returned no items, unlike Idle where nothing was
     * requested.
     */
    data object Empty : SearchUiState
    data class Results(val items: List<Media>) : SearchUiState
    data class Error(val message: String) : SearchUiState
}
