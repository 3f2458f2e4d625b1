@file:JvmName("SessionStoreKt")

package com.drasaria.app.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * This top-level delegate keeps one DataStore per process for the "session" file.
 */
internal val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "session")
