/*
 * Base class for the app tests. It starts the stub server and wipes the stored session before each
 * test, then launches MainActivity through ActivityScenario as the system would. Subclasses use
 * storeSession when a test should begin signed in, and launch to open the app. Compose tests use
 * waitForText. Tests that build a view model directly use idleUntil, which advances Robolectric's
 * main looper so coroutines posted there can run.
 */
package com.drasaria.app

import android.content.Intent
import android.os.Looper
import java.time.Duration
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.drasaria.app.data.model.Session
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import stubs.Supabase

/** Starts the stubs, clears the stored session, and launches MainActivity as Android does. */
abstract class AppTest {
    /**
     * An empty compose rule is used because the activity is launched separately by
     * ActivityScenario, not by the rule.
     */
    @get:Rule val rule = createEmptyComposeRule()
    val app: DrasaRiaApp get() = ApplicationProvider.getApplicationContext()
    var scenario: ActivityScenario<MainActivity>? = null

    @Before fun startStubs() {
        StubServer.start()
        // The session is cleared on every run, so a test starts signed out unless it calls
        // storeSession.
        runBlocking { app.container.sessionStore.clear() }
    }

    @After fun closeActivity() {
        scenario?.close()
    }

    /**
     * Any open activity is closed first, so a second launch in one test never leaves two running.
     * setClass sends a caller's intent to MainActivity whatever it named.
     */
    fun launch(intent: Intent? = null) {
        scenario?.close()
        scenario = if (intent == null) ActivityScenario.launch(MainActivity::class.java)
        else ActivityScenario.launch(intent.setClass(app, MainActivity::class.java))
    }

    /** Stores a session of a new stub user, as an earlier sign-in would have. */
    fun storeSession(expiresAtMillis: Long = System.currentTimeMillis() + 3_600_000): Supabase.Tokens {
        // nanoTime gives every call a new user id, so rows from earlier tests never match the new
        // user.
        val tokens = Supabase.issue(Supabase.User("user-${System.nanoTime()}", "me@example.com", false))
        runBlocking {
            app.container.sessionStore.save(Session(tokens.access, tokens.refresh, tokens.user.id, expiresAtMillis, false, "me@example.com"))
        }
        return tokens
    }

    /** Runs the main looper until [condition] holds, for view models used without a screen. */
    fun idleUntil(condition: () -> Boolean) {
        // Waits up to 10 s. Each pass runs 50 ms of main-looper work and then sleeps 20 ms so
        // background threads can post their results.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /**
     * Passes once any node shows the text. With substring set, a partial match such as "2h 19m"
     * inside a longer line is enough.
     */
    fun waitForText(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }
}
