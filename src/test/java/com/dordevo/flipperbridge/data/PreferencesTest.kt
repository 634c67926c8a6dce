/*
 * Checks that Preferences keeps saved AI connections, the active one and the client derived from
 * it. AndroidKeyStoreStub is installed before Preferences is built, so the encrypted storage has a
 * keystore. A second Preferences(app) rereads from storage to show the values persist.
 */
package com.dordevo.flipperbridge.data

import com.dordevo.flipperbridge.ai.ClaudeClient
import com.dordevo.flipperbridge.ai.CustomServerClient
import com.dordevo.flipperbridge.ai.GeminiClient
import com.dordevo.flipperbridge.ai.OpenAiClient
import com.dordevo.flipperbridge.stubs.AndroidKeyStoreStub
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * install runs first, inside let, so the provider exists when Preferences is constructed.
     */
    private val prefs = AndroidKeyStoreStub.install().let { Preferences(app) }

    private fun conn(name: String, provider: AiProvider = AiProvider.CLAUDE, key: String = "", url: String = "") =
        SavedConnection(name, provider = provider, apiKey = key, serverUrl = url)

    @Test
    fun savingANameAgainReplacesItInPlaceAndMakesItActive() {
        prefs.saveConnection(conn("A", key = "secret-one"))
        prefs.saveConnection(conn("B"))
        // Re-saving A keeps it ahead of B and makes it active, although B was saved after it.
        prefs.saveConnection(conn("A", AiProvider.GEMINI, key = "secret-two"))
        val reread = Preferences(app)
        assertEquals(listOf(conn("A", AiProvider.GEMINI, key = "secret-two"), conn("B")), reread.savedConnections)
        assertEquals("A", reread.activeConnectionName)
        val stored = File(app.applicationInfo.dataDir, "shared_prefs/flipper_bridge_prefs.xml").readText()
        // The key text must not appear in the plain shared preferences file.
        assertFalse(stored.contains("secret-two"))
    }

    @Test
    fun deletingTheActiveOneFallsBackToTheFirst() {
        for (name in listOf("A", "B", "C")) prefs.saveConnection(conn(name))
        // Saving made each one active in turn, so C was active; deleting it falls back to A.
        // Deleting the inactive B leaves A, and deleting the last leaves an empty name and no
        // connection.
        prefs.deleteConnection("C")
        assertEquals("A", prefs.activeConnectionName)
        prefs.deleteConnection("B")
        assertEquals("A", prefs.activeConnectionName)
        prefs.deleteConnection("A")
        assertEquals("", prefs.activeConnectionName)
        assertNull(prefs.activeConnection)
    }

    @Test
    fun isConfiguredAndTheClientFollowTheActiveProvider() {
        assertFalse(prefs.isConfigured())
        // Hosted providers need a key and the custom one a URL. A Claude entry with only a URL, or
        // a custom entry with only a key, counts as unconfigured and yields no client.
        val cases = listOf(
            conn("c", AiProvider.CLAUDE, key = "k") to ClaudeClient::class,
            conn("g", AiProvider.GEMINI, key = "k") to GeminiClient::class,
            conn("o", AiProvider.OPENAI, key = "k") to OpenAiClient::class,
            conn("u", AiProvider.CUSTOM, url = "http://127.0.0.1:9/v1") to CustomServerClient::class,
            conn("c0", AiProvider.CLAUDE, url = "http://127.0.0.1:9/v1") to null,
            conn("u0", AiProvider.CUSTOM, key = "k") to null,
        )
        for ((connection, type) in cases) {
            // Each save makes that case the active one, so the checks below are about it; the name
            // labels a failure.
            prefs.saveConnection(connection)
            assertEquals(connection.name, type != null, prefs.isConfigured())
            assertEquals(connection.name, type, prefs.createAiClient()?.let { it::class })
        }
    }
}
