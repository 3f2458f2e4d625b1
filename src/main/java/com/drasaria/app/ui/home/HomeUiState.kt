/*
 * Models the home screen as loading, both tabs loaded together, or one error message.
 */
package com.drasaria.app.ui.home

sealed interface HomeUiState {
    data object Loading : HomeUiState
    data class Success(val movies: TabHome, val series: TabHome) : HomeUiState
    data class Error(val message: String) : HomeUiState
}
