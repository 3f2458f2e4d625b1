package com.drasaria.app.data.model

/** A single streaming/rent/buy provider available for a title. */
data class WatchProvider(val name: String, val logoPath: String?)
