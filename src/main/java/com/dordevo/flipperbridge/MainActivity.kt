/*
 * Binds to BridgeService and drives the chat from it. The link's state, device name, battery and
 * scan-failure flows are combined into the status line. send starts converse, which asks the AI
 * client built from Preferences, runs the answer's command lines one at a time through
 * FlipperBle.sendCommand, stores each output as a hidden user message and asks again.
 * ChatHistory.messages is the shared state; it is changed on the main thread, and refresh pushes
 * its visible part to the adapter. service stays null until binding completes, so each entry point
 * checks it; banner, reset by connect, feeds firmware detection.
 */
package com.dordevo.flipperbridge

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordevo.flipperbridge.ble.FlipperBle
import com.dordevo.flipperbridge.data.ChatHistory
import com.dordevo.flipperbridge.data.CommandStatus
import com.dordevo.flipperbridge.data.FlipperCatalog
import com.dordevo.flipperbridge.data.Preferences
import com.dordevo.flipperbridge.data.ThinkingPhrases
import com.dordevo.flipperbridge.data.UiMessage
import com.dordevo.flipperbridge.service.BridgeService
import com.dordevo.flipperbridge.ui.DevicePickerDialog
import com.dordevo.flipperbridge.ui.MessageAdapter
import com.dordevo.flipperbridge.ui.SettingsDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The chat screen: the Flipper's status line and controls, the message list and the input.
 * Each AI answer's `[CMD]` lines run on the Flipper and their output goes back to the AI until
 * an answer asks for no more commands.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var prefs: Preferences
    private val chatHistory = ChatHistory()
    private val adapter = MessageAdapter(chatHistory)
    /**
     * Main dispatcher, so coroutines here may touch views and the message list. SupervisorJob
     * keeps one failed launch from cancelling the others. onDestroy cancels the scope, which ends
     * any running conversation and countdown.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private lateinit var statusText: TextView
    private lateinit var messageList: RecyclerView
    private lateinit var input: EditText

    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected; null before the first bind.
     */
    private var service: BridgeService? = null
    private var stateJob: Job? = null

    /** The first text the Flipper sends after a connect: its CLI banner. */
    @Volatile private var banner: String? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            val bridge = (binder as BridgeService.LocalBinder).getService()
            service = bridge
            val ble = bridge.flipperBle
            // Only the first chunk after banner is reset to null is kept, so later CLI output
            // never overwrites it.
            ble.setDataListener { data -> if (banner == null) banner = String(data, Charsets.UTF_8) }
            stateJob = scope.launch {
                // combine emits once all four flows have a value, then again whenever any of them
                // changes. Example: CONNECTED, "Flipper Xyz", 87 and no failure give "Flipper:
                // CONNECTED — Flipper Xyz — battery 87%". A negative battery value is left out,
                // and a failure reason goes on a second line.
                combine(ble.state, ble.deviceName, ble.batteryLevel, ble.scanFailReason) { state, device, battery, fail ->
                    buildString {
                        append("Flipper: ").append(state.name)
                        if (device != null) append(" — ").append(device)
                        if (battery >= 0) append(" — battery ").append(battery).append('%')
                        if (fail != null) append('\n').append(fail)
                    }
                }.collect { statusText.text = it }
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Stops the status collector; the status line keeps its last text.
            stateJob?.cancel()
            service = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        prefs = Preferences(this)
        statusText = findViewById(R.id.status_text)
        // Shown until the service binds and the combined flow takes over.
        statusText.text = "Flipper: ${FlipperBle.ConnectionState.DISCONNECTED.name}"
        input = findViewById(R.id.message_input)
        messageList = findViewById(R.id.message_list)
        messageList.layoutManager = LinearLayoutManager(this)
        messageList.adapter = adapter

        findViewById<Button>(R.id.connect_button).setOnClickListener { connect() }
        findViewById<Button>(R.id.devices_button).setOnClickListener {
            DevicePickerDialog(this) { name, address ->
                prefs.flipperDeviceName = name
                prefs.flipperDeviceAddress = address
                connect()
            }.show()
        }
        findViewById<Button>(R.id.disconnect_button).setOnClickListener { service?.stopBridge() }
        findViewById<Button>(R.id.settings_button).setOnClickListener { SettingsDialog(this, prefs).show() }
        findViewById<Button>(R.id.send_button).setOnClickListener { send() }

        // Only permissions not yet granted are requested; when all are granted, no request is
        // made.
        val missing = PERMISSIONS.filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isNotEmpty()) requestPermissions(missing.toTypedArray(), 1)

        val intent = Intent(this, BridgeService::class.java)
        // The service is started as well as bound, so it is not tied only to the binding that
        // onDestroy releases; BIND_AUTO_CREATE creates it if needed.
        startForegroundService(intent)
        bindService(intent, connection, BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        unbindService(connection)
        scope.cancel()
        super.onDestroy()
    }

    /** Connects to the saved device when there is one, else scans for any Flipper. */
    private fun connect() {
        // A tap before the service has bound does nothing.
        val bridge = service ?: return
        // Cleared so the first data of the new connection becomes the banner.
        banner = null
        if (prefs.hasLastDevice) {
            bridge.flipperBle.setTargetDeviceName(prefs.flipperDeviceName)
            bridge.connectToDevice(prefs.flipperDeviceName, prefs.flipperDeviceAddress)
        } else {
            bridge.startBridge()
        }
    }

    private fun send() {
        val text = input.text.toString().trim()
        // Blank input is ignored and left in the field.
        if (text.isBlank()) return
        if (!prefs.isConfigured()) {
            // Without a configured connection the text stays in the input, and the settings dialog
            // opens instead.
            SettingsDialog(this, prefs).show()
            return
        }
        input.setText("")
        chatHistory.messages.add(UiMessage("user", text))
        refresh()
        scope.launch { converse() }
    }

    private suspend fun converse() {
        val thinking = UiMessage("thinking", ThinkingPhrases.random())
        chatHistory.messages.add(thinking)
        refresh()
        try {
            // The client is built off the main thread. A null client becomes an exception, so the
            // catch below shows "AI error: no AI connection is configured".
            val client = withContext(Dispatchers.IO) { prefs.createAiClient() }
                ?: throw IllegalStateException("no AI connection is configured")
            // Built once per converse, so the firmware is the one named by the banner at the time
            // of sending.
            val systemPrompt = buildSystemPrompt()
            while (true) {
                // Hidden command outputs have role "user" and so reach the AI; thinking, flipper
                // and error bubbles do not.
                val conversation = chatHistory.messages.filter { it.role == "user" || it.role == "assistant" }
                // Example: "Running it.\n[CMD] storage list /ext" gives commands ["storage list
                // /ext"] and text "Running it.". A bare "[CMD]" line trims to empty and is dropped
                // by the filter below.
                val (cmdLines, textLines) = client.chat(systemPrompt, conversation).lines()
                    .partition { it.trim().startsWith(CMD_PREFIX) }
                val commands = cmdLines.map { it.trim().removePrefix(CMD_PREFIX).trim() }.filter { it.isNotEmpty() }
                val text = textLines.joinToString("\n").trim()
                chatHistory.messages.remove(thinking)
                // An answer made only of command lines adds no assistant bubble.
                if (text.isNotEmpty()) chatHistory.messages.add(UiMessage("assistant", text))
                refresh()
                if (commands.isEmpty()) return
                // Commands run in order, each awaiting the previous one's output before the AI is
                // asked again.
                for (command in commands) {
                    val output = runCommand(command)
                    chatHistory.messages.add(UiMessage("user", "Command output for `$command`:\n$output", isHidden = true))
                }
                chatHistory.messages.add(thinking)
                refresh()
            }
        } catch (e: Exception) {
            // Any exception from the client, the request or a command replaces the thinking bubble
            // with an error bubble and ends the loop.
            chatHistory.messages.remove(thinking)
            chatHistory.messages.add(UiMessage("error", "AI error: ${e.message}"))
            refresh()
        }
    }

    /** Runs one command on the Flipper as a command bubble and returns its output. */
    private suspend fun runCommand(command: String): String {
        val bubble = UiMessage("flipper", command, isCommand = true, commandStatus = CommandStatus.EXECUTING)
        chatHistory.messages.add(bubble)
        refresh()
        val ble = service?.flipperBle
        // Without a connected link, the command fails without reaching the Flipper; the returned
        // text still goes back to the AI as the command output.
        if (ble == null || ble.state.value != FlipperBle.ConnectionState.CONNECTED) {
            val output = "Error: no Flipper connected"
            replace(bubble, bubble.copy(commandStatus = CommandStatus.FAILED, terminalOutput = output))
            return output
        }
        // The countdown goes from SCAN_DURATION_MS / 1000 down to 1, once per second; for example,
        // 20 000 ms shows 20, 19, …, 1. It is cancelled as soon as the command returns.
        val countdown = if (FlipperBle.isLongRunning(command)) scope.launch {
            for (seconds in (FlipperBle.SCAN_DURATION_MS / 1000).toInt() downTo 1) {
                chatHistory.countdownSeconds = seconds
                refresh()
                delay(1000)
            }
        } else null
        val output = try {
            withContext(Dispatchers.IO) { ble.sendCommand(command) }
        } finally {
            countdown?.cancel()
            chatHistory.countdownSeconds = -1
        }
        // Only these output prefixes mark a failure; any other output counts as complete.
        val failed = output.startsWith("Error:") || output.startsWith("(RPC ") || output.startsWith("(command timed out")
        val status = if (failed) CommandStatus.FAILED else CommandStatus.COMPLETE
        replace(bubble, bubble.copy(commandStatus = status, terminalOutput = output))
        return output
    }

    private fun replace(old: UiMessage, new: UiMessage) {
        // Swaps the bubble in place so it keeps its position in the list.
        chatHistory.messages[chatHistory.messages.indexOf(old)] = new
        refresh()
    }

    private fun refresh() {
        // Each call hands the adapter a newly filtered list of the non-hidden messages, then
        // scrolls to the newest one.
        adapter.submitList(chatHistory.visible)
        if (adapter.itemCount > 0) messageList.scrollToPosition(adapter.itemCount - 1)
    }

    /** The catalog's commands for the firmware that the Flipper's banner names. */
    private suspend fun buildSystemPrompt(): String {
        val catalog = FlipperCatalog.load(this)
        val firmware = FlipperCatalog.detectFirmware(banner)
        return buildString {
            appendLine("You are FlipperBridge, an assistant that controls the user's Flipper Zero ($firmware firmware) over Bluetooth.")
            appendLine("To run a command on the Flipper, write it on its own line as: $CMD_PREFIX <command>")
            appendLine("The output of each command comes back to you in the next message; then answer the user.")
            appendLine("Available commands:")
            // Only the catalog commands that FlipperCatalog.filtered keeps for the detected
            // firmware are offered to the AI.
            for (cmd in FlipperCatalog.filtered(catalog, firmware)) appendLine("- ${cmd.syntax}: ${cmd.description}")
        }
    }

    companion object {
        /**
         * Matched at the start of a trimmed answer line, so leading spaces before it are allowed.
         */
        private const val CMD_PREFIX = "[CMD]"
        private val PERMISSIONS = listOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,
        )
    }
}
