/*
 * Launches the real MainActivity against the stubs as a one-off run, not as a check. It waits for
 * the guest sign-in screen or the home rails, gives posters time to load, prints every text on the
 * screen, and writes a PNG screenshot to target/screen.png. Passing -DsignedIn stores a session
 * first, so the run opens on home instead of sign-in.
 */
package com.drasaria.app

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File

/** The README's run command: MainActivity against stubs/, its first screen printed and saved to target/screen.png. */
@RunWith(AndroidJUnit4::class)
class RunApp : AppTest() {
    @Test fun run() {
        if (System.getProperty("signedIn") != null) storeSession()
        launch()
        // Either text is enough, so the run works both signed out and signed in.
        rule.waitUntil(15_000) {
            listOf("Continue as guest", "Popular Movies").any { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
        }
        Thread.sleep(2_000) // posters load in the background
        rule.waitForIdle()
        // The always-true matcher selects every node. The unmerged tree keeps each text separate
        // instead of joined into its parent.
        val texts = rule.onAllNodes(isRoot().not().or(isRoot()), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
        println("Screen text:\n" + texts.joinToString("\n"))
        val bitmap = rule.onRoot().captureToImage().asAndroidBitmap()
        // PNG is lossless, so the 100 quality value has no effect on the output.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }
}
