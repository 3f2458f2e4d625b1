/*
 * Holds the shared JSON settings and Retrofit builder used by both TMDB and Supabase. It also
 * holds the lazily created TMDB service, whose client adds the API key to every request.
 */
package com.drasaria.app.data.remote

import com.drasaria.app.BuildConfig
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** Retrofit for TMDB and Supabase; JSON keys are snake_case as both send them. */
object TmdbClient {
    @OptIn(ExperimentalSerializationApi::class)
    val json = Json {
        // Unknown keys are skipped, so extra server fields don't fail decoding. With
        // coerceInputValues, a null for a non-null property with a default takes the default; for
        // example, a null vote_average becomes 0.0.
        ignoreUnknownKeys = true
        coerceInputValues = true
        // Default values are written too, so a request body always carries every field, such as
        // all three false library flags.
        encodeDefaults = true
        // Property names map to snake_case in both directions, so posterPath becomes poster_path.
        namingStrategy = JsonNamingStrategy.SnakeCase
    }

    fun retrofit(baseUrl: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()

    val api: TmdbApi by lazy {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url.newBuilder().addQueryParameter("api_key", BuildConfig.TMDB_API_KEY).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build()
        retrofit(BuildConfig.TMDB_BASE_URL, client).create(TmdbApi::class.java)
    }
}
