/*
 * Keeps the app's authentication state as a StateFlow, using SessionStore for persistence and
 * SupabaseAuthApi for network calls. Every successful sign-in, OAuth callback or refresh goes
 * through persist, which saves the session before publishing SignedIn. loadPersistedSession should
 * run first: until it does, state stays Loading and the token and user-id getters return null.
 * ensureFresh reads its session from the published state, so it does nothing until a SignedIn has
 * been emitted.
 */
package com.drasaria.app.data.repository

import com.drasaria.app.data.model.Session
import com.drasaria.app.data.remote.SupabaseAuthApi
import com.drasaria.app.data.remote.dto.RefreshBody
import com.drasaria.app.data.remote.dto.TokenResponse
import com.drasaria.app.prefs.SessionStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AuthRepository(
    private val authApi: SupabaseAuthApi,
    private val sessionStore: SessionStore,
) {
    private val _state = MutableStateFlow<AuthState>(AuthState.Loading)
    val state: StateFlow<AuthState> = _state.asStateFlow()

    /**
     * Derived from the published state, so it is null while Loading or SignedOut.
     */
    private val currentSession: Session? get() = (_state.value as? AuthState.SignedIn)?.session
    fun currentAccessToken(): String? = currentSession?.accessToken
    fun currentUserId(): String? = currentSession?.userId

    suspend fun loadPersistedSession() {
        val session = sessionStore.read()
        _state.value = if (session == null) AuthState.SignedOut else AuthState.SignedIn(session)
        // Try to refresh if close to expiry; a failed refresh is ignored.
        if (session?.isExpiringWithin(60_000L) == true) runCatching { ensureFresh() }
    }

    /**
     * Any failure, including a blank access token, comes back as a failed Result rather than a
     * throw.
     */
    suspend fun signInAnonymously(): Result<Unit> = runCatching {
        val resp = authApi.signUpAnonymous()
        require(resp.accessToken.isNotBlank()) { "Anonymous sign-in failed" }
        persist(toSession(resp, anonymousFallback = true))
    }

    /**
     * Handles OAuth callback parameters (access_token, refresh_token, expires_in).
     */
    suspend fun handleOAuthCallback(params: Map<String, String>): Result<Unit> = runCatching {
        val accessToken = params["access_token"] ?: error("Missing access token")
        val refreshToken = params["refresh_token"] ?: error("Missing refresh token")
        // A missing or non-numeric expires_in falls back to 3600 seconds, so expiry becomes one
        // hour from now.
        val expiresIn = params["expires_in"]?.toLongOrNull() ?: 3600
        // Fetch user to populate userId; a failed user fetch fails the callback, so no session
        // is saved without a user id. The fetched user's isAnonymous flag is what we persist.
        val user = authApi.getUser("Bearer $accessToken")
        persist(
            Session(
                accessToken = accessToken,
                refreshToken = refreshToken,
                userId = user.id,
                expiresAtMillis = System.currentTimeMillis() + expiresIn * 1000,
                isAnonymous = user.isAnonymous,
                email = user.email,
            )
        )
    }

    suspend fun ensureFresh() {
        val session = currentSession ?: return
        // Refreshes only when isExpiringWithin reports expiry within 60 000 ms; otherwise it
        // returns without a network call.
        if (!session.isExpiringWithin(60_000L)) return
        val resp = authApi.refresh(body = RefreshBody(session.refreshToken))
        // A blank access token leaves the session unchanged, while network errors reach the
        // caller.
        if (resp.accessToken.isBlank()) return
        // If the response's refresh token is blank, the old one is kept; expiresIn seconds are
        // converted to milliseconds.
        persist(
            session.copy(
                accessToken = resp.accessToken,
                refreshToken = resp.refreshToken.ifBlank { session.refreshToken },
                expiresAtMillis = System.currentTimeMillis() + resp.expiresIn * 1000
            )
        )
    }

    suspend fun signOut() {
        // Clears storage before publishing SignedOut; no server call is made.
        sessionStore.clear()
        _state.value = AuthState.SignedOut
    }

    private suspend fun persist(session: Session) {
        // If save throws, the state is not updated, so observers never see an unsaved session.
        sessionStore.save(session)
        _state.value = AuthState.SignedIn(session)
    }

    /**
     * With no user in the response, userId becomes an empty string and isAnonymous falls back to
     * anonymousFallback.
     */
    private fun toSession(resp: TokenResponse, anonymousFallback: Boolean): Session =
        Session(
            accessToken = resp.accessToken,
            refreshToken = resp.refreshToken,
            userId = resp.user?.id.orEmpty(),
            expiresAtMillis = System.currentTimeMillis() + resp.expiresIn * 1000,
            isAnonymous = resp.user?.isAnonymous ?: anonymousFallback,
            email = resp.user?.email,
        )
}
