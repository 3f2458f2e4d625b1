// Stand-in for TMDB's v3 API: lists, search, discover and detail computed from catalogue.json beside this file.
package stubs

import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object Tmdb {
    private val catalogue = Json.parseToJsonElement(File("stubs/catalogue.json").readText()).jsonObject
    private val genres = catalogue.getValue("genres").jsonObject
    private val empty = mapOf("videos" to """{"results":[]}""", "credits" to """{"cast":[]}""", "watch/providers" to """{"results":{}}""")
    private val listKeys = setOf("id", "title", "name", "release_date", "first_air_date", "overview", "poster_path",
        "backdrop_path", "vote_average", "popularity", "original_language", "genre_ids", "profile_path")

    fun handle(r: Request): Response {
        // Only checks that api_key is non-blank, whereas TMDB validates the key and also accepts a
        // bearer token header.
        if (r.query["api_key"].isNullOrBlank()) {
            return Response(401, """{"status_code":7,"status_message":"Invalid API key: You must be granted a valid key.","success":false}""")
        }
        val parts = r.path.removePrefix("/3/").split('/')
        val results: List<JsonObject> = when {
            parts == listOf("trending", "all", "week") ->
                listOf("movie", "tv", "person").flatMap { type -> items(type).map { it.with("media_type", JsonPrimitive(type)) } }
                    .sortedByDescending { it.number("popularity") }
            parts.size == 2 && parts[1] == "popular" -> items(parts[0]).sortedByDescending { it.number("popularity") }
            parts.size == 2 && parts[1] == "top_rated" -> items(parts[0]).sortedByDescending { it.number("vote_average") }
            parts.size == 2 && parts[0] == "search" -> {
                val q = r.query["query"].orEmpty().trim()
                items(parts[1]).filter { q.isNotEmpty() && it.titleText().contains(q, ignoreCase = true) }
                    .sortedByDescending { it.number("popularity") }
            }
            parts.size == 2 && parts[0] == "discover" -> {
                val genre = r.query["with_genres"]?.toInt()
                items(parts[1]).filter { item -> genre == null || item.genreIds().contains(genre) }
                    .sortedByDescending { it.number("popularity") }
            }
            parts.size == 2 && parts[1].toIntOrNull() != null -> return detail(parts[0], parts[1].toInt(), r.query["append_to_response"])
            else -> return Response(404, """{"status_code":34,"status_message":"The resource you requested could not be found."}""")
        }
        // Every list is answered as a single page holding all matches, with no total_pages; TMDB
        // pages results twenty at a time and honours the page parameter.
        val page = buildJsonObject {
            put("page", JsonPrimitive(1))
            put("results", JsonArray(results.map { JsonObject(it.filterKeys { k -> k in listKeys || k == "media_type" }) }))
            put("total_results", JsonPrimitive(results.size))
        }
        return Response(200, page.toString())
    }

    private fun detail(type: String, id: Int, append: String?): Response {
        val item = items(type).firstOrNull { it.number("id").toInt() == id }
            ?: return Response(404, """{"status_code":34,"status_message":"The resource you requested could not be found."}""")
        val wanted = append.orEmpty().split(',').toSet()
        val fields = item.filterKeys { it != "genre_ids" && (it !in empty.keys || it in wanted) }.toMutableMap()
        fields["genres"] = JsonArray(item.genreIds().map { g -> buildJsonObject { put("id", JsonPrimitive(g)); put("name", genres.getValue("$g")) } })
        for (part in empty.keys.intersect(wanted)) fields.putIfAbsent(part, Json.parseToJsonElement(empty.getValue(part)))
        return Response(200, JsonObject(fields).toString())
    }

    private fun items(type: String): List<JsonObject> = catalogue[type]?.jsonArray?.map { it.jsonObject }.orEmpty()
    private fun JsonObject.number(key: String) = get(key)?.jsonPrimitive?.double ?: 0.0
    private fun JsonObject.titleText() = (get("title") ?: get("name"))?.jsonPrimitive?.content.orEmpty()
    private fun JsonObject.genreIds() = get("genre_ids")?.jsonArray?.map { it.jsonPrimitive.int }.orEmpty()
    private fun JsonObject.with(key: String, value: JsonPrimitive) = JsonObject(this + (key to value))
}
