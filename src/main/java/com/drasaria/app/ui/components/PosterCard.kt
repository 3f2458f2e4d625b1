/*
 * Draws a tappable poster tile and provides a date formatter shared with other screens. The tile
 * resolves the poster URL through ImageUrl, loads it asynchronously and passes the whole media
 * object back on tap. formatDate reads milliseconds in UTC, so 0 gives 1970-01-01 and 86,400,000
 * gives 1970-01-02 whatever the device's zone.
 */
package com.drasaria.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.drasaria.app.data.model.Media
import com.drasaria.app.data.remote.ImageUrl
import java.time.Instant
import java.time.ZoneOffset

/** A poster with the title under it; a tap calls [onClick] with the media. */
@Composable
fun PosterCard(media: Media, onClick: (Media) -> Unit, modifier: Modifier = Modifier.width(112.dp)) {
    // The click area covers the image and the title together.
    Column(modifier.clickable { onClick(media) }) {
        // A null poster path gives a null model, so only the rounded surface-variant background
        // shows. The same background fills the frame until the image is drawn.
        AsyncImage(
            model = ImageUrl.poster(media.posterPath),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentScale = ContentScale.Crop,
        )
        // Long titles stop after two lines with an ellipsis.
        Text(
            media.title,
            Modifier.padding(top = 6.dp),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}

/** A date as yyyy-MM-dd (UTC), as the date picker gives it. */
fun formatDate(millis: Long): String = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate().toString()
