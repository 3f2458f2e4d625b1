/*
 * Keeps the signed-in user's library in an in-memory state flow and serves filtered, sorted views
 * of it. refresh replaces the whole cache with the rows from the API. Every toggle and setter goes
 * through mutate, which changes the cache first and then sends the item to the API. Items whose
 * isEmpty is true are dropped from the cache and deleted remotely instead of being upserted.
 */
package com.drasaria.app.data.repository

import com.drasaria.app.data.model.LibraryItem
import com.drasaria.app.data.model.Media
import com.drasaria.app.data.remote.SupabaseLibraryApi
import com.drasaria.app.data.remote.dto.LibraryRowDto
import java.time.Instant
import java.time.OffsetDateTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/** Watched / favorites / watchlist of the signed-in user (user_id on rows). */
class LibraryRepository(
    private val api: SupabaseLibraryApi,
    private val auth: AuthRepository,
) {
    /**
     * The only source for every view below; it is always replaced with a new list rather than
     * changed in place, so collectors see each change.
     */
    private val _all = MutableStateFlow<List<LibraryItem>>(emptyList())

    /**
     * Items without watchedAt sort as 0L, so they come after every dated item.
     */
    fun watched(): Flow<List<LibraryItem>> = _all.map { it.filter { i -> i.isWatched }.sortedByDescending { i -> i.watchedAt ?: 0L } }
    fun favorites(): Flow<List<LibraryItem>> = _all.map { it.filter { i -> i.isFavorite }.sortedByDescending { i -> i.addedAt } }
    fun watchlist(): Flow<List<LibraryItem>> = _all.map { it.filter { i -> i.isWatchlist }.sortedByDescending { i -> i.addedAt } }
    fun watchedCount(): Flow<Int> = _all.map { it.count { i -> i.isWatched } }

    fun observe(id: Int, type: String): Flow<LibraryItem?> =
        _all.map { list -> list.firstOrNull { it.tmdbId == id && it.mediaType == type } }

    suspend fun refresh() {
        auth.ensureFresh()
        // Auth is refreshed before the fetch, and the result overwrites the cache completely,
        // including any local edits not yet sent.
        _all.value = api.getAll().map { it.toItem() }
    }

    /** Clears the cached library. */
    fun clearCache() {
        _all.value = emptyList()
    }

    /**
     * Turning watched on stamps the current time and keeps the rating; turning it off clears both
     * the date and the rating, so a watched item rated 8 becomes unwatched with rating null.
     */
    suspend fun toggleWatched(media: Media) = mutate(media) { it.copy(isWatched = !it.isWatched, watchedAt = if (!it.isWatched) System.currentTimeMillis() else null, myRating = if (!it.isWatched) it.myRating else null) }
    suspend fun toggleFavorite(media: Media) = mutate(media) { it.copy(isFavorite = !it.isFavorite) }
    suspend fun toggleWatchlist(media: Media) = mutate(media) { it.copy(isWatchlist = !it.isWatchlist) }
    suspend fun setWatchedDate(media: Media, watchedAt: Long) = mutate(media) { it.copy(isWatched = true, watchedAt = watchedAt) }
    suspend fun setRating(media: Media, rating: Int?) = mutate(media) {
        // A non-null rating also marks the item watched and keeps any existing date, or stamps now
        // if there is none; passing null to an unwatched item leaves watchedAt null.
        it.copy(isWatched = rating != null || it.isWatched, myRating = rating, watchedAt = it.watchedAt ?: if (rating != null || it.isWatched) System.currentTimeMillis() else null)
    }

    private suspend fun mutate(media: Media, transform: (LibraryItem) -> LibraryItem) {
        val current = _all.value
        // Items are keyed by tmdbId and mediaType together, the same key observe uses.
        val existing = current.firstOrNull { it.tmdbId == media.id && it.mediaType == media.mediaType }
        // A title not yet in the library starts from a fresh item built from the media.
        val updated = transform(existing ?: LibraryItem.from(media))
        // The new version goes to the end of the list; the views re-sort, so position does not
        // matter.
        val nextAll = current.filterNot { it.tmdbId == media.id && it.mediaType == media.mediaType } +
            if (updated.isEmpty) emptyList() else listOf(updated)
        // The cache is updated before any network call, so if ensureFresh or the API throws, the
        // local change stays and the exception reaches the caller.
        _all.value = nextAll
        auth.ensureFresh()
        if (updated.isEmpty) {
            // The "eq." prefix is the PostgREST equality operator for the filter values.
            api.delete("eq.${media.id}", "eq.${media.mediaType}")
        } else {
            api.upsert(rows = listOf(updated.toRow(auth.currentUserId())))
        }
    }

    private fun LibraryItem.toRow(userId: String?) = LibraryRowDto(
        tmdbId = tmdbId,
        mediaType = mediaType,
        title = title,
        posterPath = posterPath,
        voteAverage = voteAverage,
        originalLanguage = originalLanguage,
        year = year,
        isWatched = isWatched,
        isFavorite = isFavorite,
        isWatchlist = isWatchlist,
        watchedAt = watchedAt?.let { Instant.ofEpochMilli(it).toString() },
        myRating = myRating,
        userId = userId,
    )

    private fun LibraryRowDto.toItem() = LibraryItem(
        tmdbId = tmdbId,
        mediaType = mediaType,
        title = title,
        posterPath = posterPath,
        voteAverage = voteAverage,
        originalLanguage = originalLanguage,
        year = year,
        isWatched = isWatched,
        isFavorite = isFavorite,
        isWatchlist = isWatchlist,
        watchedAt = watchedAt?.let(::parseTimestamp),
        myRating = myRating,
    )

    /**
     * Tries the offset form first, then a plain instant; text that neither accepts yields null
     * instead of throwing.
     */
    private fun parseTimestamp(value: String): Long? =
        runCatching { OffsetDateTime.parse(value).toInstant().toEpochMilli() }
            .recoverCatching { Instant.parse(value).toEpochMilli() }
            .getOrNull()
}
