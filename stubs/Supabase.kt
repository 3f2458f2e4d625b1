// Stand-in for a Supabase project: Auth (anonymous sign-up, user, refresh-token grant, and a plain stand-in for
// Google's sign-in page) and the REST API over the library table, rows kept per user in memory.
package stubs

import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object Supabase {
    data class User(val id: String, val email: String?, val anonymous: Boolean)
    data class Tokens(val access: String, val refresh: String, val user: User)

    val users = mutableMapOf<String, User>()
    private val access = mutableMapOf<String, Pair<String, Long>>()
    private val refresh = mutableMapOf<String, String>()

    /** The library table: one row per user, TMDB id and media type. */
    val rows = mutableListOf<JsonObject>()

    fun reset() = synchronized(this) { users.clear(); access.clear(); refresh.clear(); rows.clear() }

    /** A new session for [user], valid for [expiresIn] seconds. */
    fun issue(user: User, expiresIn: Long = 3600): Tokens = synchronized(this) {
        users[user.id] = user
        // Tokens are random opaque strings, not the signed JWTs that Supabase issues, so they
        // carry no readable claims.
        val tokens = Tokens("at-${UUID.randomUUID()}", "rt-${UUID.randomUUID()}", user)
        access[tokens.access] = user.id to System.currentTimeMillis() + expiresIn * 1000
        refresh[tokens.refresh] = user.id
        tokens
    }

    fun handle(r: Request): Response = synchronized(this) {
        if (r.path == "/auth/v1/authorize") return authorize(r)
        // Any non-blank apikey is accepted, whereas Supabase checks it against the project's keys.
        if (r.header("apikey").isNullOrBlank()) return Response(401, """{"message":"No API key found in request"}""")
        when (r.method to r.path) {
            "POST" to "/auth/v1/signup" -> session(issue(User(UUID.randomUUID().toString(), null, true)))
            "GET" to "/auth/v1/user" -> userOf(r)?.let { Response(200, userJson(it).toString()) } ?: unauthorized()
            "POST" to "/auth/v1/token" -> {
                // The grant_type query is ignored and only refresh_token is read, whereas Supabase
                // requires grant_type.
                val old = Json.parseToJsonElement(r.body).jsonObject["refresh_token"]?.jsonPrimitive?.contentOrNull
                val userId = refresh.remove(old)
                    ?: return Response(400, """{"error":"invalid_grant","error_description":"Invalid Refresh Token"}""")
                session(issue(users.getValue(userId)))
            }
            else -> if (r.path == "/rest/v1/library") library(r) else Response(404, """{"message":"not found"}""")
        }
    }

    /** Google's page, signed in at once: back to redirect_to with a new session in the fragment. */
    private fun authorize(r: Request): Response {
        val n = users.size + 1
        val t = issue(User(UUID.randomUUID().toString(), "google.user$n@example.com", false))
        val fragment = "access_token=${t.access}&refresh_token=${t.refresh}&expires_in=3600&token_type=bearer"
        return Response(302, location = "${r.query.getValue("redirect_to")}#$fragment")
    }

    private fun library(r: Request): Response {
        val user = userOf(r) ?: return unauthorized()
        // Only eq. filters work, and any other filter throws and is answered with 400. The select
        // parameter is ignored, so every column comes back, unlike PostgREST.
        val filters = r.query.filterKeys { it !in setOf("select", "on_conflict") }.mapValues { (_, v) ->
            require(v.startsWith("eq.")) { "unsupported filter $v" }
            v.removePrefix("eq.")
        }
        fun matches(row: JsonObject) = row["user_id"]?.jsonPrimitive?.content == user.id &&
            filters.all { (k, v) -> row[k]?.jsonPrimitive?.content == v }
        return when (r.method) {
            "GET" -> Response(200, JsonArray(rows.filter(::matches)).toString())
            "DELETE" -> { rows.removeAll(::matches); Response(204) }
            "POST" -> {
                for (sent in Json.parseToJsonElement(r.body).jsonArray.map { it.jsonObject }) {
                    val row = sent.toMutableMap()
                    row["user_id"] = JsonPrimitive(user.id)
                    row["watched_at"]?.jsonPrimitive?.contentOrNull?.let {
                        row["watched_at"] = JsonPrimitive(OffsetDateTime.parse(it).withOffsetSameInstant(ZoneOffset.UTC).toString().replace("Z", "+00:00"))
                    }
                    // POST always merges into the row with the same user, id and media type,
                    // whatever Prefer header or on_conflict is sent; PostgREST inserts unless it
                    // is asked to merge.
                    val key = listOf("user_id", "tmdb_id", "media_type").map { row[it] }
                    val i = rows.indexOfFirst { old -> listOf("user_id", "tmdb_id", "media_type").map { old[it] } == key }
                    if (i >= 0) rows[i] = JsonObject(rows[i] + row) else rows += JsonObject(row)
                }
                Response(201)
            }
            else -> Response(405, """{"message":"method not allowed"}""")
        }
    }

    private fun userOf(r: Request): User? {
        val (userId, expiresAt) = access[r.header("Authorization")?.removePrefix("Bearer ")] ?: return null
        return users[userId]?.takeIf { System.currentTimeMillis() < expiresAt }
    }

    private fun unauthorized() = Response(401, """{"code":"PGRST301","message":"JWT expired or invalid"}""")

    private fun userJson(u: User) = buildJsonObject {
        put("id", JsonPrimitive(u.id))
        put("email", JsonPrimitive(u.email))
        put("is_anonymous", JsonPrimitive(u.anonymous))
    }

    private fun session(t: Tokens) = Response(200, buildJsonObject {
        put("access_token", JsonPrimitive(t.access))
        put("refresh_token", JsonPrimitive(t.refresh))
        put("expires_in", JsonPrimitive(3600))
        put("token_type", JsonPrimitive("bearer"))
        put("user", userJson(t.user))
    }.toString())
}
