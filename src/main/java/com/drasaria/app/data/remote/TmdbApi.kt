/*
 * Declares the TMDB v3 endpoints. The list calls return entries wrapped in PageDto, and the two
 * detail calls fetch a single title with extras. None of the list calls passes a page number, so
 * each one returns the first page only.
 */
package com.drasaria.app.data.remote

import com.drasaria.app.data.remote.dto.DetailDto
import com.drasaria.app.data.remote.dto.MediaDto
import com.drasaria.app.data.remote.dto.PageDto
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** TMDB v3; the api_key query parameter is added by [TmdbClient]. */
interface TmdbApi {
    @GET("trending/all/week") suspend fun trending(): PageDto<MediaDto>
    @GET("movie/popular") suspend fun popularMovies(): PageDto<MediaDto>
    @GET("tv/popular") suspend fun popularTv(): PageDto<MediaDto>
    @GET("movie/top_rated") suspend fun topRatedMovies(): PageDto<MediaDto>
    @GET("tv/top_rated") suspend fun topRatedTv(): PageDto<MediaDto>
    @GET("search/movie") suspend fun searchMovie(@Query("query") query: String): PageDto<MediaDto>
    @GET("search/tv") suspend fun searchTv(@Query("query") query: String): PageDto<MediaDto>
    /**
     * Each discover call filters by one numeric genre id.
     */
    @GET("discover/movie") suspend fun discoverMovies(@Query("with_genres") genreId: Int): PageDto<MediaDto>
    @GET("discover/tv") suspend fun discoverTv(@Query("with_genres") genreId: Int): PageDto<MediaDto>

    /**
     * The default append_to_response makes this single request also return videos, credits and
     * watch providers. These land in DetailDto's matching fields.
     */
    @GET("movie/{id}")
    suspend fun movieDetail(@Path("id") id: Int, @Query("append_to_response") append: String = APPEND): DetailDto

    @GET("tv/{id}")
    suspend fun tvDetail(@Path("id") id: Int, @Query("append_to_response") append: String = APPEND): DetailDto

    companion object {
        /**
         * Each section named here needs a matching field in DetailDto to be decoded, so the two
         * must change together.
         */
        const val APPEND = "videos,credits,watch/providers"
    }
}
