// Stand-in for the Supabase server (and the app's update host): an in-memory HTTP server for local runs and tests.
package stub.supabase

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.Executors

/** A setting from a system property, else an environment variable. */
fun setting(property: String, env: String): String? =
    System.getProperty(property)?.takeIf { it.isNotBlank() } ?: System.getenv(env)?.takeIf { it.isNotBlank() }

val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

/** The one lock that guards everything the stand-in keeps. */
object Store {
    val lock = Any()
}

fun nowIso(): String = Instant.now().truncatedTo(ChronoUnit.MICROS).toString()

class Call(val ex: HttpExchange) {
    val method: String = ex.requestMethod.uppercase()
    val path: String = ex.requestURI.rawPath.split('/').joinToString("/") { decode(it.replace("+", "%2B")) }
    /** Query parameters in order; a key may repeat. */
    val params: List<Pair<String, String>> = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.map {
        val i = it.indexOf('=')
        if (i < 0) decode(it) to "" else decode(it.substring(0, i)) to decode(it.substring(i + 1))
    }
    val body: ByteArray by lazy { ex.requestBody.readBytes() }

    fun param(name: String): String? = params.firstOrNull { it.first == name }?.second
    fun header(name: String): String? = ex.requestHeaders.getFirst(name)
    fun bodyJson(): JsonElement = if (body.isEmpty()) JsonObject(emptyMap()) else json.parseToJsonElement(body.decodeToString())
    fun bearer(): String? = header("Authorization")?.takeIf { it.startsWith("Bearer ", true) }?.substring(7)?.trim()

    fun send(status: Int, bytes: ByteArray?, contentType: String? = "application/json", headers: Map<String, String> = emptyMap()) {
        if (contentType != null && bytes != null) ex.responseHeaders.set("Content-Type", contentType)
        headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
        if (bytes == null || bytes.isEmpty() || method == "HEAD") {
            ex.sendResponseHeaders(status, -1)
        } else {
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        ex.close()
    }

    fun sendJson(status: Int, value: JsonElement, headers: Map<String, String> = emptyMap()) =
        send(status, json.encodeToString(JsonElement.serializer(), value).toByteArray(), "application/json; charset=utf-8", headers)

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)
}

fun main() {
    val port = setting("stub.port", "STUB_PORT")?.toInt() ?: 54321
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 64)
    server.executor = Executors.newFixedThreadPool(16)
    server.createContext("/") { ex ->
        val call = Call(ex)
        try {
            route(call)
            println("${call.method} ${ex.requestURI} -> ${ex.responseCode}")
        } catch (e: Exception) {
            System.err.println("${call.method} ${ex.requestURI}: $e")
            runCatching { call.sendJson(500, buildJsonObject { put("code", 500); put("message", e.toString()) }) }
        }
    }
    server.start()
    println("Supabase stand-in listening on http://127.0.0.1:$port (update JSON: ${setting("stub.updateJson", "STUB_UPDATE_JSON")}, APK folder: ${setting("stub.apkDir", "STUB_APK_DIR")})")
}

fun route(call: Call) {
    val p = call.path
    when {
        p.startsWith("/auth/v1/") -> Auth.handle(call, p.removePrefix("/auth/v1/").trimEnd('/'))
        // Requests here go through with no check of the apikey header or bearer token, unlike
        // Supabase, which refuses requests without a valid key and applies row-level security to
        // table access.
        p.startsWith("/rest/v1/") -> Rest.handle(call, p.removePrefix("/rest/v1/").trimEnd('/'))
        p.startsWith("/storage/v1/") -> Storage.handle(call, p.removePrefix("/storage/v1/"))
        p == "/api/app-version" || p == "/api/app-version/" || p == "/app-version.json" -> serveUpdateJson(call)
        p.startsWith("/downloads/") -> serveApk(call, p.removePrefix("/downloads/"))
        else -> call.sendJson(404, buildJsonObject { put("message", "no route for ${call.method} $p") })
    }
}

/** The update check: the file named by the setting, read on every request. */
fun serveUpdateJson(call: Call) {
    val file = setting("stub.updateJson", "STUB_UPDATE_JSON")?.let(::File)
    if (file == null || !file.isFile) return call.sendJson(404, buildJsonObject { put("message", "no update file at ${file?.path}") })
    call.send(200, file.readBytes(), "application/json; charset=utf-8")
}

/** A file of the APK folder named by the setting. */
fun serveApk(call: Call, name: String) {
    val dir = setting("stub.apkDir", "STUB_APK_DIR")?.let { File(it).canonicalFile }
    val file = dir?.let { File(it, name).canonicalFile }
    if (file == null || !file.path.startsWith(dir.path + File.separator) || !file.isFile) {
        return call.sendJson(404, buildJsonObject { put("message", "not found") })
    }
    call.send(200, file.readBytes(), "application/vnd.android.package-archive")
}
