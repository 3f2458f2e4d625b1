/*
 * Holds the TMDB response shapes decoded by the shared JSON settings: paged lists, list entries
 * and a detail record that also carries the appended videos, credits and watch providers. Nearly
 * every field is optional or has a default, so a sparse response still decodes. Movies and series
 * share the same classes, which leaves the caller to choose between title and name and between the
 * two date fields.
 */
package com.drasaria.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing results array decodes as an empty list.
 */
@Serializable
data class PageDto<T>(val results: List<T> = emptyList())

/** A list entry of TMDB: movies carry title/release_date, series name/first_air_date. */
@Serializable
data class MediaDto(
    val id: Int,
    val mediaType: String? = null,
    val title: String? = null,
    val name: String? = null,
    val posterPath: String? = null,
    val backdropPath: String? = null,
    val overview: String? = null,
    val voteAverage: Double = 0.0,
    val releaseDate: String? = null,
    val firstAirDate: String? = null,
    val originalLanguage: String? = null,
)

/**
 * Movies fill runtime, while series fill episodeRunTime and numberOfSeasons, and either group may
 * be absent. The providers section is named explicitly because its key, watch/providers, contains
 * a slash.
 */
@Serializable
data class DetailDto(
    val id: Int,
    val title: String? = null,
    val name: String? = null,
    val posterPath: String? = null,
    val backdropPath: String? = null,
    val overview: String? = null,
    val voteAverage: Double = 0.0,
    val releaseDate: String? = null,
    val firstAirDate: String? = null,
    val originalLanguage: String? = null,
    val genres: List<GenreDto> = emptyList(),
    val spokenLanguages: List<SpokenLanguageDto> = emptyList(),
    val runtime: Int? = null,
    val episodeRunTime: List<Int>? = null,
    val numberOfSeasons: Int? = null,
    val tagline: String? = null,
    val videos: VideosDto? = null,
    val credits: CreditsDto? = null,
    @SerialName("watch/providers") val watchProviders: WatchProvidersDto? = null,
)

@Serializable data class GenreDto(val id: Int, val name: String)
@Serializable data class SpokenLanguageDto(val englishName: String = "", val name: String = "")
@Serializable data class VideosDto(val results: List<VideoDto> = emptyList())
/**
 * site and type default to empty strings when absent.
 */
@Serializable data class VideoDto(val key: String, val site: String = "", val type: String = "", val official: Boolean = false)
@Serializable data class CreditsDto(val cast: List<CastDto> = emptyList())
@Serializable data class CastDto(val name: String, val character: String? = null, val profilePath: String? = null)

/** Watch providers per region code (IN, US, ...). */
@Serializable data class WatchProvidersDto(val results: Map<String, WatchRegionDto?> = emptyMap())

/**
 * Each list is null when the region offers no option of that kind, and a region itself may map to
 * null.
 */
@Serializable
data class WatchRegionDto(
    val link: String? = null,
    val flatrate: List<ProviderDto>? = null,
    val rent: List<ProviderDto>? = null,
    val buy: List<ProviderDto>? = null,
)

@Serializable data class ProviderDto(val providerName: String, val logoPath: String? = null)
