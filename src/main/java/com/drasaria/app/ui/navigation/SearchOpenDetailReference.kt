package com.drasaria.app.ui.navigation

import androidx.navigation.NavHostController
import com.drasaria.app.data.model.Media

// detail/{type}/{id} — só TMDB (integer id no path)
internal fun openDetail(navController: NavHostController, m: Media) {
    // Other ids are dropped because the detail route needs an integer TMDB id.
    if (m.id.startsWith("tmdb:")) {
        navController.navigate("detail/${m.type}/${m.tmdbId}")
    }
}
