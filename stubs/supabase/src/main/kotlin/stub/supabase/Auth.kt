// Stand-in for the Supabase server: the auth (GoTrue-like) endpoints under /auth/v1, with users kept in memory.
package stub.supabase

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

object Auth {
    private const val TOKEN_SECONDS = 3600L

    private class User(
        val id: String,
        val email: String,
        val salt: ByteArray,
        val hash: ByteArray,
        val metadata: JsonObject,
        val createdAt: String,
        var lastSignInAt: String,
    )

    private class AuthError(val status: Int, val code: String, message: String) : Exception(message)

    private val random = SecureRandom()
    /**
     * The signing key is random for each process, so tokens stop verifying after a restart; a real
     * Supabase project signs with its configured JWT secret.
     */
    private val secret = ByteArray(32).also(random::nextBytes)
    private val users = mutableMapOf<String, User>()
    private val sessions = mutableMapOf<String, String>()
    private val refreshTokens = mutableMapOf<String, String>()
    private val b64 = Base64.getUrlEncoder().withoutPadding()

    fun handle(call: Call, path: String) {
        try {
            synchronized(Store.lock) {
                when {
                    path == "signup" && call.method == "POST" -> signUp(call)
                    path == "token" && call.method == "POST" -> token(call)
                    path == "user" && call.method == "GET" -> call.sendJson(200, userJson(requireUser(call).first))
                    path == "logout" && call.method == "POST" -> logout(call)
                    else -> throw AuthError(404, "not_found", "Not found")
                }
            }
        } catch (e: AuthError) {
            call.sendJson(e.status, buildJsonObject {
                put("code", e.status)
                put("error_code", e.code)
                put("msg", e.message)
                if (e.code == "weak_password") putJsonObject("weak_password") { putJsonArray("reasons") { add(JsonPrimitive("length")) } }
            })
        }
    }

    private fun field(body: JsonObject, name: String): String? = (body[name] as? JsonPrimitive)?.takeIf { it.isString }?.content

    private fun signUp(call: Call) {
        val body = call.bodyJson().jsonObject
        val email = field(body, "email")?.trim()?.lowercase()
        val password = field(body, "password").orEmpty()
        if (email.isNullOrEmpty() || !email.contains('@')) throw AuthError(400, "validation_failed", "Unable to validate email address: invalid format")
        if (password.length < 6) throw AuthError(422, "weak_password", "Password should be at least 6 characters.")
        if (users.values.any { it.email == email }) throw AuthError(422, "user_already_exists", "User already registered")
        val salt = ByteArray(16).also(random::nextBytes)
        val now = nowIso()
        val user = User(UUID.randomUUID().toString(), email, salt, hash(password, salt), body["data"] as? JsonObject ?: JsonObject(emptyMap()), now, now)
        users[user.id] = user
        // Sign-up returns a session at once and marks the user confirmed. GoTrue does this only
        // when email confirmation is off, and otherwise returns the user without a session.
        call.sendJson(200, newSession(user))
    }

