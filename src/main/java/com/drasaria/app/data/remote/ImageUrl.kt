/*
 * Builds TMDB image URLs by joining the configured base, a fixed width code and the file path. For
 * example, the path "/p.jpg" gives the base followed by "w342/p.jpg", and each helper picks the
 * width for its own use.
 */
package com.drasaria.app.data.remote

import com.drasaria.app.BuildConfig

/** TMDB image addresses; a null path gives null, so the image shows nothing. */
object ImageUrl {
    fun poster(path: String?): String? = path?.let { "${BuildConfig.TMDB_IMAGE_BASE}w342$it" }
    fun backdrop(path: String?): String? = path?.let { "${BuildConfig.TMDB_IMAGE_BASE}w780$it" }
    fun profile(path: String?): String? = path?.let { "${BuildConfig.TMDB_IMAGE_BASE}w185$it" }
    fun logo(path: String?): String? = path?.let { "${BuildConfig.TMDB_IMAGE_BASE}w92$it" }
}
