/*
 * Hosts the whole UI and receives the OAuth redirect. A fresh launch and an intent delivered to
 * the running activity both pass through the same callback parser. The parser turns the URI
 * fragment into a key–value map and hands it to the auth repository on the lifecycle scope. The
 * composable root watches the auth view model's state: loading shows a spinner, signed-out shows
 * the sign-in screen and signed-in shows the tabbed navigation host. Signing out runs the view
 * model's sign-out first and then clears the library repository's cache.
 */
package com.drasaria.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.drasaria.app.data.repository.AuthState
import com.drasaria.app.ui.auth.AuthViewModel
import com.drasaria.app.ui.auth.SignInScreen
import com.drasaria.app.ui.components.LoadingState
import com.drasaria.app.ui.navigation.DetailRouteContent
import com.drasaria.app.ui.navigation.HomeRouteContent
import com.drasaria.app.ui.navigation.LibraryRouteContent
import com.drasaria.app.ui.navigation.SearchRouteContent
import com.drasaria.app.ui.navigation.TopDest
import com.drasaria.app.ui.navigation.TrailerRouteContent
import com.drasaria.app.ui.theme.DrasaRiaTheme
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so a launch that came from the redirect starts handling its
        // parameters before the UI is composed.
        handleAuthCallback(intent)
        setContent {
            DrasaRiaTheme {
                AppRoot(onSignOut = { (application as DrasaRiaApp).container.libraryRepository.clearCache() })
            }
        }
    }

    /**
     * Handles a redirect that arrives at an activity that already exists, which onCreate would not
     * see.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleAuthCallback(intent)
    }

    /** The Google sign-in page returns to drasaria://auth#access_token=...&refresh_token=...&expires_in=... */
    private fun handleAuthCallback(intent: Intent?) {
        // Intents without data, such as a normal launcher start, are ignored.
        val uri = intent?.data ?: return
        // Only the scheme and host are checked, and any other deep link returns here untouched.
        if (uri.scheme != "drasaria" || uri.host != "auth") return
        // The values sit in the fragment, not the query. For example,
        // "access_token=a%2Bb&expires_in=3600&x" yields access_token "a+b" and expires_in "3600",
        // and "x" is dropped because it has no '='. A value keeps any later '=' because only the
        // first one splits, and a repeated key keeps its last value.
        val params = uri.encodedFragment.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to Uri.decode(it.substringAfter('=')) }
        val auth = (application as DrasaRiaApp).container.authRepository
        // The coroutine belongs to the activity's lifecycle, so it is cancelled if the activity is
        // destroyed first.
        lifecycleScope.launch { auth.handleOAuthCallback(params) }
    }
}

@Composable
private fun AppRoot(onSignOut: () -> Unit, authViewModel: AuthViewModel = viewModel(factory = AuthViewModel.Factory)) {
    // Lifecycle-aware collection pauses while the activity is below the started state.
    val state by authViewModel.state.collectAsStateWithLifecycle()
    // Each state replaces the whole screen. In the signed-in branch the view model signs out first
    // and the library cache is cleared afterwards.
    when (state) {
        AuthState.Loading -> LoadingState(Modifier)
        AuthState.SignedOut -> SignInScreen(authViewModel)
        is AuthState.SignedIn -> MainScreens(onSignOut = { authViewModel.signOut(); onSignOut() })
    }
}

@Composable
private fun MainScreens(onSignOut: () -> Unit) {
    // The controller is remembered here, so it is recreated with a fresh back stack whenever the
    // signed-in branch leaves and re-enters composition.
    val navController = rememberNavController()
    val entry by navController.currentBackStackEntryAsState()
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        bottomBar = {
            NavigationBar {
                // A tab is selected when its route matches the current destination or any of its
                // parent graphs.
                listOf(TopDest.Home, TopDest.Search, TopDest.Library).forEach { dest ->
                    NavigationBarItem(
                        selected = entry?.destination?.hierarchy?.any { it.route == dest.route } == true,
                        onClick = {
                            navController.navigate(dest.route) {
                                // Popping to the start destination with saved state, together with
                                // single-top and restore, keeps one saved back stack per tab.
                                // Repeated taps don't stack copies, and returning to a tab brings
                                // back where it was.
                                popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        },
                        icon = { Icon(dest.icon, null) },
                        label = { Text(dest.label) },
                    )
                }
            }
        },
    ) { padding ->
        NavHost(navController, startDestination = TopDest.Home.route, modifier = Modifier.padding(padding)) {
            composable(TopDest.Home.route) { HomeRouteContent(navController, it) }
            composable(TopDest.Search.route) { SearchRouteContent(navController, it) }
            composable(TopDest.Library.route) { LibraryRouteContent(navController, it, onSignOut) }
            // Only id is declared as an Int, so type stays a string argument.
            composable("detail/{type}/{id}", arguments = listOf(navArgument("id") { type = NavType.IntType })) {
                DetailRouteContent(navController, it)
            }
            // The trailer key travels as a plain path segment.
            composable("trailer/{key}") { TrailerRouteContent(navController, it) }
        }
    }
}
