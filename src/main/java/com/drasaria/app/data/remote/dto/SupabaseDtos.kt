/*
 * Holds the JSON shapes exchanged with Supabase Auth and the library table. The shared snake_case
 * naming maps each property to its field or column name.
 */
package com.drasaria.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Missing fields decode to empty tokens and a 3600-second lifetime instead of failing.
 */
@Serializable
data class TokenResponse(
    val accessToken: String = "",
    val refreshToken: String = "",
    val expiresIn: Long = 3600,
    val user: UserDto? = null,
)

@Serializable data class UserDto(val id: String, val email: String? = null, val isAnonymous: Boolean = false)
/**
 * Sent as {"refresh_token": ...} through the snake_case naming.
 */
@Serializable data class RefreshBody(val refreshToken: String)

/** One row of the library table. */
@Serializable
data class LibraryRowDto(
    val tmdbId: Int,
    val mediaType: String,
    val title: String,
    val posterPath: String? = null,
    val voteAverage: Double = 0.0,
    val originalLanguage: String? = null,
    val year: String? = null,
    val isWatched: Boolean = false,
    val isFavorite: Boolean = false,
    val isWatchlist: Boolean = false,
    val watchedAt: String? = null,
    val myRating: Int? = null,
    val userId: String? = null,
)
