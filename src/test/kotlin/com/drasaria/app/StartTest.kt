/*
 * Robolectric tests that launch the app and drive its Compose start-up flow: the sign-in screen,
 * guest and Google sign-in, bottom-bar navigation, refresh of a stored session, and sign-out. Each
 * test either starts signed out or first writes a session with storeSession, then calls launch and
 * waits for a screen's text before acting on it. Results are checked on screen, in
 * app.container.sessionStore (read inside runBlocking), and against the stub Supabase's in-memory
 * users. Failures are injected through StubServer.failures.
 */
package com.drasaria.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import stubs.Supabase
import java.net.HttpURLConnection
import java.net.URL

@RunWith(AndroidJUnit4::class)
class StartTest : AppTest() {
    @Test fun signedOutShowsSignIn() {
        launch()
        waitForText("Continue as guest")
        rule.onNodeWithText("Continue with Google").assertExists()
    }

    @Test fun bottomBarSwitchesScreens() {
        // A stored session makes launch open on Home, and each tab is recognised by a text that
        // only its screen shows.
        storeSession()
        launch()
        waitForText("Popular Movies")
        rule.onNodeWithText("Search").performClick()
        waitForText("Find films and series")
        rule.onNodeWithText("Library").performClick()
        waitForText("Watchlist")
        rule.onNodeWithText("Home").performClick()
        waitForText("Popular Movies")
    }

    @Test fun guestSignInReachesHome() {
        launch()
        waitForText("Continue as guest")
        rule.onNodeWithText("Continue as guest").performClick()
        waitForText("Popular Movies")
        val stored = runBlocking { app.container.sessionStore.read() }!!
        assertEquals(true, stored.isAnonymous)
        // The stub records guest sign-ups as anonymous users, so the app's stored flag and the
        // server's record must agree.
        assertEquals(true, Supabase.users.getValue(stored.userId).anonymous)
    }

    @Test fun failedGuestSignInShowsErrorAndRetries() {
        // The key is a prefix of "METHOD /path?query", so every sign-up is answered with 500 until
        // the map is cleared below.
        StubServer.failures["POST /auth/v1/signup"] = 500
        launch()
        waitForText("Continue as guest")
        rule.onNodeWithText("Continue as guest").performClick()
        waitForText("Couldn't continue as guest", substring = true)
        StubServer.failures.clear()
        rule.onNodeWithText("Continue as guest").assertIsEnabled().performClick()
        waitForText("Popular Movies")
    }

    @Test fun googleCallbackSignsIn() {
        launch()
        waitForText("Continue with Google")
        rule.onNodeWithText("Continue with Google").performClick()
        // Robolectric records the started Intent instead of opening a browser, and its URL is then
        // fetched directly.
        val browse = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browse.action)
        // The stub's sign-in page answers with the redirect a browser would follow back to the app.
        val page = URL(browse.data.toString()).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        val callback = page.getHeaderField("Location")
        // Relaunching with the callback as ACTION_VIEW data hands the tokens in its fragment to
        // the app, as a deep link would.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse(callback)))
        waitForText("Popular Movies")
        val stored = runBlocking { app.container.sessionStore.read() }!!
        assertEquals(false, stored.isAnonymous)
        assertEquals(Supabase.users.getValue(stored.userId).email, stored.email)
    }

    @Test fun storedSessionSkipsSignInAndExpiredOneIsRefreshed() {
        // An expiry one second in the past makes the stored session stale from the first moment.
        val tokens = storeSession(expiresAtMillis = System.currentTimeMillis() - 1_000)
        launch()
        waitForText("Popular Movies")
        // This polls for up to 10 s because the refresh may complete after Home is already shown.
        rule.waitUntil(10_000) { runBlocking { app.container.sessionStore.read() }!!.accessToken != tokens.access }
        val stored = runBlocking { app.container.sessionStore.read() }!!
        // The stub's refresh grant consumes the old refresh token and issues a new pair valid for
        // 3600 s, which is what both checks rely on.
        assertNotEquals(tokens.refresh, stored.refreshToken)
        assert(!stored.isExpiringWithin(60_000))
    }

    @Test fun signOutReturnsToSignInAfterRestart() {
        storeSession()
        launch()
        waitForText("Popular Movies")
        rule.onNodeWithText("Library").performClick()
        waitForText("Watchlist")
        rule.onNodeWithContentDescription("Sign out").performClick()
        waitForText("Continue as guest")
        assertNull(runBlocking { app.container.sessionStore.read() })
        // A second launch shows that the sign-out persisted, rather than only changing the screen.
        launch()
        waitForText("Continue as guest")
    }
}
