// Stand-in for the Supabase server: the storage endpoints under /storage/v1, with uploaded files kept in memory.
package stub.supabase

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.UUID

object Storage {
    private class StoredFile(val id: String, val bytes: ByteArray, val contentType: String)

    private val files = mutableMapOf<String, StoredFile>()

    fun handle(call: Call, path: String) {
        val key = when {
            // Public and non-public object paths share one store, and any bucket name is accepted,
            // unlike Supabase Storage, which checks that the bucket exists and that access to
            // private objects is authorized.
            path.startsWith("object/public/") -> path.removePrefix("object/public/")
            path.startsWith("object/") -> path.removePrefix("object/")
            else -> return error(call, 404, "Not found", "no route for $path")
        }
        if ('/' !in key || key.endsWith('/')) return error(call, 400, "Invalid key", "a bucket and a path are needed: $key")
        synchronized(Store.lock) {
            when (call.method) {
                "POST", "PUT" -> upload(call, key)
                "GET", "HEAD" -> files[key]?.let { call.send(200, it.bytes, it.contentType) }
                    ?: error(call, 404, "not_found", "Object not found")
                else -> error(call, 405, "Method not allowed", call.method)
            }
        }
    }

    /** POST creates (unless `x-upsert: true`), PUT replaces; replies with the Key and Id the client reads. */
    private fun upload(call: Call, key: String) {
        val upsert = call.method == "PUT" || call.header("x-upsert") == "true"
        if (!upsert && key in files) return error(call, 409, "Duplicate", "The resource already exists")
        val type = call.header("Content-Type")?.takeIf { it.isNotBlank() } ?: "application/octet-stream"
        val file = StoredFile(files[key]?.id ?: UUID.randomUUID().toString(), call.body, type)
        files[key] = file
        call.sendJson(200, buildJsonObject { put("Key", key); put("Id", file.id) })
    }

    private fun error(call: Call, status: Int, error: String, message: String) =
        call.sendJson(status, buildJsonObject { put("statusCode", status.toString()); put("error", error); put("message", message) })
}
