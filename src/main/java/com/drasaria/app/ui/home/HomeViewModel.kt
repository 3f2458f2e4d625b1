package com.drasaria.app.ui.home

/**
 * Matches message substrings in order; a null message gets the generic text.
 */
fun friendly(e: Exception): String {
    val m = e.message.orEmpty()
    return when {
        m.contains("401") -> "TMDB API key missing or invalid. Add your key and rebuild."
        m.contains("Unable to resolve host") || m.contains("timeout", true) ->
            "No internet connection. Check your network and try again."
        else -> "Something went wrong. Pull to retry."
    }
}
