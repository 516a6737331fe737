/*
 * Unit tests for the update decision, APK integrity and relative time formatting, using fixed
 * inputs and no app or backend. decide pins the installed release at version 1.0.0, build 10, and
 * varies only the published side.
 */
package com.sylerix.native_app.util

import java.io.File
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UpdateRulesTest {
    private fun decide(
        latestVersion: String = "1.0.0", latestBuild: Int = 10, minimum: Int = 0,
        required: Boolean = false, force: Boolean = false, play: Boolean = false,
    ) = resolveUpdateDecision("1.0.0", 10, latestVersion, latestBuild, minimum, required, force, play)

    @Test
    fun updateIsAvailableForANewerBuildOrAHigherVersionOfTheSameBuild() {
        assertTrue(decide(latestBuild = 11).isUpdateAvailable)
        assertTrue(decide(latestVersion = "1.0.10").isUpdateAvailable)
        assertFalse(decide().isUpdateAvailable)
        // A lower build means no update even with a higher version name, so the build outweighs
        // the name.
        assertFalse(decide(latestVersion = "1.1.0", latestBuild = 9).isUpdateAvailable)
    }

    @Test
    fun updateIsRequiredByFlagForceOrMinimumBuild() {
        assertTrue(decide(latestBuild = 11, required = true).isRequired)
        assertTrue(decide(latestBuild = 11, force = true).isRequired)
        // A minimum of 11, above the installed build 10, makes the update required; a minimum of
        // 10 does not.
        assertTrue(decide(latestBuild = 11, minimum = 11).isRequired)
        assertFalse(decide(latestBuild = 11, minimum = 10).isRequired)
        // force alone does not make the same build required, since there is no update.
        assertFalse(decide(force = true).isRequired)
    }

    @Test
    fun sourceIsPlayOnlyForPlayBuilds() {
        assertEquals(UpdateSource.PLAY_CORE, decide(latestBuild = 11, play = true).source)
        assertEquals(UpdateSource.DIRECT_APK, decide(latestBuild = 11).source)
    }

    @Test
    fun integrityChecksSizeThenHashIgnoringCase() {
        val file = File.createTempFile("apk", ".bin").apply { writeText("abc"); deleteOnExit() }
        val sha = "BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD"
        assertFalse(ChecksumUtils.verifyApkIntegrity(file, sha, 4).valid)
        assertFalse(ChecksumUtils.verifyApkIntegrity(file, sha.replace('B', 'C'), 3).valid)
        assertTrue(ChecksumUtils.verifyApkIntegrity(file, sha, 3).valid)
        assertTrue(ChecksumUtils.verifyApkIntegrity(file, null, null).valid)
    }

    @Test
    fun timeAgoSwitchesUnitAtEachBoundary() {
        val now = Instant.parse("2024-03-10T12:00:00Z")
        fun ago(seconds: Long) = timeAgo(now.minusSeconds(seconds).toString(), now)
        assertEquals("just now", ago(59))
        assertEquals("1m", ago(60))
        assertEquals("59m", ago(3_599))
        assertEquals("1h", ago(3_600))
        assertEquals("23h", ago(86_399))
        assertEquals("1d", ago(86_400))
        assertEquals("6d", ago(7 * 86_400 - 1))
        assertEquals("Mar 3, 2024", timeAgo("2024-03-03T12:00:00Z", now))
        assertEquals("3h", timeAgo("2024-03-10 08:30:00.123456+00:00", now))
    }
}
