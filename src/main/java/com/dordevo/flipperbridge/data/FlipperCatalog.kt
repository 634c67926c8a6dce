package com.dordevo.flipperbridge.data

import android.content.Context
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the {@code flipper_commands.json} asset and exposes
 * filtering helpers (e.g. "show me only commands available on
 * roguemaster firmware").
 *
 * Singleton + in-memory cache so the JSON gets parsed once per process.
 */
object FlipperCatalog {

    const val FIRMWARE_OFFICIAL = "official"
    const val FIRMWARE_ROGUEMASTER = "roguemaster"
    const val FIRMWARE_UNKNOWN = "unknown"

    private const val ASSET_PATH = "flipper_commands.json"

    @Volatile private var cached: FlipperCommandCatalog? = null

    /**
     * Concurrent first calls may each read and parse the asset; whichever assigns last is the one
     * kept.
     */
    suspend fun load(context: Context): FlipperCommandCatalog = withContext(Dispatchers.IO) {
        cached?.let { return@withContext it }
        val text = context.assets.open(ASSET_PATH).use { stream ->
            BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).readText()
        }
        val parsed = parse(text)
        cached = parsed
        parsed
    }

    /** Parse a JSON string. Exposed for unit tests. */
    fun parse(json: String): FlipperCommandCatalog =
        Gson().fromJson(json, FlipperCommandCatalog::class.java)

    /**
     * Filter catalog commands to only those supported on the given
     * firmware. Commands where the firmware entry is missing or has
     * [FirmwareEntry.supported] == false are excluded. Any firmware other
     * than roguemaster is treated as official.
     */
    fun filtered(catalog: FlipperCommandCatalog, firmware: String): List<FlipperCommand> {
        // Lowercasing makes "RogueMaster" match; a blank value and any name other than
        // roguemaster, including unknown, fall back to official.
        val key = firmware.lowercase().ifBlank { FIRMWARE_OFFICIAL }
        return catalog.commands.filter { cmd ->
            val entry = when (key) {
                FIRMWARE_ROGUEMASTER -> cmd.firmwares.roguemaster
                else -> cmd.firmwares.official
            }
            // A missing firmware entry counts as unsupported.
            entry?.supported == true
        }
    }

    fun getCommand(catalog: FlipperCommandCatalog, id: String): FlipperCommand? =
        catalog.commands.firstOrNull { it.id == id }

    fun getCommandsByCapability(
        catalog: FlipperCommandCatalog,
        flag: String,
        firmware: String,
    ): List<FlipperCommand> =
        filtered(catalog, firmware).filter { flag in it.capabilityFlags }

    /**
     * Best-effort firmware detection from a console welcome banner.
     * Returns [FIRMWARE_OFFICIAL] when the banner is empty so the catalog
     * always has something to filter by. Detection is heuristic: a banner
     * containing "rm flipper zero", or "roguemaster" without the official
     * CLI welcome line, is treated as RogueMaster.
     */
    fun detectFirmware(bannerText: String?): String {
        if (bannerText.isNullOrBlank()) return FIRMWARE_OFFICIAL
        val t = bannerText.lowercase()
        // Order matters: a banner with both "rm flipper zero" and the official welcome line is
        // RogueMaster, but plain "roguemaster" only counts without that line.
        return when {
            "rm flipper zero" in t -> FIRMWARE_ROGUEMASTER
            "welcome to flipper zero cli" in t -> FIRMWARE_OFFICIAL
            "roguemaster" in t -> FIRMWARE_ROGUEMASTER
            else -> FIRMWARE_OFFICIAL
        }
    }

    /** Counts of filtered commands per category id; every catalog category starts at 0. */
    fun categorySummary(
        catalog: FlipperCommandCatalog,
        firmware: String,
    ): Map<String, Int> {
        val filtered = filtered(catalog, firmware)
        val out = LinkedHashMap<String, Int>()
        // Seeding in catalog order keeps empty categories at 0 and fixes key order.
        for (cat in catalog.categories) out[cat.id] = 0
        // A command whose category is not in the catalog still gets a key, appended after the
        // seeded ones.
        for (cmd in filtered) out[cmd.category] = (out[cmd.category] ?: 0) + 1
        return out
    }

    /** Test-only — clear the in-memory cache so successive tests can re-load. */
    internal fun resetCacheForTests() {
        cached = null
    }
}
