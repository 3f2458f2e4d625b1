package com.drasaria.app.data.model

/**
 * The full detail of a title: the base summary plus cast, the trailer, genres and watch
 * availability.
 */
data class MediaDetail(
    val id: Int,
    val mediaType: String,
    val title: String,
    val posterPath: String?,
    val backdropPath: String?,
    val overview: String,
    val voteAverage: Double,
    val year: String?,
    val originalLanguage: String?,
    val genres: List<String>,
    val spokenLanguages: List<String>,
    val runtimeMinutes: Int?,
    val seasons: Int?,
    val tagline: String?,
    val trailerKey: String?,
    val cast: List<CastMember>,
    val watch: WatchInfo?,
) {
    /** This detail's base summary. */
    fun toMedia() = Media(id, mediaType, title, posterPath, backdropPath, overview, voteAverage, year, originalLanguage)
}
