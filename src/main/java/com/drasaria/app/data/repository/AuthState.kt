package com.drasaria.app.data.repository

import com.drasaria.app.data.model.Session

/**
 * The app-wide auth state: restoring a session, holding a live session, or having none.
 */
sealed interface AuthState {
    /** The session is still being restored. */
    data object Loading : AuthState

    /**
     * A live session -- signed in, possibly anonymous (see `session.isAnonymous`).
     */
    data class SignedIn(val session: Session) : AuthState

    /** No session. */
    data object SignedOut : AuthState
}
