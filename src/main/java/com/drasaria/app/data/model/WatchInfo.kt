package com.drasaria.app.data.model

/** Where a title can be watched in [region], grouped by streaming, rent and buy. */
data class WatchInfo(
    val region: String,
    val link: String?,
    val streaming: List<WatchProvider>,
    val rent: List<WatchProvider>,
    val buy: List<WatchProvider>,
) {
    /**
     * Ignores region and link; true only when every provider list is empty.
     */
    val isEmpty: Boolean get() = streaming.isEmpty() && rent.isEmpty() && buy.isEmpty()
}
