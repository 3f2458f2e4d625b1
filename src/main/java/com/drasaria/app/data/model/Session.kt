package com.drasaria.app.data.model

/** The authenticated (or anonymous) session. */
data class Session(
    val accessToken: String,
    val refreshToken: String,
    val userId: String,
    /** Unix time (millis) at which the access token expires. */
    val expiresAtMillis: Long,
    /** True for guest accounts. */
    val isAnonymous: Boolean,
    /** The account's email, if known. */
    val email: String? = null,
) {
    /** True if the access token expires within [millis] of now (or has already expired). */
    fun isExpiringWithin(millis: Long): Boolean =
        System.currentTimeMillis() >= expiresAtMillis - millis
}
