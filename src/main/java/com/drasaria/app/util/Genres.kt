/*
 * Holds TMDB's fixed genre catalogue for movies and for series, as id and name pairs. The lists
 * feed the search screen's genre chips, where the current media type decides which list is shown
 * and the id keys each chip. The home screen's genre rails follow the order of the movie list.
 */
package com.drasaria.app.util

/** A TMDB genre: its id and English name. */
data class Genre(val id: Int, val name: String)

/** TMDB's own genre lists, in TMDB's order. */
object Genres {
    /**
     * Some ids are shared with the series list, such as 16 Animation and 35 Comedy. Others exist
     * only here, such as 28 Action.
     */
    val movie = listOf(
        Genre(28, "Action"), Genre(12, "Adventure"), Genre(16, "Animation"), Genre(35, "Comedy"),
        Genre(80, "Crime"), Genre(99, "Documentary"), Genre(18, "Drama"), Genre(10751, "Family"),
        Genre(14, "Fantasy"), Genre(36, "History"), Genre(27, "Horror"), Genre(10402, "Music"),
        Genre(9648, "Mystery"), Genre(10749, "Romance"), Genre(878, "Science Fiction"),
        Genre(10770, "TV Movie"), Genre(53, "Thriller"), Genre(10752, "War"), Genre(37, "Western"),
    )
    /**
     * Series use combined genres such as 10759 Action & Adventure in place of separate movie ones,
     * so a movie genre id does not always exist here.
     */
    val tv = listOf(
        Genre(10759, "Action & Adventure"), Genre(16, "Animation"), Genre(35, "Comedy"), Genre(80, "Crime"),
        Genre(99, "Documentary"), Genre(18, "Drama"), Genre(10751, "Family"), Genre(10762, "Kids"),
        Genre(9648, "Mystery"), Genre(10763, "News"), Genre(10764, "Reality"), Genre(10765, "Sci-Fi & Fantasy"),
        Genre(10766, "Soap"), Genre(10767, "Talk"), Genre(10768, "War & Politics"), Genre(37, "Western"),
    )
}
