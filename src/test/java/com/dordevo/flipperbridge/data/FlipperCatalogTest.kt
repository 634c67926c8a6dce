/*
 * Parses an inline catalog and checks the firmware filter, firmware detection from the CLI banner
 * and the per-category counts. Its four commands are supported by both firmwares, by RogueMaster
 * only, by official only with no RogueMaster entry, and by neither, having no firmwares block.
 */
package com.dordevo.flipperbridge.data

import org.junit.Assert.assertEquals
import org.junit.Test

class FlipperCatalogTest {

    private val catalog = FlipperCatalog.parse(
        """
        {"categories": [{"id": "system"}, {"id": "nfc"}, {"id": "storage"}],
         "commands": [
          {"id": "both", "category": "system",
           "firmwares": {"official": {"supported": true}, "roguemaster": {"supported": true}}},
          {"id": "rm_only", "category": "extra",
           "firmwares": {"official": {"supported": false}, "roguemaster": {"supported": true}}},
          {"id": "official_only", "category": "storage", "firmwares": {"official": {"supported": true}}},
          {"id": "no_entries", "category": "storage"}
         ]}
        """
    )

    private fun ids(firmware: String) = FlipperCatalog.filtered(catalog, firmware).map { it.id }

    @Test
    fun filteredKeepsSupportedCommandsOfTheFirmware() {
        assertEquals(listOf("both", "official_only"), ids("official"))
        // The firmware name matches in any case. Unknown and empty names fall back to the official
        // list, and no_entries never appears.
        assertEquals(listOf("both", "rm_only"), ids("RogueMaster"))
        assertEquals(listOf("both", "official_only"), ids(FlipperCatalog.FIRMWARE_UNKNOWN))
        assertEquals(listOf("both", "official_only"), ids(""))
    }

    @Test
    fun detectFirmwareFromBanner() {
        assertEquals("official", FlipperCatalog.detectFirmware(null))
        assertEquals("official", FlipperCatalog.detectFirmware("  "))
        // RogueMaster is detected from an "RM " start or the name at the start of the banner. The
        // name later inside the welcome line gives official, as do null, blank text and a bare
        // prompt.
        assertEquals("roguemaster", FlipperCatalog.detectFirmware("RM Flipper Zero\nWelcome to Flipper Zero CLI"))
        assertEquals("official", FlipperCatalog.detectFirmware("Welcome to Flipper Zero CLI (RogueMaster)"))
        assertEquals("roguemaster", FlipperCatalog.detectFirmware("RogueMaster firmware"))
        assertEquals("official", FlipperCatalog.detectFirmware(">: "))
    }

    @Test
    fun categorySummarySeedsCatalogOrderAndAppendsUnknownCategories() {
        // For roguemaster, system counts 1 from "both" and nfc 0. Storage counts 0 because
        // official_only is unsupported there. Extra, absent from the category list, is appended
        // last with its 1.
        assertEquals(linkedMapOf("system" to 1, "nfc" to 0, "storage" to 0, "extra" to 1),
            FlipperCatalog.categorySummary(catalog, "roguemaster"))
        // Under official no supported command is in extra, so no key is appended for it.
        assertEquals(listOf("system", "nfc", "storage"), FlipperCatalog.categorySummary(catalog, "official").keys.toList())
    }
}
