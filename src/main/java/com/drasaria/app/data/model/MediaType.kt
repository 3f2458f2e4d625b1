package com.drasaria.app.data.model

/** Media type values. */
object MediaType {
    /**
     * Compile-time String constants, so they fit String fields such as mediaType.
     */
    const val MOVIE = "movie"
    const val TV = "tv"
}
