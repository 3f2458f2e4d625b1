/*
 * Plays a trailer full-width at 16:9 on a black page, with a back button above it. An Android
 * WebView is placed in the Compose layout and loads the YouTube embed page for the given key with
 * autoplay turned on. Only the factory is given, with no update block, so the page loads once when
 * the view is created. A later recomposition with a different key will not reload it.
 */
package com.drasaria.app.ui.trailer

import android.annotation.SuppressLint
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView

/** Plays a YouTube trailer in an embedded web view. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun TrailerScreen(youtubeKey: String, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize().background(Color.Black)) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White) }
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    // The embed page runs its player in JavaScript, so without this the video
                    // would never start.
                    settings.javaScriptEnabled = true
                    // Lets autoplay=1 take effect without a tap. By default WebView blocks media
                    // from playing until the user makes a gesture.
                    settings.mediaPlaybackRequiresUserGesture = false
                    // The default chrome client gives the page the browser services WebView lacks
                    // without one, such as full-screen video.
                    webChromeClient = WebChromeClient()
                    loadUrl("https://www.youtube.com/embed/$youtubeKey?autoplay=1")
                }
            },
            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
        )
    }
}
