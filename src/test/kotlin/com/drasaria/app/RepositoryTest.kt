/*
 * Exercises the media, library and auth repositories directly against the stubs, without any
 * screen. One group covers mapping TMDB lists and details: years, types, trailer choice, cast,
 * languages, runtime and watch region. One covers the rules of a library row: a rating also marks
 * the title watched, unwatching clears the rating and the date, and a row with no flags left is
 * deleted. One checks the parsing and order of watched timestamps. The last checks that a session
 * close to expiry is refreshed on load, and that an OAuth callback is refused without both tokens.
 * Calls that touch the library first load the stored session so requests carry a user.
 */
package com.drasaria.app

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.drasaria.app.data.model.MediaType
import com.drasaria.app.data.model.WatchProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.Supabase

/** The rules the jobs rest on, through the repositories as DrasaRiaApp's container builds them. */
@RunWith(AndroidJUnit4::class)
class RepositoryTest : AppTest() {
    /**
     * These are getters, so each use reads the container's current instance, not a copy held by
     * the test.
     */
    private val media get() = app.container.mediaRepository
    private val library get() = app.container.libraryRepository
    private val auth get() = app.container.authRepository

    @Test fun listsMapTitlesYearsAndTypes() = runBlocking {
        val trending = media.trending()
        // Trending leaves out the entry with id 301 and keeps only movies and series.
        assertTrue(trending.none { it.id == 301 })
        assertEquals(setOf("movie", "tv"), trending.map { it.mediaType }.toSet())
        val series = media.popularTv().first()
        assertEquals(listOf("Harbor Lights", "2020", "tv"), listOf(series.title, series.year, series.mediaType))
        // A movie without a release date gets a null year, not an empty one.
        assertNull(media.popularMovies().first { it.id == 104 }.year)
    }

    @Test fun detailPicksTrailerCastLanguagesRuntimeAndRegion() = runBlocking {
        val d = media.detail(101, MediaType.MOVIE)
        assertEquals("trailer101", d.trailerKey)
        assertEquals(12, d.cast.size)
        assertEquals(listOf("English", "Hindi"), d.spokenLanguages)
        assertEquals(139, d.runtimeMinutes)
        assertEquals("IN", d.watch!!.region)
        assertEquals(listOf(WatchProvider("StreamKart", "/l1.png")), d.watch!!.streaming)
        assertEquals(listOf("BuyFlix"), d.watch!!.buy.map { it.name })
        // When no trailer is listed, a teaser is used as the trailer key.
        val teaserOnly = media.detail(102, MediaType.MOVIE)
        assertEquals("teaser102", teaserOnly.trailerKey)
        assertEquals("US", teaserOnly.watch!!.region)
        val noEnglishName = media.detail(104, MediaType.MOVIE)
        // With no English name, the language falls back to its own name.
        assertEquals(listOf("Français"), noEnglishName.spokenLanguages)
        assertEquals("FR", noEnglishName.watch!!.region)
        // Titles without providers in any region get a null watch block.
        assertNull(media.detail(103, MediaType.MOVIE).watch)
        assertNull(media.detail(105, MediaType.MOVIE).watch)
        val tv = media.detail(201, MediaType.TV)
        assertEquals(listOf(52, 3, null), listOf(tv.runtimeMinutes, tv.seasons, tv.tagline))
    }

    @Test fun libraryMutationsFollowTheRules() = runBlocking {
        storeSession()
        auth.loadPersistedSession()
        val movie = media.detail(101, MediaType.MOVIE).toMedia()
        library.toggleWatchlist(movie)
        // Setting a rating on a title that is only on the watchlist also marks it watched and
        // stamps watched_at in UTC.
        library.setRating(movie, 4)
        var row = Supabase.rows.single()
        assertEquals(listOf("true", "4"), listOf(row["is_watched"], row["my_rating"]).map { it!!.jsonPrimitive.content })
        assertTrue(row["watched_at"]!!.jsonPrimitive.content.endsWith("+00:00"))
        // Unwatching clears the rating and watched_at, but the row stays because the watchlist
        // flag is still set.
        library.toggleWatched(movie)
        row = Supabase.rows.single()
        assertEquals(listOf("false", "null", "null"), listOf("is_watched", "my_rating", "watched_at").map { row[it].toString() })
        library.toggleWatchlist(movie)
        // Turning off the last flag removes the row entirely.
        assertTrue(Supabase.rows.isEmpty())
        library.toggleWatched(movie)
        assertEquals(1, library.watchedCount().first())
    }

    @Test fun refreshParsesBothTimestampForms() = runBlocking {
        val user = storeSession().user.id
        auth.loadPersistedSession()
        fun row(id: Int, at: String) = JsonObject(mapOf("user_id" to JsonPrimitive(user), "tmdb_id" to JsonPrimitive(id),
            "media_type" to JsonPrimitive("movie"), "title" to JsonPrimitive("T$id"), "is_watched" to JsonPrimitive(true), "watched_at" to JsonPrimitive(at)))
        // Covers an explicit offset, a Z suffix with half a second, and text that cannot be
        // parsed.
        Supabase.rows += listOf(row(1, "2024-05-01T10:00:00+00:00"), row(2, "2024-06-01T10:00:00.5Z"), row(3, "yesterday"))
        library.refresh()
        val watched = library.watched().first()
        // Newest first: June (2), then May (1). The unparsed date (3) has a null timestamp and
        // sorts last.
        assertEquals(listOf(2, 1, 3), watched.map { it.tmdbId })
        // 2024-06-01T10:00:00.5Z is 1717236000000 + 500 ms, which is 1717236000500.
        assertEquals(listOf(1717236000500L, 1714557600000L, null), watched.map { it.watchedAt })
    }

    @Test fun sessionNearExpiryIsRefreshedAndCallbackNeedsTokens() = runBlocking {
        // A session 30 s from expiry is refreshed during load, so the access token changes.
        val tokens = storeSession(expiresAtMillis = System.currentTimeMillis() + 30_000)
        auth.loadPersistedSession()
        assertNotEquals(tokens.access, auth.currentAccessToken())
        val fresh = auth.currentAccessToken()
        // A token that has just been refreshed is not replaced again.
        auth.ensureFresh()
        assertEquals(fresh, auth.currentAccessToken())
        assertEquals("Missing access token", auth.handleOAuthCallback(mapOf("refresh_token" to "r")).exceptionOrNull()?.message)
        assertEquals("Missing refresh token", auth.handleOAuthCallback(mapOf("access_token" to "a")).exceptionOrNull()?.message)
    }
}
