/*
 * Declares the three PostgREST calls over the library table: read all rows, upsert a batch, and
 * delete by TMDB id and media type.
 */
package com.drasaria.app.data.remote

import com.drasaria.app.data.remote.dto.LibraryRowDto
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** Supabase REST (PostgREST) over the library table; rows are the bearer token's user's. */
interface SupabaseLibraryApi {
    @GET("rest/v1/library")
    suspend fun getAll(@Query("select") select: String = "*"): List<LibraryRowDto>

    /**
     * on_conflict names user_id, tmdb_id and media_type, and the merge-duplicates preference is
     * set. Together they make a row that matches an existing one on those three columns update it
     * instead of being added a second time.
     */
    @POST("rest/v1/library")
    suspend fun upsert(
        @Query("on_conflict") onConflict: String = "user_id,tmdb_id,media_type",
        @Header("Prefer") prefer: String = "resolution=merge-duplicates",
        @Body rows: List<LibraryRowDto>,
    )

    /**
     * Both query values are sent exactly as the caller passes them.
     */
    @DELETE("rest/v1/library")
    suspend fun delete(@Query("tmdb_id") tmdbId: String, @Query("media_type") mediaType: String)
}
