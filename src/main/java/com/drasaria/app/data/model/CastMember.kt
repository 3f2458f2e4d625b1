/*
 * Holds one cast credit: a person's name, role played and optional image path.
 */
package com.drasaria.app.data.model

data class CastMember(val name: String, val character: String, val profilePath: String?)
