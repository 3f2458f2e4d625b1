/*
 * Models the detail screen as loading, one loaded media detail, or an error message.
 */
package com.drasaria.app.ui.detail

import com.drasaria.app.data.model.MediaDetail

sealed interface DetailUiState {
    data object Loading : DetailUiState
    data class Success(val detail: MediaDetail) : DetailUiState
    data class Error(val message: String) : DetailUiState
}
