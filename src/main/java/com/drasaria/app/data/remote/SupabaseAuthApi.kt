/*
 * Declares the Supabase Auth calls for guest sign-up, reading the user behind a token and
 * refreshing a session. Sign-up and refresh both return a token response.
 */
package com.drasaria.app.data.remote

import com.drasaria.app.data.remote.dto.RefreshBody
import com.drasaria.app.data.remote.dto.TokenResponse
import com.drasaria.app.data.remote.dto.UserDto
import kotlinx.serialization.json.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** Supabase Auth (GoTrue); the apikey header is added by the app's client. */
interface SupabaseAuthApi {
    /**
     * The default body is an empty JSON object, which asks for a new anonymous user without email
     * or password.
     */
    @POST("auth/v1/signup")
    suspend fun signUpAnonymous(@Body body: JsonObject = JsonObject(emptyMap())): TokenResponse

    /**
     * This explicit Authorization header wins because the client's interceptor adds one only when
     * none is set.
     */
    @GET("auth/v1/user")
    suspend fun getUser(@Header("Authorization") authorization: String): UserDto

    /**
     * grant_type defaults to refresh_token, and the refresh token itself travels in the JSON body.
     */
    @POST("auth/v1/token")
    suspend fun refresh(@Query("grant_type") grantType: String = "refresh_token", @Body body: RefreshBody): TokenResponse
}
