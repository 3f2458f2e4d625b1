/*
 * Describes one title with its images, summary, score, year and language.
 */
package com.drasaria.app.data.model

data class Media(
    val id: Int,
    val mediaType: String,
    val title: String,
    val posterPath: String?,
    val backdropPath: String?,
    val overview: String,
    val voteAverage: Double,
    val year: String?,
    val originalLanguage: String?
) {
    /**
     * Only the exact lowercase tv matches; any other type gives false.
     */
    val isTv: Boolean get() = mediaType == "tv"
}
