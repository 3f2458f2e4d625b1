/*
 * Keeps one title's display fields plus watched, favorite and watchlist flags, a watch time, a
 * rating and an add time; from builds an item out of a Media, and toMedia turns it back into one.
 */
package com.drasaria.app.data.model

data class LibraryItem(
    val tmdbId: Int,
    val mediaType: String,
    val title: String,
    val posterPath: String?,
    val voteAverage: Double,
    val originalLanguage: String?,
    val year: String?,
    val isWatched: Boolean = false,
    val isFavorite: Boolean = false,
    val isWatchlist: Boolean = false,
    val watchedAt: Long? = null,
    val myRating: Int? = null,
    val addedAt: Long = System.currentTimeMillis()
) {
    /**
     * True only when all three flags are false, so the item is in none of the lists.
     */
    val isEmpty: Boolean get() = !isWatched && !isFavorite && !isWatchlist

    companion object {
        /**
         * Flags start false, watchedAt and myRating start null, and addedAt takes the current
         * clock time.
         */
        fun from(media: Media) = LibraryItem(
            tmdbId = media.id,
            mediaType = media.mediaType,
            title = media.title,
            posterPath = media.posterPath,
            voteAverage = media.voteAverage,
            originalLanguage = media.originalLanguage,
            year = media.year
        )
    }

    /**
     * Backdrop and overview are not stored here, so they come back as null and an empty string.
     */
    fun toMedia() = Media(
        id = tmdbId,
        mediaType = mediaType,
        title = title,
        posterPath = posterPath,
        backdropPath = null,
        overview = "",
        voteAverage = voteAverage,
        year = year,
        originalLanguage = originalLanguage
    )
}
