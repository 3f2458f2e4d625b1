/*
 * Shows the sign-in choices and reports progress and errors from the auth view model. The guest
 * button calls the view model directly and shows a spinner while busy. The Google button opens an
 * external browser at the view model's auth URL, and the result comes back later as an intent that
 * the activity parses. The error text appears below the buttons whenever the view model holds one.
 */
package com.drasaria.app.ui.auth

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

@Composable
fun SignInScreen(viewModel: AuthViewModel) {
    // Both flows are collected with lifecycle awareness, so the screen recomposes as the view
    // model updates them.
    val busy by viewModel.busy.collectAsStateWithLifecycle()
    val error by viewModel.error.collectAsStateWithLifecycle()
    val context = LocalContext.current
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("DrasaRia", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.primary)
        Text(
            "Films and series, and your own library of them.",
            Modifier.padding(top = 8.dp, bottom = 32.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // While busy the button is disabled, so a tap during a running guest sign-in does nothing.
        Button(onClick = viewModel::signInAnonymously, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
            if (busy) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(10.dp))
            }
            Text("Continue as guest")
        }
        // This button is not tied to busy, so it stays enabled during a guest sign-in.
        OutlinedButton(
            onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(viewModel.googleAuthUrl()))) },
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        ) { Text("Continue with Google") }
        // Nothing is drawn when error is null.
        error?.let { Text(it, Modifier.padding(top = 16.dp), color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center) }
    }
}
