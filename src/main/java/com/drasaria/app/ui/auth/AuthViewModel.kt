package com.drasaria.app.ui.auth

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.drasaria.app.BuildConfig
import com.drasaria.app.DrasaRiaApp
import com.drasaria.app.data.repository.AuthRepository
import com.drasaria.app.data.repository.AuthState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Exposes the session state and the sign-in actions:
 *  - [signInAnonymously] — "Continue as guest".
 *  - [googleAuthUrl]     — Supabase Google OAuth URL.
 *  - [signOut]
 */
class AuthViewModel(private val auth: AuthRepository) : ViewModel() {

    val state: StateFlow<AuthState> = auth.state

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init {
        // Restore a previously saved session.
        viewModelScope.launch { auth.loadPersistedSession() }
    }

    fun signInAnonymously() {
        _busy.value = true
        // Clears any earlier message so a stale error isn't shown during a new attempt.
        _error.value = null
        viewModelScope.launch {
            auth.signInAnonymously().onFailure {
                _error.value = "Couldn't continue as guest. Check your connection and Supabase setup."
            }
            // Runs after onFailure whether the call succeeded or failed, so the busy flag is
            // cleared in both cases.
            _busy.value = false
        }
    }

    /** URL that starts Google sign-in. */
    fun googleAuthUrl(): String =
        "${BuildConfig.SUPABASE_URL.trim().removeSuffix("/")}/auth/v1/authorize" +
            "?provider=google&redirect_to=${Uri.encode("drasaria://auth")}"

    fun signOut() {
        // Runs in viewModelScope, so it is cancelled if this ViewModel is cleared before sign-out
        // finishes.
        viewModelScope.launch { auth.signOut() }
    }

    companion object {
        val Factory = viewModelFactory {
            initializer {
                // The application must be a DrasaRiaApp; any other Application class fails this
                // cast with ClassCastException.
                val app = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as DrasaRiaApp
                AuthViewModel(app.container.authRepository)
            }
        }
    }
}
