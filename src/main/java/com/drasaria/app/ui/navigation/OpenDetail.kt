/*
 * Sends the app to a title's detail route, built from its media type and id.
 */
package com.drasaria.app.ui.navigation

import androidx.navigation.NavHostController
import com.drasaria.app.data.model.Media

// detail/{type}/{id} — TMDB's integer id in the path
internal fun openDetail(navController: NavHostController, m: Media) {
    navController.navigate("detail/${m.mediaType}/${m.id}")
}
