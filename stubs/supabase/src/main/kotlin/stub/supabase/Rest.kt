// Stand-in for the Supabase server: the PostgREST endpoints under /rest/v1, with JSON rows kept in memory.
package stub.supabase

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

object Rest {
    /**
     * Tables have no schema: any name is accepted and is created empty on its first insert, and an
     * unknown table reads as no rows, whereas PostgREST answers with an error for a relation that
     * does not exist.
     */
    private class Table(val rows: MutableList<JsonObject> = mutableListOf(), var nextId: Long = 1)

    private class RestError(val status: Int, val code: String, message: String, val details: String? = null) : Exception(message)

    private sealed interface Item
    private object Star : Item
    private class Column(val alias: String, val name: String) : Item
    private class Embed(val alias: String, val table: String, val hint: String?, val items: List<Item>) : Item

    private sealed interface Filter
    private class Condition(val column: String, val negate: Boolean, val op: String, val value: String) : Filter
    private class Group(val isOr: Boolean, val negate: Boolean, val children: List<Filter>) : Filter

    private val tables = mutableMapOf<String, Table>()
    private val reserved = setOf("select", "order", "limit", "offset", "on_conflict", "columns")

    fun handle(call: Call, table: String) {
        try {
            synchronized(Store.lock) {
                when (call.method) {
                    "GET", "HEAD" -> select(call, table)
                    "POST" -> insert(call, table)
                    "PATCH" -> update(call, table)
                    "DELETE" -> delete(call, table)
                    else -> throw RestError(405, "PGRST117", "Unsupported HTTP method: ${call.method}")
                }
            }
        } catch (e: RestError) {
            call.sendJson(e.status, buildJsonObject {
                put("code", e.code); put("details", e.details); put("hint", null as String?); put("message", e.message)
            })
        }
    }

    // ---- requests ----

    private fun select(call: Call, name: String) {
        val items = parseSelect(call.param("select") ?: "*")
        var rows = matching(call, name)
        orderOf(call)?.let { rows = rows.sortedWith(it) }
        val total = rows.size
        val range = Regex("""(\d+)-(\d*)""").find(call.header("Range").orEmpty())
        var from = call.param("offset")?.toInt() ?: range?.groupValues?.get(1)?.toInt() ?: 0
        val limit = call.param("limit")?.toInt() ?: range?.groupValues?.get(2)?.takeIf { it.isNotEmpty() }?.let { it.toInt() - from + 1 }
        from = from.coerceAtMost(total)
        val page = rows.drop(from).let { if (limit != null) it.take(limit.coerceAtLeast(0)) else it }
        // Any count value counts exactly here, including planned and estimated, which PostgREST
        // may answer with an estimate.
        val counted = prefer(call)["count"] != null
        val contentRange = (if (page.isEmpty()) "*" else "$from-${from + page.size - 1}") + "/" + (if (counted) total else "*")
        reply(call, 200, page.map { project(it, items) }, mapOf("Content-Range" to contentRange))
    }

    private fun insert(call: Call, name: String) {
        val body = call.bodyJson()
        val objects = when (body) {
            is JsonArray -> body.map { it as? JsonObject ?: throw RestError(400, "PGRST102", "All object keys must match") }
            is JsonObject -> listOf(body)
            else -> throw RestError(400, "PGRST102", "Invalid body")
        }
        val prefer = prefer(call)
        val columns = call.param("columns")?.split(',')?.map { it.trim().trim('"') }
        val conflictColumns = call.param("on_conflict")?.split(',')?.map { it.trim() } ?: listOf("id")
        val table = tables.getOrPut(name) { Table() }
        val written = mutableListOf<JsonObject>()
        for (given in objects) {
            val obj = if (columns == null) given else JsonObject(columns.mapNotNull { c ->
                given[c]?.let { c to it } ?: if (prefer["missing"] == "default") null else c to JsonNull
            }.toMap())
            val conflict = table.rows.indexOfFirst { row -> conflictColumns.all { c -> obj[c].isPresent() && same(row[c], obj[c]) } }
            if (conflict >= 0) {
                when (prefer["resolution"]) {
                    "merge-duplicates" -> JsonObject(table.rows[conflict] + obj).also { table.rows[conflict] = it; written += it }
                    "ignore-duplicates" -> Unit
                    else -> throw RestError(409, "23505", "duplicate key value violates unique constraint \"${name}_pkey\"",
                        "Key (${conflictColumns.joinToString()})=(${conflictColumns.joinToString { obj[it].text() }}) already exists.")
                }
                continue
            }
            val row = obj.toMutableMap()
            val id = row["id"]
            // Any table gets an id from its counter and a created_at when the row lacks them, and
            // unknown keys simply become columns, whereas PostgREST takes defaults from the table
            // definition and refuses columns the table lacks.
            if (!id.isPresent()) row["id"] = JsonPrimitive(table.nextId++)
            else (id as? JsonPrimitive)?.takeIf { !it.isString }?.content?.toLongOrNull()?.let { table.nextId = maxOf(table.nextId, it + 1) }
            if (!row["created_at"].isPresent()) row["created_at"] = JsonPrimitive(nowIso())
            JsonObject(row).also { table.rows += it; written += it }
        }
        writeReply(call, 201, written)
    }

