/*
 * Keeps one Session in a Preferences DataStore so it can be saved, read back after a restart, and
 * wiped. Both save and read go through the shared Keys, so a field written under one key name must
 * be read under the same name.
 */
package com.drasaria.app.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.drasaria.app.data.model.Session
import kotlinx.coroutines.flow.firstOrNull

/**
 * The delegate gives a single DataStore for the "session" file, shared by every caller of this
 * property.
 */
internal val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "session")

/**
 * Persists the active [Session] so sign-in survives process
 * death. Present-but-expired tokens are returned as-is.
 *
 * Stores `access_token`, `refresh_token`, `user_id`, `expires_at`, `is_anonymous` and
 * `email` as separate keys. A missing token or user id reads back as no session.
 */
class SessionStore(private val context: Context) {

    suspend fun read(): Session? {
        // Takes one snapshot instead of collecting the flow, so later changes are not observed.
        val prefs = context.sessionDataStore.data.firstOrNull() ?: return null
        val access = prefs[Keys.ACCESS] ?: return null
        val refresh = prefs[Keys.REFRESH] ?: return null
        val userId = prefs[Keys.USER_ID] ?: return null
        // Optional fields fall back to defaults: a missing expires_at reads as 0L, is_anonymous as
        // false, and email as null.
        return Session(
            accessToken = access,
            refreshToken = refresh,
            userId = userId,
            expiresAtMillis = prefs[Keys.EXPIRES_AT] ?: 0L,
            isAnonymous = prefs[Keys.ANON] ?: false,
            email = prefs[Keys.EMAIL],
        )
    }

    suspend fun save(session: Session) {
        // Every write in this block commits together, so a read never sees a half-written session.
        context.sessionDataStore.edit { prefs ->
            prefs[Keys.ACCESS] = session.accessToken
            prefs[Keys.REFRESH] = session.refreshToken
            prefs[Keys.USER_ID] = session.userId
            prefs[Keys.EXPIRES_AT] = session.expiresAtMillis
            prefs[Keys.ANON] = session.isAnonymous
            val email = session.email
            if (email != null) {
                prefs[Keys.EMAIL] = email
            } else {
                // Cleared explicitly so an earlier email is not left behind.
                prefs.remove(Keys.EMAIL)
            }
        }
    }

    suspend fun clear() {
        // Removes every key in the store, including any not listed in Keys.
        context.sessionDataStore.edit { it.clear() }
    }

    // These key names are the stored format, so renaming one leaves already-saved values
    // unreadable.
    private object Keys {
        val ACCESS = stringPreferencesKey("access_token")
        val REFRESH = stringPreferencesKey("refresh_token")
        val USER_ID = stringPreferencesKey("user_id")
        val EXPIRES_AT = longPreferencesKey("expires_at")
        val ANON = booleanPreferencesKey("is_anonymous")
        val EMAIL = stringPreferencesKey("email")
    }
}
