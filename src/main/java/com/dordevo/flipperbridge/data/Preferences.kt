/*
 * Keeps app settings in encrypted shared preferences: the active connection name, a JSON list of
 * saved AI connections, and the last Flipper device name and address. Saving a connection replaces
 * or appends it by name and makes it active. Deleting the active one falls back to the first
 * remaining connection. activeConnection looks up the stored name in the list on every read.
 * isConfigured and createAiClient both require an API key for hosted providers and a server URL
 * for the custom one.
 */
package com.dordevo.flipperbridge.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.dordevo.flipperbridge.ai.AiClient
import com.dordevo.flipperbridge.ai.ClaudeClient
import com.dordevo.flipperbridge.ai.CustomServerClient
import com.dordevo.flipperbridge.ai.GeminiClient
import com.dordevo.flipperbridge.ai.OpenAiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class Preferences(context: Context) {

    /**
     * Key names are encrypted with AES256-SIV and values with AES256-GCM under this master key.
     */
    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "flipper_bridge_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    private val gson = Gson()

    // ── Active connection ─────────────────────────────────────────────────────

    var activeConnectionName: String
        get() = prefs.getString("active_connection", "") ?: ""
        set(value) = prefs.edit().putString("active_connection", value).apply()

    // ── Saved connections ─────────────────────────────────────────────────────

    var savedConnections: List<SavedConnection>
        get() {
            // A missing entry reads as an empty JSON array.
            val json = prefs.getString("saved_connections", "[]") ?: "[]"
            // Any parse failure, including a null result that makes the non-null assertion throw
            // inside this try, returns an empty list instead of crashing.
            return try {
                gson.fromJson<List<SavedConnection>>(json, object : TypeToken<List<SavedConnection>>() {}.type)!!
            } catch (e: Exception) { emptyList() }
        }
        set(value) = prefs.edit().putString("saved_connections", gson.toJson(value)).apply()

    // ── Flipper device ────────────────────────────────────────────────────────

    var flipperDeviceName: String
        get() = prefs.getString("flipper_device_name", "") ?: ""
        set(value) = prefs.edit().putString("flipper_device_name", value).apply()

    var flipperDeviceAddress: String
        get() = prefs.getString("flipper_device_address", "") ?: ""
        set(value) = prefs.edit().putString("flipper_device_address", value).apply()

    /**
     * True only when both the name and the address are non-blank.
     */
    val hasLastDevice: Boolean get() = flipperDeviceName.isNotBlank() && flipperDeviceAddress.isNotBlank()

    // ── Connection management ─────────────────────────────────────────────────

    fun saveConnection(connection: SavedConnection) {
        // Upsert by name, keeping list order: with [Home, Work], saving a new "Work" replaces
        // index 1, while saving "Lab" appends at index 2.
        val list = savedConnections.toMutableList()
        val existing = list.indexOfFirst { it.name == connection.name }
        if (existing >= 0) list[existing] = connection else list.add(connection)
        savedConnections = list
        // A saved connection always becomes the active one.
        activeConnectionName = connection.name
    }

    fun deleteConnection(name: String) {
        // The filter drops every entry with this name, so duplicate names are removed together.
        savedConnections = savedConnections.filter { it.name != name }
        if (activeConnectionName == name) {
            // This reads the already filtered list. Deleting active "Home" from [Home, Work]
            // activates "Work"; deleting the last entry leaves an empty name.
            activeConnectionName = savedConnections.firstOrNull()?.name ?: ""
        }
    }

    /**
     * Parses the JSON on each access. It is null when no entry matches, including when the active
     * name is empty.
     */
    val activeConnection: SavedConnection?
        get() = savedConnections.find { it.name == activeConnectionName }

    // ── Derived state ─────────────────────────────────────────────────────────

    fun isConfigured(): Boolean {
        val conn = activeConnection ?: return false
        // The when covers every provider, so it needs no else branch.
        return when (conn.provider) {
            AiProvider.CLAUDE, AiProvider.GEMINI, AiProvider.OPENAI -> conn.apiKey.isNotBlank()
            AiProvider.CUSTOM -> conn.serverUrl.isNotBlank()
        }
    }

    fun createAiClient(): AiClient? {
        val conn = activeConnection ?: return null
        return when (conn.provider) {
            AiProvider.CLAUDE -> if (conn.apiKey.isNotBlank()) ClaudeClient(conn.apiKey) else null
            AiProvider.GEMINI -> if (conn.apiKey.isNotBlank()) GeminiClient(conn.apiKey) else null
            AiProvider.OPENAI -> if (conn.apiKey.isNotBlank()) OpenAiClient(conn.apiKey) else null
            // For the custom server only the URL is required; a blank API key is still passed on
            // with the model name.
            AiProvider.CUSTOM -> if (conn.serverUrl.isNotBlank())
                CustomServerClient(conn.apiKey, conn.serverUrl, conn.model) else null
        }
    }
}
