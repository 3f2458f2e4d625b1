/*
 * Turns TMDB responses into the app's Media, MediaDetail and WatchInfo models. Each list method
 * calls one TmdbApi endpoint and maps every result through toMedia, passing the media type that
 * endpoint implies. trending uses toMediaOrNull instead, so it can drop results that are not
 * movies or shows. detail picks the tv or movie endpoint, then builds a MediaDetail, choosing a
 * trailer key and a watch-provider region on the way. The class keeps no state besides api, so its
 * methods need no call order.
 */
package com.drasaria.app.data.repository

import com.drasaria.app.data.model.CastMember
import com.drasaria.app.data.model.Media
import com.drasaria.app.data.model.MediaDetail
import com.drasaria.app.data.model.WatchInfo
import com.drasaria.app.data.model.WatchProvider
import com.drasaria.app.data.remote.TmdbApi
import com.drasaria.app.data.remote.TmdbClient
import com.drasaria.app.data.remote.dto.DetailDto
import com.drasaria.app.data.remote.dto.MediaDto
import com.drasaria.app.data.remote.dto.ProviderDto
import com.drasaria.app.data.remote.dto.VideoDto
import com.drasaria.app.data.remote.dto.WatchProvidersDto

class MediaRepository(private val api: TmdbApi = TmdbClient.api) {

    /**
     * Trending passes no fallback, so a result with no mediaType is dropped, as is any type other
     * than "movie" or "tv".
     */
    suspend fun trending(): List<Media> =
        api.trending().results.mapNotNull { it.toMediaOrNull(fallbackType = null) }

    /**
     * The fallback type applies only when the DTO has no mediaType of its own.
     */
    suspend fun popularMovies(): List<Media> =
        api.popularMovies().results.map { it.toMedia(fallbackType = "movie") }

    suspend fun popularTv(): List<Media> =
        api.popularTv().results.map { it.toMedia(fallbackType = "tv") }

    suspend fun topRatedMovies(): List<Media> =
        api.topRatedMovies().results.map { it.toMedia(fallbackType = "movie") }

    suspend fun topRatedTv(): List<Media> =
        api.topRatedTv().results.map { it.toMedia(fallbackType = "tv") }

    suspend fun searchMovies(query: String): List<Media> =
        api.searchMovie(query).results.map { it.toMedia(fallbackType = "movie") }

    suspend fun searchTv(query: String): List<Media> =
        api.searchTv(query).results.map { it.toMedia(fallbackType = "tv") }

    suspend fun discoverMovies(genreId: Int): List<Media> =
        api.discoverMovies(genreId).results.map { it.toMedia(fallbackType = "movie") }

    suspend fun discoverTv(genreId: Int): List<Media> =
        api.discoverTv(genreId).results.map { it.toMedia(fallbackType = "tv") }

    /**
     * Any mediaType other than "tv" goes to the movie endpoint, and that same string is stored on
     * the result unchanged.
     */
    suspend fun detail(id: Int, mediaType: String): MediaDetail {
        val dto = if (mediaType == "tv") api.tvDetail(id) else api.movieDetail(id)
        return dto.toDetail(mediaType)
    }

    /**
     * Title prefers title over name, and a blank or missing value gives "Untitled". Year is the
     * first four characters of the release or first-air date, so "2019-05-01" gives "2019", while
     * an empty date gives null instead of "".
     */
    private fun MediaDto.toMedia(fallbackType: String): Media = Media(
        id = id,
        mediaType = mediaType ?: fallbackType,
        title = (title ?: name).orEmpty().ifBlank { "Untitled" },
        posterPath = posterPath,
        backdropPath = backdropPath,
        overview = overview.orEmpty(),
        voteAverage = voteAverage,
        year = (releaseDate ?: firstAirDate)?.take(4)?.takeIf { it.isNotBlank() },
        originalLanguage = originalLanguage,
    )

    /**
     * For example, mediaType "person" returns null, and so does a null mediaType with a null
     * fallback.
     */
    private fun MediaDto.toMediaOrNull(fallbackType: String?): Media? {
        val type = mediaType ?: fallbackType
        if (type != "movie" && type != "tv") return null
        return toMedia(type)
    }

    /**
     * If no YouTube trailer or teaser exists, trailerKey is null. sortedWith is stable, so videos
     * that tie keep the API's order.
     */
    private fun DetailDto.toDetail(mediaType: String): MediaDetail {
        // YouTube trailers first, then teasers; official videos ranked higher within each.
        val trailer = videos?.results
            ?.filter { it.site.equals("YouTube", true) }
            ?.filter { it.type.equals("Trailer", true) || it.type.equals("Teaser", true) }
            ?.sortedWith(
                compareByDescending<VideoDto> { it.type.equals("Trailer", true) }
                    .thenByDescending { it.official }
            )
            ?.firstOrNull()
            ?.key
        // Runtime falls back to the first episode run time. Spoken languages use the English name,
        // or the native name when that is blank, with blanks and duplicates removed. Cast keeps
        // only the first 12 entries.
        return MediaDetail(
            id = id,
            mediaType = mediaType,
            title = (title ?: name).orEmpty().ifBlank { "Untitled" },
            posterPath = posterPath,
            backdropPath = backdropPath,
            overview = overview.orEmpty(),
            voteAverage = voteAverage,
            year = (releaseDate ?: firstAirDate)?.take(4)?.takeIf { it.isNotBlank() },
            originalLanguage = originalLanguage,
            genres = genres.map { it.name },
            spokenLanguages = spokenLanguages
                .map { it.englishName.ifBlank { it.name } }
                .filter { it.isNotBlank() }
                .distinct(),
            runtimeMinutes = runtime ?: episodeRunTime?.firstOrNull(),
            seasons = numberOfSeasons,
            tagline = tagline?.takeIf { it.isNotBlank() },
            trailerKey = trailer,
            cast = (credits?.cast ?: emptyList()).take(12).map {
                // A missing character becomes an empty string.
                CastMember(it.name, it.character.orEmpty(), it.profilePath)
            },
            watch = watchProviders?.let { buildWatchInfo(it) },
        )
    }

    /**
     * Returns null when there are no regions, when the chosen region maps to null, or when the
     * built WatchInfo reports isEmpty. With only "US" and "GB" present, "US" is chosen. Without IN
     * or US, the first key in the map's iteration order is used.
     */
    private fun buildWatchInfo(dto: WatchProvidersDto): WatchInfo? {
        val results = dto.results
        if (results.isEmpty()) return null
        // Prefer IN, then US, then any available region.
        val regionKey = listOf("IN", "US").firstOrNull { results.containsKey(it) }
            ?: results.keys.first()
        val region = results[regionKey] ?: return null

        // A null provider list maps to an empty list, so a missing category never fails.
        fun map(list: List<ProviderDto>?) =
            (list ?: emptyList()).map { WatchProvider(it.providerName, it.logoPath) }

        val info = WatchInfo(
            region = regionKey,
            link = region.link,
            streaming = map(region.flatrate),
            rent = map(region.rent),
            buy = map(region.buy),
        )
        return if (info.isEmpty) null else info
    }
}