    private fun update(call: Call, name: String) {
        val patch = call.bodyJson() as? JsonObject ?: throw RestError(400, "PGRST102", "Invalid body")
        val table = tables[name]
        val targets = matching(call, name).toSet()
        val written = mutableListOf<JsonObject>()
        table?.rows?.replaceAll { row -> if (row in targets) JsonObject(row + patch).also { written += it } else row }
        writeReply(call, 200, written)
    }

    private fun delete(call: Call, name: String) {
        val targets = matching(call, name).toSet()
        tables[name]?.rows?.removeAll { it in targets }
        writeReply(call, 200, targets.toList())
    }

    private fun writeReply(call: Call, status: Int, rows: List<JsonObject>) {
        val prefer = prefer(call)
        val range = "*/" + (if (prefer["count"] != null) rows.size.toString() else "*")
        if (prefer["return"] != "representation") return call.send(if (status == 201) 201 else 204, null, null, mapOf("Content-Range" to range))
        val items = parseSelect(call.param("select") ?: "*")
        reply(call, status, rows.map { project(it, items) }, mapOf("Content-Range" to range))
    }

    private fun reply(call: Call, status: Int, rows: List<JsonObject>, headers: Map<String, String>) {
        if (call.header("Accept")?.contains("application/vnd.pgrst.object+json") == true) {
            if (rows.size != 1) throw RestError(406, "PGRST116", "JSON object requested, multiple (or no) rows returned", "The result contains ${rows.size} rows")
            return call.sendJson(status, rows[0], headers)
        }
        call.sendJson(status, JsonArray(rows), headers)
    }

    private fun prefer(call: Call): Map<String, String> =
        call.ex.requestHeaders["Prefer"].orEmpty().flatMap { it.split(',') }.map { it.trim() }.filter { '=' in it }
            .associate { it.substringBefore('=') to it.substringAfter('=') }

    // ---- filters ----

    private fun matching(call: Call, name: String): List<JsonObject> {
        // Parameters whose key holds a dot are dropped, so filters on embedded resources such as
        // author.name=eq.x are ignored here, while PostgREST applies them to the embedded rows.
        val filters = call.params.filter { (k, _) -> k !in reserved && '.' !in k }.map { (k, v) ->
            when (k) {
                "or", "and" -> Group(k == "or", false, parseList(unwrap(v)))
                else -> parseCondition(k, v)
            }
        }
        return tables[name]?.rows.orEmpty().filter { row -> filters.all { matches(row, it) } }
    }

    private fun unwrap(v: String): String {
        if (!v.startsWith("(") || !v.endsWith(")")) throw RestError(400, "PGRST100", "\"failed to parse logic tree ($v)\"")
        return v.substring(1, v.length - 1)
    }

    private fun parseList(s: String): List<Filter> = splitTop(s).map { part ->
        val negate = part.startsWith("not.")
        val rest = part.removePrefix("not.")
        when {
            rest.startsWith("or(") || rest.startsWith("and(") ->
                Group(rest.startsWith("or("), negate, parseList(unwrap(rest.substringAfter(rest.substringBefore('(')))))
            else -> parseCondition(part.substringBefore('.'), part.substringAfter('.', ""))
        }
    }

