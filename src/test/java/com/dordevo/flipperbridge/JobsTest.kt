/*
 * Each test drives MainActivity through AppHost taps and typing, with FlipperZeroStub answering
 * over BLE and AiServerStub over HTTP. It then checks the status line, shown messages, preferences
 * or log. Connections, scans and AI requests finish asynchronously, so checks poll with waitFor
 * and a timeout instead of asserting at once. JUnit makes a new instance for every test, so each
 * one starts with a fresh stub, server and host, and stop closes them afterwards.
 */
package com.dordevo.flipperbridge

import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dordevo.flipperbridge.ble.FlipperBle.ConnectionState
import com.dordevo.flipperbridge.data.AiProvider
import com.dordevo.flipperbridge.data.DebugLog
import com.dordevo.flipperbridge.data.FlipperCatalog
import com.dordevo.flipperbridge.data.Preferences
import com.dordevo.flipperbridge.data.SavedConnection
import com.dordevo.flipperbridge.stubs.AiServerStub
import com.dordevo.flipperbridge.stubs.AppHost
import com.dordevo.flipperbridge.stubs.FlipperZeroStub
import com.dordevo.flipperbridge.stubs.findAll
import com.dordevo.flipperbridge.ui.DevicePickerDialog
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** One test a job, started from MainActivity with the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {

    private val flipper = FlipperZeroStub()
    private val ai = AiServerStub()
    private val host = AppHost()
    /**
     * A getter, so it reads the currently bound service at each use.
     */
    private val ble get() = host.service.flipperBle

    @After
    fun stop() {
        host.close()
        ai.close()
    }

    /**
     * Makes the Flipper visible and taps Connect. By default it waits up to 15 s for the link and
     * an RPC session.
     */
    private fun connect(session: Boolean = true) {
        flipper.advertise()
        host.tap(R.id.connect_button)
        assertTrue(host.waitFor(15_000) {
            ble.state.value == ConnectionState.CONNECTED && (!session || ble.rpc.isSessionStarted)
        })
        // Without a session, wait until the banner is in and the session was asked for.
        if (!session) assertTrue(host.waitFor { "start_rpc_session" in flipper.cliLines })
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun click(button: Int) {
        dialog().getButton(button).performClick()
        host.idle()
    }

    /**
     * Sends a message and waits up to 20 s until no shown message starts with "[🐬] " and done
     * accepts the list.
     */
    private fun chat(message: String, done: (List<String>) -> Boolean) {
        host.type(message)
        host.tap(R.id.send_button)
        assertTrue(host.waitFor(20_000) { host.messages().let { shown -> shown.none { it.startsWith("[🐬] ") } && done(shown) } })
    }

    /**
     * Saves a CUSTOM connection aimed at the local AiServerStub. The default path is answered
     * normally; the test that passes "/v1/chat/completions" expects an HTTP 401 for it.
     */
    private fun useStandInServer(path: String = "/local/v1/chat/completions") = Preferences(host.app)
        .saveConnection(SavedConnection("Stand-in", provider = AiProvider.CUSTOM, serverUrl = ai.baseUrl + path))

    @Test
    fun connectByScanShowsStateNameAndBattery() {
        connect()
        // Same format as MainActivity's combined status line; a later battery change must reach it
        // through the subscription.
        assertTrue(host.waitFor { host.status() == "Flipper: CONNECTED — Flipper Xyz — battery 87%" })
        assertTrue(host.waitFor { flipper.batterySubscribed })
        flipper.batteryLevel = 64
        assertTrue(host.waitFor { host.status() == "Flipper: CONNECTED — Flipper Xyz — battery 64%" })
    }

    @Test
    fun scanWithoutFlipperShowsTheReasonAfterTheTimeout() {
        host.tap(R.id.connect_button)
        // Nothing advertises, so the scan times out with a reason on the second status line, and
        // no connection is attempted.
        assertTrue(host.waitFor(20_000) { host.status().startsWith("Flipper: DISCONNECTED\nNo Flipper found.") })
        assertEquals(0, flipper.connectCount)
    }

    @Test
    fun pickedDeviceIsConnectedSavedAndUsedByTheNextConnect() {
        flipper.advertise()
        host.tap(R.id.devices_button)
        val list = dialog().window!!.decorView.findAll(ListView::class.java).single()
        assertTrue(host.waitFor { list.adapter.count == 1 })
        list.performItemClick(null, 0, 0)
        assertTrue(host.waitFor { ble.state.value == ConnectionState.CONNECTED })
        val prefs = Preferences(host.app)
        assertEquals("Flipper Xyz", prefs.flipperDeviceName)
        assertEquals(flipper.address, prefs.flipperDeviceAddress)

        // After a disconnect, Connect must go straight to the saved device; the log shows a direct
        // connect and no scan.
        host.tap(R.id.disconnect_button)
        assertTrue(host.waitFor { ble.state.value == ConnectionState.DISCONNECTED })
        DebugLog.clear()
        host.tap(R.id.connect_button)
        assertTrue(host.waitFor { ble.state.value == ConnectionState.CONNECTED })
        assertTrue(DebugLog.getAll().contains("Connecting directly to Flipper Xyz (${flipper.address})"))
        assertFalse(DebugLog.getAll().contains("Starting BLE scan"))

        // A picker shown again after a dismiss still ends its scan and reports what it found.
        val picker = DevicePickerDialog(host.activity) { _, _ -> }
        picker.show()
        dialog().dismiss()
        host.idle()
        picker.show()
        val info = dialog().window!!.decorView.findAll(TextView::class.java).first { it.text.startsWith("Scanning") }
        assertTrue(host.waitFor(12_000) { info.text == "Scan complete — 1 devices found. Tap to connect." })
    }

    @Test
    fun disconnectStopsTheSessionAndTheLink() {
        connect()
        host.tap(R.id.disconnect_button)
        assertTrue(host.waitFor { ble.state.value == ConnectionState.DISCONNECTED })
        // The last RPC request before the link drops must stop the session.
        assertTrue(flipper.rpcRequests.last().hasStopSession())
    }

    @Test
    fun droppedLinkComesBackButNotAfterTheUsersDisconnect() {
        connect()
        flipper.dropLink()
        assertTrue(host.waitFor { flipper.connectCount == 2 && ble.state.value == ConnectionState.CONNECTED })
        host.tap(R.id.disconnect_button)
        assertTrue(host.waitFor { ble.state.value == ConnectionState.DISCONNECTED })
        // Only lets 2.5 s pass, so that a reconnect after the user's disconnect would have time to
        // show up in connectCount.
        host.waitFor(2_500) { false }
        assertEquals(2, flipper.connectCount)
    }

    @Test
    fun rpcCommandGivesTheFilesAndUnmappedGivesTheExplanation() = runBlocking {
        connect()
        // The RPC listing is formatted as one line per entry, with [D] for directories and [F] for
        // files with their size.
        assertEquals("[D] infrared\n[F] notes.txt 23 B\n[D] subghz", ble.sendCommand("storage list /ext"))
        assertTrue(ble.sendCommand("ir rx").startsWith("(Command 'ir rx' has no Protobuf RPC equivalent."))
    }

    @Test
    fun rawCliCommandReadsToThePromptAndLongRunningEndsWithCtrlC() = runBlocking {
        useStandInServer()
        // The Flipper ignores the RPC session, so commands go through the raw CLI.
        flipper.ignoreRpcSession = true
        connect(session = false)
        val info = ble.sendCommand("power info")
        // Raw CLI output keeps the Flipper's CRLF line ends.
        assertEquals("charge_level : 87\r\ncharge_state : discharging\r\nbattery_voltage : 4.01", info)
        val started = System.nanoTime()
        // The third message is the command bubble; its label is the text before "] ".
        fun label() = host.messages().getOrNull(2)?.substringBefore("] ")
        host.type("run subghz rx 315000000")
        host.tap(R.id.send_button)
        // The countdown may already have ticked once, so 20 s or 19 s is accepted.
        assertTrue(host.waitFor { label() == "[⚡ SCANNING  20s" || label() == "[⚡ SCANNING  19s" })
        assertTrue(host.waitFor(15_000) { label() == "[⚡ SCANNING  10s" })
        // The 10 s label must appear 8 to 12 s after the start, which shows the countdown ticks
        // about once a second.
        assertTrue((System.nanoTime() - started) / 1_000_000_000 in 8L..12L)
        assertTrue(host.waitFor(15_000) { host.messages().lastOrNull()?.startsWith("[🐬 FLIPPER] The Flipper") == true })
        // The long-running scan must be ended with exactly one Ctrl-C.
        assertEquals(1, flipper.ctrlCCount)
        val scan = host.messages()[2]
        assertTrue(scan, scan.startsWith("[✓ COMPLETE] subghz rx 315000000\n> subghz rx 315000000: signal 1 at -61 dBm\n> subghz rx"))
    }

    @Test
    fun connectionsAreAddedEditedSwitchedAndDeleted() {
        // Fills the connection dialog: input 0 is the name, 2 the key and 3 the URL; the spinner
        // index is the provider's ordinal.
        fun save(name: String, provider: AiProvider, key: String = "", url: String = "") {
            val inputs = dialog().window!!.decorView.findAll(EditText::class.java)
            inputs[0].setText(name)
            dialog().window!!.decorView.findAll(Spinner::class.java).single().setSelection(provider.ordinal)
            inputs[2].setText(key)
            inputs[3].setText(url)
            click(AlertDialog.BUTTON_POSITIVE)
        }
        // Finds the row that shows name by going two parents up from its text view.
        fun row(name: String) = dialog().window!!.decorView.findAll(TextView::class.java)
            .first { it.text == name }.parent.parent as android.view.View
        host.tap(R.id.settings_button)
        // Steps: add Work; add Home; edit Work into Office by long click; activate Home; delete
        // Home with the neutral button; save an entry with a blank name. Only Office must remain,
        // and it must be active.
        save("Work", AiProvider.CLAUDE, key = "k1")
        host.tap(R.id.settings_button)
        click(AlertDialog.BUTTON_POSITIVE)
        save("Home", AiProvider.CUSTOM, url = "http://127.0.0.1:9/v1")
        host.tap(R.id.settings_button)
        row("Work").performLongClick()
        save("Office", AiProvider.CLAUDE, key = "k2")
        host.tap(R.id.settings_button)
        row("Home").performClick()
        assertEquals("Home", Preferences(host.app).activeConnectionName)
        host.tap(R.id.settings_button)
        row("Home").performLongClick()
        click(AlertDialog.BUTTON_NEUTRAL)
        host.tap(R.id.settings_button)
        click(AlertDialog.BUTTON_POSITIVE)
        save("  ", AiProvider.OPENAI, key = "k3")

        val prefs = Preferences(host.app)
        assertEquals(listOf(SavedConnection("Office", provider = AiProvider.CLAUDE, apiKey = "k2")), prefs.savedConnections)
        assertEquals("Office", prefs.activeConnectionName)
    }

    @Test
    fun chatRunsTheCommandsTheAnswerAsksForAndShowsTheNextAnswer() {
        useStandInServer()
        connect()
        chat("run storage list /ext") { it.lastOrNull()?.startsWith("[🐬 FLIPPER] The Flipper") == true }
        // Hidden command outputs are not shown, so four bubbles remain.
        assertEquals(listOf(
            "[YOU] run storage list /ext",
            "[🐬 FLIPPER] Running it on your Flipper.",
            "[✓ COMPLETE] storage list /ext\n> [D] infrared\n> [F] notes.txt 23 B\n> [D] subghz",
            "[🐬 FLIPPER] The Flipper answered: [D] infrared",
        ), host.messages())
    }

    @Test
    fun commandWithoutAFlipperFailsAndTheAiHearsWhy() {
        useStandInServer()
        chat("run ping") { it.lastOrNull()?.startsWith("[🐬 FLIPPER] The Flipper") == true }
        assertEquals("[✗ FAILED] ping", host.messages()[2])
        // The AI's next answer repeats the failure text it was given as the command output.
        assertEquals("[🐬 FLIPPER] The Flipper answered: Error: no Flipper connected", host.messages()[3])
    }

    @Test
    fun sendWithoutAConnectionOpensSettingsAndAnAiErrorIsShown() {
        host.type("hello")
        host.tap(R.id.send_button)
        // With no connection saved, Send opens the add dialog and adds no message.
        assertEquals("Add Connection", ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)
        assertEquals(emptyList<String>(), host.messages())

        useStandInServer("/v1/chat/completions")
        chat("hello") { it.size == 2 }
        // The HTTP status reaches the chat as an error bubble.
        assertTrue(host.messages()[1], host.messages()[1].startsWith("[🐬 FLIPPER] AI error: HTTP 401"))
    }

    @Test
    fun systemPromptHoldsTheCommandsOfTheDetectedFirmware() {
        // A roguemaster banner must make the prompt name that firmware and list every command the
        // catalog keeps for it.
        flipper.banner = "RM Flipper Zero\r\nroguemaster firmware\r\n>: "
        useStandInServer()
        connect()
        chat("hello") { it.size == 2 }
        // The first message of the request is the system prompt.
        val prompt = ai.lastRequest!!.getAsJsonArray("messages")[0].asJsonObject.get("content").asString
        assertTrue(prompt, prompt.contains("(roguemaster firmware)") && prompt.contains("[CMD] <command>"))
        val commands = runBlocking { FlipperCatalog.filtered(FlipperCatalog.load(host.app), "roguemaster") }
        assertTrue(commands.isNotEmpty())
        for (cmd in commands) assertTrue(cmd.syntax, prompt.contains("- ${cmd.syntax}: ${cmd.description}"))
    }

    @Test
    fun debugLogDialogShowsTheLogAndClearEmptiesIt() {
        useStandInServer()
        DebugLog.i("seen in the dialog")
        host.tap(R.id.settings_button)
        // The neutral button opens the debug log from settings, and in the log dialog it clears
        // the log.
        click(AlertDialog.BUTTON_NEUTRAL)
        val shown = dialog().window!!.decorView.findAll(TextView::class.java).map { it.text.toString() }
        assertTrue(shown.any { it.contains("I seen in the dialog") })
        click(AlertDialog.BUTTON_NEUTRAL)
        assertFalse(DebugLog.getAll().contains("seen in the dialog"))
    }

    @Test
    fun notificationFollowsTheConnection() {
        connect()
        // The service notification must follow the link state both ways.
        assertTrue(host.waitFor { host.notificationText() == "Connected to Flipper Xyz" })
        host.tap(R.id.disconnect_button)
        assertTrue(host.waitFor { host.notificationText() == "Disconnected" })
    }
}
