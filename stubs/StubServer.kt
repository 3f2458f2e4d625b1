// Stand-in for the app's outside servers on this machine: TMDB (Tmdb.kt), Supabase Auth and REST (Supabase.kt)
// and TMDB's image host (a plain solid-colour PNG per path), all on one JDK HTTP server at the settings' default port.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class Request(val exchange: HttpExchange) {
    val method: String = exchange.requestMethod
    val path: String = exchange.requestURI.path
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
    val body: String by lazy { exchange.requestBody.readBytes().decodeToString() }
    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
}

class Response(val status: Int, val body: ByteArray = ByteArray(0), val type: String = "application/json", val location: String? = null) {
    constructor(status: Int, json: String) : this(status, json.toByteArray())
}

object StubServer {
    const val PORT = 8765

    /** Failures a test asks for: a prefix of "METHOD /path?query" to the HTTP status answered. */
    val failures = mutableMapOf<String, Int>()

    /** Every request answered since [start], as "METHOD /path". */
    val log = mutableListOf<String>()

    private val server by lazy {
        System.setProperty("java.awt.headless", "true")
        HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0).apply {
            executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub").apply { isDaemon = true } }
            createContext("/") { exchange -> answer(exchange) }
            start()
        }
    }

    /** Starts the server once; each call clears what earlier tests left. */
    fun start() {
        server
        failures.clear()
        log.clear()
        Supabase.reset()
    }

    private fun answer(exchange: HttpExchange) {
        val r = Request(exchange)
        val target = "${r.method} ${r.path}?${exchange.requestURI.rawQuery.orEmpty()}"
        synchronized(log) { log += "${r.method} ${r.path}" }
        val response = try {
            val failure = synchronized(failures) { failures.entries.firstOrNull { target.startsWith(it.key) }?.value }
            when {
                failure != null -> Response(failure, """{"message":"stub failure $failure"}""")
                r.path.startsWith("/3/") -> Tmdb.handle(r)
                r.path.startsWith("/auth/v1/") || r.path.startsWith("/rest/v1/") -> Supabase.handle(r)
                // Any /t/p/ path gets a 20×30 PNG whose hue comes from the file name's hash,
                // whatever size segment or extension is asked for; TMDB's image host serves the
                // stored image at the requested width.
                r.path.startsWith("/t/p/") -> Response(200, png(r.path.substringAfterLast('/')), "image/png")
                else -> Response(404, """{"message":"not found"}""")
            }
        } catch (e: Exception) {
            Response(400, """{"message":"${e.message.orEmpty().replace('"', '\'')}"}""")
        }
        exchange.responseHeaders.add("Content-Type", response.type)
        response.location?.let { exchange.responseHeaders.add("Location", it) }
        val length = if (response.body.isEmpty()) -1L else response.body.size.toLong()
        exchange.sendResponseHeaders(response.status, length)
        exchange.responseBody.use { it.write(response.body) }
    }

    /** A small image of one colour, chosen by the file name. */
    private fun png(name: String): ByteArray {
        val image = BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(Color.HSBtoRGB((name.hashCode() and 0xff) / 255f, 0.6f, 0.8f))
        g.fillRect(0, 0, 20, 30)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