    private fun parseCondition(column: String, expr: String): Condition {
        val negate = expr.startsWith("not.")
        val rest = expr.removePrefix("not.")
        val op = rest.substringBefore('.')
        // Only these operators are known; others that PostgREST supports, such as cs, cd, ov, fts
        // or match, are refused here with a 400.
        if ('.' !in rest || op !in setOf("eq", "neq", "gt", "gte", "lt", "lte", "like", "ilike", "is", "in")) {
            throw RestError(400, "PGRST100", "\"failed to parse filter ($expr)\"")
        }
        return Condition(column, negate, op, rest.substringAfter('.').let(::unquote))
    }

    private fun matches(row: JsonObject, filter: Filter): Boolean = when (filter) {
        is Group -> (if (filter.isOr) filter.children.any { matches(row, it) } else filter.children.all { matches(row, it) }) != filter.negate
        is Condition -> {
            val value = row[filter.column]
            val result: Boolean? = when (filter.op) {
                "is" -> when (filter.value.lowercase()) {
                    "null" -> !value.isPresent()
                    "true", "false" -> (value as? JsonPrimitive)?.booleanOrNull == filter.value.toBoolean()
                    else -> throw RestError(400, "PGRST100", "\"failed to parse filter (is.${filter.value})\"")
                }
                "in" -> if (!value.isPresent()) null else splitTop(unwrap(filter.value)).map(::unquote).any { compare(value, it) == 0 }
                "like", "ilike" -> (value as? JsonPrimitive)?.content?.let { likeRegex(filter.value, filter.op == "ilike").matches(it) }
                else -> compare(value, filter.value)?.let {
                    when (filter.op) { "eq" -> it == 0; "neq" -> it != 0; "gt" -> it > 0; "gte" -> it >= 0; "lt" -> it < 0; else -> it <= 0 }
                }
            }
            // As in SQL, a comparison with null matches neither the filter nor its negation.
            result != null && result != filter.negate
        }
    }

