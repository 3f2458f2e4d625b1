/*
 * Builds the app's shared objects once per process. The application holds a lazily created
 * container, and the container wires one session store, one Supabase client and the repositories
 * that screens reach through the application. The Supabase client reads the auth repository's
 * current token on every request, so each call carries whoever is signed in at that moment.
 */
package com.drasaria.app

import android.app.Application
import android.content.Context
import com.drasaria.app.data.remote.SupabaseAuthApi
import com.drasaria.app.data.remote.SupabaseLibraryApi
import com.drasaria.app.data.remote.TmdbClient
import com.drasaria.app.data.repository.AuthRepository
import com.drasaria.app.data.repository.LibraryRepository
import com.drasaria.app.data.repository.MediaRepository
import com.drasaria.app.prefs.SessionStore
import okhttp3.OkHttpClient

class DrasaRiaApp : Application() {
    /**
     * Created on first access, so nothing is built until a screen or callback asks for it.
     */
    val container: AppContainer by lazy { AppContainer(this) }
}

/** Creates the app's store, APIs and repositories once. */
class AppContainer(context: Context) {
    val sessionStore = SessionStore(context)

    // Supabase wants the anon key as apikey, and the user's token (else the anon key) as bearer.
    private val supabaseClient = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request().newBuilder().header("apikey", BuildConfig.SUPABASE_ANON_KEY)
        // Only fills in Authorization when the caller set none, so a call that passes its own
        // header, such as fetching the user for a given token, keeps it.
        if (chain.request().header("Authorization") == null) {
            // The lambda reads authRepository only when a request runs, which is after
            // construction has finished, even though the field is declared below.
            request.header("Authorization", "Bearer ${authRepository.currentAccessToken() ?: BuildConfig.SUPABASE_ANON_KEY}")
        }
        chain.proceed(request.build())
    }.build()
    /**
     * Removing and then adding the slash leaves exactly one trailing slash whether or not the
     * configured URL had one, which Retrofit requires before it can resolve relative paths such as
     * auth/v1/signup.
     */
    private val supabase = TmdbClient.retrofit(BuildConfig.SUPABASE_URL.removeSuffix("/") + "/", supabaseClient)

    val authRepository: AuthRepository = AuthRepository(supabase.create(SupabaseAuthApi::class.java), sessionStore)
    val mediaRepository = MediaRepository(TmdbClient.api)
    /**
     * Receives the same auth repository instance that supplies the bearer token.
     */
    val libraryRepository = LibraryRepository(supabase.create(SupabaseLibraryApi::class.java), authRepository)
}