    private fun token(call: Call) {
        val body = call.bodyJson().jsonObject
        when (call.param("grant_type")) {
            "password" -> {
                val email = field(body, "email")?.trim()?.lowercase()
                val user = users.values.firstOrNull { it.email == email }
                if (user == null || !MessageDigest.isEqual(user.hash, hash(field(body, "password").orEmpty(), user.salt))) {
                    throw AuthError(400, "invalid_credentials", "Invalid login credentials")
                }
                user.lastSignInAt = nowIso()
                call.sendJson(200, newSession(user))
            }
            "refresh_token" -> {
                val sessionId = refreshTokens.remove(field(body, "refresh_token"))
                val user = sessionId?.let { sessions[it] }?.let { users[it] }
                    ?: throw AuthError(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
                call.sendJson(200, session(user, sessionId))
            }
            else -> throw AuthError(400, "validation_failed", "unsupported grant_type")
        }
    }

    private fun logout(call: Call) {
        val (_, sessionId) = requireUser(call)
        // Any scope other than global ends only this session. GoTrue also accepts scope others,
        // which ends every session except this one.
        if (call.param("scope") == "global") {
            val userId = sessions[sessionId]
            sessions.entries.removeIf { it.value == userId }
        } else {
            sessions.remove(sessionId)
        }
        refreshTokens.values.removeIf { it !in sessions }
        call.send(204, null)
    }

    /** The user and session of the request's Bearer token; 401 when it is missing, forged, expired or signed out. */
    private fun requireUser(call: Call): Pair<User, String> {
        val token = call.bearer() ?: throw AuthError(401, "no_authorization", "This endpoint requires a Bearer token")
        val claims = verify(token) ?: throw AuthError(401, "bad_jwt", "invalid JWT: unable to parse or verify signature, token is expired or malformed")
        val sessionId = claims["session_id"]?.jsonPrimitive?.content
        val user = claims["sub"]?.jsonPrimitive?.content?.let { users[it] }
        if (user == null || sessionId == null || sessions[sessionId] != user.id) {
            throw AuthError(401, "session_not_found", "Session from session_id claim in JWT does not exist")
        }
        return user to sessionId
    }

    private fun newSession(user: User): JsonObject {
        val sessionId = UUID.randomUUID().toString()
        sessions[sessionId] = user.id
        return session(user, sessionId)
    }

    private fun session(user: User, sessionId: String): JsonObject {
        val refresh = ByteArray(18).also(random::nextBytes).let(b64::encodeToString)
        refreshTokens[refresh] = sessionId
        val now = System.currentTimeMillis() / 1000
        val claims = buildJsonObject {
            put("aud", "authenticated")
            put("exp", now + TOKEN_SECONDS)
            put("iat", now)
            put("iss", "http://127.0.0.1/auth/v1")
            put("sub", user.id)
            put("email", user.email)
            put("phone", "")
            put("app_metadata", appMetadata())
            put("user_metadata", user.metadata)
            put("role", "authenticated")
            put("aal", "aal1")
            put("session_id", sessionId)
            put("is_anonymous", false)
        }
        return buildJsonObject {
            put("access_token", sign(claims))
            put("token_type", "bearer")
            put("expires_in", TOKEN_SECONDS)
            put("expires_at", now + TOKEN_SECONDS)
            put("refresh_token", refresh)
            put("user", userJson(user))
        }
    }

    private fun appMetadata() = buildJsonObject { put("provider", "email"); putJsonArray("providers") { add(JsonPrimitive("email")) } }

    private fun userJson(user: User) = buildJsonObject {
        put("id", user.id)
        put("aud", "authenticated")
        put("role", "authenticated")
        put("email", user.email)
        put("email_confirmed_at", user.createdAt)
        put("phone", "")
        put("confirmed_at", user.createdAt)
        put("last_sign_in_at", user.lastSignInAt)
        put("app_metadata", appMetadata())
        put("user_metadata", user.metadata)
        // identities is always empty here, while GoTrue lists an email identity for users who
        // signed up with a password.
        put("identities", buildJsonArray { })
        put("created_at", user.createdAt)
        put("updated_at", user.lastSignInAt)
        put("is_anonymous", false)
    }

    private fun hash(password: String, salt: ByteArray): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(PBEKeySpec(password.toCharArray(), salt, 10_000, 256)).encoded

    private fun hmac(data: String): String =
        b64.encodeToString(Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(data.toByteArray()))

    private fun sign(claims: JsonObject): String {
        val head = b64.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val body = b64.encodeToString(claims.toString().toByteArray())
        return "$head.$body.${hmac("$head.$body")}"
    }

    /** The claims of a token this server signed that has not expired, else null. */
    private fun verify(token: String): JsonObject? {
        val parts = token.split('.')
        if (parts.size != 3 || !MessageDigest.isEqual(hmac("${parts[0]}.${parts[1]}").toByteArray(), parts[2].toByteArray())) return null
        val claims = runCatching { json.parseToJsonElement(Base64.getUrlDecoder().decode(parts[1]).decodeToString()).jsonObject }.getOrNull() ?: return null
        val exp = claims["exp"]?.jsonPrimitive?.content?.toLongOrNull() ?: return null
        return claims.takeIf { exp > System.currentTimeMillis() / 1000 }
    }
}