    private fun likeRegex(pattern: String, ignoreCase: Boolean): Regex {
        val body = pattern.map { c -> when (c) { '%', '*' -> ".*"; '_' -> "."; else -> Regex.escape(c.toString()) } }.joinToString("")
        return Regex(body, if (ignoreCase) setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL) else setOf(RegexOption.DOT_MATCHES_ALL))
    }

    /** A JSON value against a filter's text: numbers numerically, booleans, timestamps by instant, else as text; null when they can't be compared. */
    private fun compare(value: JsonElement?, text: String): Int? = when {
        // With no column types, the kind of comparison comes from the stored JSON value and the
        // filter text, so a string value holding digits compares as text rather than by a declared
        // column type.
        !value.isPresent() -> null
        value is JsonPrimitive && !value.isString -> when (val b = value.booleanOrNull) {
            null -> text.toBigDecimalOrNull()?.let { BigDecimal(value.content).compareTo(it) }
            else -> text.toBooleanStrictOrNull()?.let { b.compareTo(it) }
        }
        value is JsonPrimitive -> compareText(value.content, text)
        else -> if (runCatching { json.parseToJsonElement(text) }.getOrNull() == value) 0 else value.toString().compareTo(text)
    }

    private fun compareText(a: String, b: String): Int {
        val ta = timestamp(a)
        val tb = timestamp(b)
        return if (ta != null && tb != null) ta.compareTo(tb) else a.compareTo(b)
    }

    private fun timestamp(s: String) = if (s.length >= 19 && s[4] == '-' && s[10].let { it == 'T' || it == ' ' }) {
        runCatching { OffsetDateTime.parse(s.replace(' ', 'T'), DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant() }.getOrNull()
    } else null

    // ---- ordering ----

    private fun orderOf(call: Call): Comparator<JsonObject>? {
        val terms = call.params.filter { it.first == "order" }.flatMap { splitTop(it.second) }.filter { it.isNotBlank() }
        if (terms.isEmpty()) return null
        return terms.map { term ->
            val parts = term.split('.')
            val desc = "desc" in parts
            val nullsFirst = if ("nullsfirst" in parts) true else if ("nullslast" in parts) false else desc
            Comparator<JsonObject> { a, b ->
                val x = a[parts[0]].takeIf { it.isPresent() }
                val y = b[parts[0]].takeIf { it.isPresent() }
                when {
                    x == null && y == null -> 0
                    x == null -> if (nullsFirst) -1 else 1
                    y == null -> if (nullsFirst) 1 else -1
                    else -> compareValues(x, y).let { if (desc) -it else it }
                }
            }
        }.reduce { acc, c -> acc.thenComparing(c) }
    }

    private fun compareValues(a: JsonElement, b: JsonElement): Int {
        if (a is JsonPrimitive && b is JsonPrimitive) {
            if (!a.isString && !b.isString) {
                val ba = a.booleanOrNull
                val bb = b.booleanOrNull
                if (ba != null && bb != null) return ba.compareTo(bb)
                val na = a.content.toBigDecimalOrNull()
                val nb = b.content.toBigDecimalOrNull()
                if (na != null && nb != null) return na.compareTo(nb)
            }
            return compareText(a.content, b.content)
        }
        return a.toString().compareTo(b.toString())
    }

    // ---- select and embedding ----

    private fun parseSelect(s: String): List<Item> = splitTop(s.filterNot { it.isWhitespace() }).filter { it.isNotEmpty() }.map { part ->
        val open = part.indexOf('(')
        if (open < 0) {
            val alias = part.substringBefore(':', "").ifEmpty { null }
            val column = part.substringAfter(':')
            if (column == "*") Star else Column(alias ?: column, column)
        } else {
            val head = part.substring(0, open)
            val alias = head.substringBefore(':', "").ifEmpty { null }
            val target = head.substringAfter(':')
            val table = target.substringBefore('!')
            val hint = target.substringAfter('!', "").substringBefore('!').ifEmpty { null }
            Embed(alias ?: table, table, hint, parseSelect(part.substring(open + 1, part.lastIndexOf(')'))))
        }
    }

    private fun project(row: JsonObject, items: List<Item>): JsonObject {
        val out = LinkedHashMap<String, JsonElement>()
        // A column missing from the row comes out as null rather than the unknown-column error
        // PostgREST gives.
        for (item in items) when (item) {
            is Star -> out.putAll(row)
            is Column -> out[item.alias] = row[item.name] ?: JsonNull
            is Embed -> out[item.alias] = embed(row, item)
        }
        return JsonObject(out)
    }

    /** The embedded row: the one whose id is the row's hint column, else its `user_id` for profiles, else its `<target>_id`. */
    private fun embed(row: JsonObject, embed: Embed): JsonElement {
        // The embed links by a naming rule rather than by foreign keys and always yields one
        // object or null, never an array for one-to-many; the inner hint is dropped, so parents
        // without a match are kept, unlike PostgREST's !inner.
        val key = embed.hint?.takeIf { it !in setOf("inner", "left") }
            ?: if (embed.table == "profiles") "user_id" else "${embed.table.removeSuffix("s")}_id"
        val ref = row[key]
        val found = tables[embed.table]?.rows.orEmpty().firstOrNull { same(it["id"], ref) }
        return found?.let { project(it, embed.items) } ?: JsonNull
    }

    // ---- helpers ----

    private fun JsonElement?.isPresent() = this != null && this !is JsonNull

    private fun JsonElement?.text() = (this as? JsonPrimitive)?.content ?: toString()

    private fun same(a: JsonElement?, b: JsonElement?): Boolean = when {
        !a.isPresent() || !b.isPresent() -> false
        a is JsonPrimitive && b is JsonPrimitive -> compare(a, b.content) == 0
        else -> a == b
    }

    private fun unquote(s: String) = if (s.length >= 2 && s.startsWith('"') && s.endsWith('"')) s.substring(1, s.length - 1).replace("\\\"", "\"") else s

    /** Splits on commas outside parentheses and double quotes. */
    private fun splitTop(s: String): List<String> {
        val parts = mutableListOf<String>()
        var depth = 0
        var quoted = false
        val current = StringBuilder()
        for ((i, c) in s.withIndex()) {
            when {
                c == '"' && (i == 0 || s[i - 1] != '\\') -> quoted = !quoted
                !quoted && c == '(' -> depth++
                !quoted && c == ')' -> depth--
                !quoted && depth == 0 && c == ',' -> { parts += current.toString(); current.clear(); continue }
            }
            current.append(c)
        }
        parts += current.toString()
        return parts.filter { it.isNotEmpty() }
    }
}
