/*
 * Verifies a downloaded file against an expected byte size and SHA-256 digest. It reports a
 * mismatch as a result with a message instead of a boolean alone. The size check runs first, so a
 * file of the wrong length fails without being read. Only after that is the file streamed through
 * the digest.
 */
package com.sylerix.native_app.util

import java.io.File
import java.security.MessageDigest

object ChecksumUtils {

    data class IntegrityResult(val valid: Boolean, val error: String? = null)

    /** Checks the size, then the SHA-256 (case-insensitive); a null expectation is not checked. */
    fun verifyApkIntegrity(file: File, expectedSha256: String?, expectedSize: Long?): IntegrityResult {
        if (expectedSize != null && file.length() != expectedSize) {
            return IntegrityResult(false, "File size mismatch: expected $expectedSize bytes, got ${file.length()}")
        }
        if (expectedSha256 != null) {
            val actual = sha256(file)
            if (!actual.equals(expectedSha256.trim(), ignoreCase = true)) {
                return IntegrityResult(false, "Checksum mismatch: the downloaded file is corrupted")
            }
        }
        return IntegrityResult(true)
    }

    private fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(16 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                digest.update(buffer, 0, read)
            }
        }
        // Each byte becomes two lowercase hex digits, for 64 characters in all; for example, byte
        // 0x0A gives "0a". The comparison ignores case, so an uppercase expectation still matches.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
