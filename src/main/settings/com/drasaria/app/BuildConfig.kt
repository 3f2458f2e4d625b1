/*
 * Holds the TMDB and Supabase endpoint and key constants as placeholders that the build fills from
 * properties before compiling.
 */
package com.drasaria.app

/** Build settings, filled in from the pom's properties; override with -Dtmdb.apiKey=... and so on. */
object BuildConfig {
    const val TMDB_BASE_URL = "${tmdb.baseUrl}"
    const val TMDB_API_KEY = "${tmdb.apiKey}"
    const val TMDB_IMAGE_BASE = "${tmdb.imageBase}"
    const val SUPABASE_URL = "${supabase.url}"
    const val SUPABASE_ANON_KEY = "${supabase.anonKey}"
}
