/*
 * Bridges a CLI-style command interface to Flipper protobuf RPC carried over a raw BLE byte
 * stream. A caller sends the bytes from buildSessionStartBytes and then waits in
 * awaitSessionStart, while onDataReceived watches incoming chunks for the session echo and, once
 * it is seen, feeds them into a buffer. processBuffer cuts that buffer into
 * varint-length-delimited frames, and handleResponse routes each frame by command id to the
 * deferred that prepareRequest registered, gathering has_next parts into one list. mapCommand
 * turns typed text into a request through the build methods, and formatResponse renders the
 * collected frames as text. reset clears every piece of shared state and restarts command ids at
 * 1.
 */
package com.dordevo.flipperbridge.ble

import com.dordevo.flipperbridge.data.DebugLog
import com.alsarix.protobuf.Flipper
import com.alsarix.protobuf.app.Application
import com.alsarix.protobuf.property.Property
import com.alsarix.protobuf.storage.Storage
import com.alsarix.protobuf.system.System as SystemProto
import com.google.protobuf.ByteString
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout

/**
 * Flipper Zero protobuf-RPC bridge.
 *
 * Protocol flow:
 * 1. Send "start_rpc_session\r"
 * 2. Flipper echoes "start_rpc_session\r\n" then sends raw protobuf
 * 3. All subsequent communication is varint-length-delimited protobuf
 */
class FlipperRpc {

    @Volatile var isSessionStarted = false
        private set

    /**
     * Created by buildSessionStartBytes and completed with true when the echo arrives. While it is
     * null, awaitSessionStart returns false at once, so buildSessionStartBytes has to run before
     * awaiting.
     */
    @Volatile private var sessionInitDeferred: CompletableDeferred<Boolean>? = null
    /**
     * Starts at 1 and is read with getAndIncrement, so the first request gets id 1, the next gets
     * 2, and so on until reset sets it back to 1.
     */
    private val commandIdCounter = AtomicInteger(1)
    /**
     * Maps each command id to the deferred its caller awaits. The entry stays until the frame with
     * has_next false arrives for that id.
     */
    private val pendingRequests = ConcurrentHashMap<Int, CompletableDeferred<List<Flipper.Main>>>()
    /**
     * Holds bytes that do not yet make a complete frame between chunks. onDataReceived writes to
     * it and drains it only while holding bufferMutex.
     */
    private val receiveBuffer = ByteArrayOutputStream()
    private val bufferMutex = Mutex()
    /**
     * Collects the has_next frames of each multi-part response, in arrival order, until the final
     * frame completes the request.
     */
    private val accumulatedParts = ConcurrentHashMap<Int, MutableList<Flipper.Main>>()

    // ── Session Management ─────────────────────────────────────────────

    /** Build the start_rpc_session command as raw bytes to send via BLE */
    fun buildSessionStartBytes(): ByteArray {
        DebugLog.i("[RPC] Building start_rpc_session command")
        // Each start attempt gets a fresh deferred. awaitSessionStart picks up whichever deferred
        // is current at the moment it is called.
        sessionInitDeferred = CompletableDeferred()
        // Only a carriage return is sent. The device echoes the command back followed by \r\n,
        // which onDataReceived uses to find where protobuf data begins.
        return "start_rpc_session\r".toByteArray(Charsets.UTF_8)
    }

    /** Called when new data arrives from BLE */
    suspend fun onDataReceived(data: ByteArray) {
        if (!isSessionStarted) {
            // Scan for the "start_rpc_session" echo in the incoming bytes.
            // Flipper echoes it and then sends the first protobuf frame back-to-back.
            val str = String(data, Charsets.UTF_8)
            DebugLog.d("[RPC] Pre-session data (${data.size}b): ${str.trim()}")

            val echo = "start_rpc_session"
            // Detection looks only at the current chunk. Chunks that arrive before the session and
            // do not contain the echo are logged and then dropped.
            if (str.contains(echo)) {
                DebugLog.i("[RPC] Session start acknowledged (echo received)")
                isSessionStarted = true
                // Completing the deferred wakes awaitSessionStart. If no deferred exists, because
                // buildSessionStartBytes was not called, the flag is still set but nobody is
                // signalled.
                sessionInitDeferred?.complete(true)

                // The Flipper may have sent protobuf bytes right after the echo
                // in the same chunk. Strip the echo and keep the rest.
                // The indices come from a one-char-per-byte decoding, so they are byte offsets
                // even when multi-byte or invalid UTF-8 precedes the echo.
                val bytesStr = String(data, Charsets.ISO_8859_1)
                val echoIdx = bytesStr.indexOf(echo)
                // The search for \r\n starts at the echo, so line endings that come before it are
                // ignored. Example: the 17-char echo at index 0 puts \r at 17, so eolIdx is 17 and
                // protobuf bytes start at 19; in a 24-byte chunk that leaves 5 bytes.
                val eolIdx = bytesStr.indexOf("\r\n", echoIdx)
                // When the chunk ends exactly at \r\n, eolIdx + 2 equals the size and there is
                // nothing to buffer. When no \r\n follows the echo, the session still starts but
                // the rest of the chunk is dropped.
                if (eolIdx >= 0 && eolIdx + 2 < data.size) {
                    val remaining = data.copyOfRange(eolIdx + 2, data.size)
                    DebugLog.d("[RPC] Found ${remaining.size} protobuf bytes after echo")
                    // Takes the same lock as the active-session path, so a chunk handled here
                    // cannot interleave with one handled there.
                    bufferMutex.withLock {
                        receiveBuffer.write(remaining)
                        processBuffer()
                    }
                }
            }
            return
        }

        // Session is active — accumulate into protobuf receive buffer
        bufferMutex.withLock {
            receiveBuffer.write(data)
            processBuffer()
        }
    }

    /** Returns true on success, false on timeout/failure — caller must fall back to raw CLI */
    suspend fun awaitSessionStart(timeoutMs: Long = 5000): Boolean =
        sessionInitDeferred?.let {
            try {
                withTimeout(timeoutMs) { it.await() }
            } catch (e: TimeoutCancellationException) {
                DebugLog.w("[RPC] No session echo after ${timeoutMs}ms - RPC session NOT started, using raw CLI")
                isSessionStarted = false
                false
            }
        } ?: false

    // ── Message Processing ──────────────────────────────────────────────

    private fun processBuffer() {
        // Runs with bufferMutex held. It works on a snapshot of the whole buffer. Example: bytes
        // [03 a b c 05 x] parse one 3-byte frame, then stop at a 5-byte frame that has only 1 byte
        // so far, and keep [05 x] for the next chunk.
        val allBytes = receiveBuffer.toByteArray()
        var offset = 0

        while (offset < allBytes.size) {
            // Try to decode varint length prefix
            val (length, varintLen) = tryDecodeVarint(allBytes, offset) ?: break

            val msgStart = offset + varintLen
            val msgEnd = msgStart + length
            // A negative length, or one that runs past Int.MAX_VALUE, only comes from a corrupt or
            // out-of-step stream. The buffered bytes are dropped, and parsing starts again with the
            // next chunk.
            if (msgEnd < msgStart) {
                offset = allBytes.size
                break
            }

            // The frame's body has not fully arrived. offset still points at its length prefix, so
            // the prefix and the partial body are both kept.
            if (msgEnd > allBytes.size) break  // Incomplete message

            // A frame that fails to parse is logged and skipped. offset still advances past it, so
            // the frames after it stay aligned.
            try {
                val msgBytes = allBytes.copyOfRange(msgStart, msgEnd)
                val mainMsg = Flipper.Main.parseFrom(msgBytes)
                handleResponse(mainMsg)
            } catch (e: Exception) {
                DebugLog.e("[RPC] Failed to parse protobuf message: ${e.message}")
            }

            offset = msgEnd
        }

        // The buffer is cleared and then refilled with only the unconsumed tail, so each parsed
        // frame is removed exactly once.
        receiveBuffer.reset()
        // Keep any unprocessed bytes
        if (offset < allBytes.size) {
            receiveBuffer.write(allBytes, offset, allBytes.size - offset)
        }
    }

    /**
     * Frames whose command id has no pending request are logged and dropped. This covers ids that
     * were never registered and frames that arrive after reset.
     */
    private fun handleResponse(msg: Flipper.Main) {
        val cmdId = msg.commandId
        val status = msg.commandStatus
        val hasNext = msg.hasNext

        DebugLog.d("[RPC] Response cmd_id=$cmdId status=$status has_next=$hasNext content=${msg.contentCase}")

        val pending = pendingRequests[cmdId]
        if (pending == null) {
            DebugLog.w("[RPC] No pending request for command_id=$cmdId")
            return
        }

        // Example: three frames for id 7 with has_next true, true, false. The first two are stored
        // in accumulatedParts, and the third completes the deferred with all three frames in
        // arrival order.
        if (!hasNext) {
            // Final message for this command
            pendingRequests.remove(cmdId)
            // A response that fits in one frame has no stored parts, so an empty list is started
            // and receives just that frame.
            val parts = accumulatedParts.remove(cmdId) ?: mutableListOf()
            parts.add(msg)
            pending.complete(parts)
        } else {
            // Accumulate multi-part responses
            val list = accumulatedParts.getOrPut(cmdId) { mutableListOf() }
            list.add(msg)
        }
    }

    // ── Message Encoding ────────────────────────────────────────────────

    fun encodeMessage(msg: Flipper.Main): ByteArray {
        // The body is prefixed with its length as a varint. Example: a 300-byte message gets the
        // prefix AC 02, giving 302 bytes to send.
        val msgBytes = msg.toByteArray()
        val lengthBytes = encodeVarint(msgBytes.size)
        return lengthBytes + msgBytes
    }

    /** Register a pending request and return the encoded message */
    fun prepareRequest(msg: Flipper.Main): Pair<ByteArray, CompletableDeferred<List<Flipper.Main>>> {
        val deferred = CompletableDeferred<List<Flipper.Main>>()
        // The deferred is registered before the bytes are returned, so the caller must send them
        // only afterwards; a reply that arrives quickly then finds its entry. Registering the same
        // id again replaces the earlier deferred.
        pendingRequests[msg.commandId] = deferred
        return encodeMessage(msg) to deferred
    }

    // ── Typed Convenience Methods ───────────────────────────────────────

    private fun nextCommandId(): Int = commandIdCounter.getAndIncrement()

    /**
     * Each build method takes a new id from the counter. Building a request that is never sent
     * still advances the counter.
     */
    fun buildPingRequest(): Flipper.Main =
        Flipper.Main.newBuilder()
            .setCommandId(nextCommandId())
            .setSystemPingRequest(
                SystemProto.PingRequest.newBuilder()
                    .setData(ByteString.copyFromUtf8("ping"))
            )
            .build()

    fun buildDeviceInfoRequest(): Flipper.Main =
        Flipper.Main.newBuilder()
            .setCommandId(nextCommandId())
            .setSystemDeviceInfoRequest(SystemProto.DeviceInfoRequest.getDefaultInstance())
            .build()

    fun buildPowerInfoRequest(): Flipper.Main =
        Flipper.Main.newBuilder()
            .setCommandId(nextCommandId())
            .setSystemPowerInfoRequest(SystemProto.PowerInfoRequest.getDefaultInstance())
            .build()

    fun buildStorageInfoRequest(path: String): Flipper.Main =
        Flipper.Main.newBuilder()
            .setCommandId(nextCommandId())
            .setStorageInfoRequest(
                Storage.InfoRequest.newBuilder().setPath(path)
            )
            .build()

    fun buildStorageListRequest(path: String): Flipper.Main =
        Flipper.Main.newBuilder()
            .setCommandId(nextCommandId())
            .setStorageListRequest(
                Storage.ListRequest.newBuilder().setPath(path)
            )
            .build()

    fun buildStorageStatRequest(path: String): Flipper.Main =
        Flipper.Main.newBuilder()
            .setCommandId(nextCommandId())
            .setStorageStatRequest(
                Storage.StatRequest.newBuilder().setPath(path)
            )
            .build()

    fun buildStorageReadRequest(path: String): Flipper.Main =
        Flipper.Main.newBuilder()
            .setCommandId(nextCommandId())
            .setStorageReadRequest(
                Storage.ReadRequest.newBuilder().setPath(path)
            )
            .build()

    fun buildStorageMkdirRequest(path: String): Flipper.Main =
        Flipper.Main.newBuilder()
            .setCommandId(nextCommandId())
            .setStorageMkdirRequest(
                Storage.MkdirRequest.newBuilder().setPath(path)
            )
            .build()

    /**
     * Recursive defaults to false here, but the storage delete command in mapCommand passes true.
     */
    fun buildStorageDeleteRequest(path: String, recursive: Boolean = false): Flipper.Main =
        Flipper.Main.newBuilder()
            .setCommandId(nextCommandId())
            .setStorageDeleteRequest(
                Storage.DeleteRequest.newBuilder()
                    .setPath(path)
                    .setRecursive(recursive)
            )
            .build()

    fun buildAppStartRequest(name: String, args: String = ""): Flipper.Main =
        Flipper.Main.newBuilder()
            .setCommandId(nextCommandId())
            .setAppStartRequest(
                Application.StartRequest.newBuilder()
                    .setName(name)
                    .setArgs(args)
            )
            .build()

    fun buildAppExitRequest(): Flipper.Main =
        Flipper.Main.newBuilder()
            .setCommandId(nextCommandId())
            .setAppExitRequest(Application.AppExitRequest.getDefaultInstance())
            .build()

    fun buildAppLockStatusRequest(): Flipper.Main =
        Flipper.Main.newBuilder()
            .setCommandId(nextCommandId())
            .setAppLockStatusRequest(Application.LockStatusRequest.getDefaultInstance())
            .build()

    /**
     * Defaults to the OS reboot mode. mapCommand passes DFU explicitly for its dfu aliases.
     */
    fun buildRebootRequest(mode: SystemProto.RebootRequest.RebootMode = SystemProto.RebootRequest.RebootMode.OS): Flipper.Main =
        Flipper.Main.newBuilder()
            .setCommandId(nextCommandId())
            .setSystemRebootRequest(
                SystemProto.RebootRequest.newBuilder().setMode(mode)
            )
            .build()

    fun buildAlertRequest(): Flipper.Main =
        Flipper.Main.newBuilder()
            .setCommandId(nextCommandId())
            .setSystemPlayAudiovisualAlertRequest(SystemProto.PlayAudiovisualAlertRequest.getDefaultInstance())
            .build()

    fun buildPropertyGetRequest(key: String): Flipper.Main =
        Flipper.Main.newBuilder()
            .setCommandId(nextCommandId())
            .setPropertyGetRequest(
                Property.GetRequest.newBuilder().setKey(key)
            )
            .build()

    fun buildGetDateTimeRequest(): Flipper.Main =
        Flipper.Main.newBuilder()
            .setCommandId(nextCommandId())
            .setSystemGetDatetimeRequest(SystemProto.GetDateTimeRequest.getDefaultInstance())
            .build()

    /**
     * The stop message takes an id like any other request, so it can also be registered through
     * prepareRequest.
     */
    fun buildStopSessionMessage(): Flipper.Main =
        Flipper.Main.newBuilder()
            .setCommandId(nextCommandId())
            .setStopSession(Flipper.StopSession.getDefaultInstance())
            .build()

    // ── Response Formatting ─────────────────────────────────────────────

    fun formatResponse(responses: List<Flipper.Main>): String {
        // Only the first frame's status is checked. A non-OK status returns "Error: " followed by
        // the enum name, and the statuses of later frames are not examined.
        if (responses.isEmpty()) return "(no response)"

        val first = responses.first()
        if (first.commandStatus != Flipper.CommandStatus.OK) {
            return "Error: ${first.commandStatus.name}"
        }

        return buildString {
            for (resp in responses) {
                when (resp.contentCase) {
                    Flipper.Main.ContentCase.SYSTEM_PING_RESPONSE -> {
                        appendLine("Pong!")
                    }
                    Flipper.Main.ContentCase.SYSTEM_DEVICE_INFO_RESPONSE -> {
                        val info = resp.systemDeviceInfoResponse
                        appendLine("${info.key}: ${info.value}")
                    }
                    Flipper.Main.ContentCase.SYSTEM_POWER_INFO_RESPONSE -> {
                        val info = resp.systemPowerInfoResponse
                        appendLine("${info.key}: ${info.value}")
                    }
                    Flipper.Main.ContentCase.STORAGE_INFO_RESPONSE -> {
                        val info = resp.storageInfoResponse
                        appendLine("Total: ${formatBytes(info.totalSpace)}")
                        appendLine("Free: ${formatBytes(info.freeSpace)}")
                        // coerceAtLeast(0) keeps the Used figure from going negative if the
                        // reported free space is larger than the total.
                        appendLine("Used: ${formatBytes((info.totalSpace - info.freeSpace).coerceAtLeast(0))}")
                    }
                    Flipper.Main.ContentCase.STORAGE_LIST_RESPONSE -> {
                        val listing = resp.storageListResponse
                        // Every frame of a multi-part listing adds its own entries, so the output
                        // is the concatenation of all parts.
                        for (file in listing.fileList) {
                            val type = if (file.type == Storage.File.FileType.DIR) "[D]" else "[F]"
                            // Only FILE entries show a size; directories show just their name.
                            val size = if (file.type == Storage.File.FileType.FILE) " ${formatBytes(file.size)}" else ""
                            appendLine("$type ${file.name}$size")
                        }
                    }
                    Flipper.Main.ContentCase.STORAGE_STAT_RESPONSE -> {
                        val file = resp.storageStatResponse.file
                        val type = if (file.type == Storage.File.FileType.DIR) "Directory" else "File"
                        appendLine("$type: ${file.name}, Size: ${formatBytes(file.size)}")
                    }
                    Flipper.Main.ContentCase.STORAGE_READ_RESPONSE -> {
                        val read = resp.storageReadResponse
                        // Each read frame is decoded as UTF-8 by itself, and appendLine adds a
                        // newline after every chunk of a multi-part read.
                        if (read.file.data != null && !read.file.data.isEmpty) {
                            appendLine(read.file.data.toStringUtf8())
                        }
                    }
                    Flipper.Main.ContentCase.APP_LOCK_STATUS_RESPONSE -> {
                        val locked = resp.appLockStatusResponse.locked
                        appendLine(if (locked) "App is locked (another app is running)" else "App is free (no app running)")
                    }
                    Flipper.Main.ContentCase.SYSTEM_GET_DATETIME_RESPONSE -> {
                        val dt = resp.systemGetDatetimeResponse.datetime
                        // padStart gives fixed-width fields; for example, month 3 and day 9 print
                        // as 03 and 09.
                        appendLine("Date: ${dt.year}-${dt.month.toString().padStart(2, '0')}-${dt.day.toString().padStart(2, '0')}")
                        appendLine("Time: ${dt.hour.toString().padStart(2, '0')}:${dt.minute.toString().padStart(2, '0')}:${dt.second.toString().padStart(2, '0')}")
                    }
                    Flipper.Main.ContentCase.PROPERTY_GET_RESPONSE -> {
                        val prop = resp.propertyGetResponse
                        appendLine("${prop.key}: ${prop.value}")
                    }
                    Flipper.Main.ContentCase.EMPTY -> {
                        // Success with no content — just show "OK"
                        if (this.isEmpty()) appendLine("OK")
                    }
                    Flipper.Main.ContentCase.APP_STATE_RESPONSE -> {
                        val state = resp.appStateResponse.state
                        appendLine("App state: ${state.name}")
                    }
                    else -> {
                        // For unknown responses, just note the content type
                        appendLine("(response type: ${resp.contentCase})")
                    }
                }
            }
        }.trimEnd()
    }

    // ── Command Mapping ─────────────────────────────────────────────────

    /**
     * Map CLI-style user commands to protobuf requests.
     * Returns a pair of (request, displayName) or null if unmapped.
     */
    fun mapCommand(command: String): Pair<Flipper.Main, String>? {
        // Example: "storage ls /ext/my dir" splits into three parts with arg2 "/ext/my dir",
        // because limit 3 keeps the rest of the line together. Blank input gives cmd "", which
        // matches no branch and returns null.
        val trimmed = command.trim()
        val parts = trimmed.split(Regex("\\s+"), limit = 3)
        val cmd = parts[0].lowercase()
        val arg1 = parts.getOrElse(1) { "" }
        val arg2 = parts.getOrElse(2) { "" }

        return when (cmd) {
            // System commands
            "ping" -> buildPingRequest() to "Ping Flipper"
            "device_info", "devinfo" -> buildDeviceInfoRequest() to "Get device info"
            "power" -> when (arg1.lowercase()) {
                "info" -> buildPowerInfoRequest() to "Get power info"
                "reboot", "restart" -> buildRebootRequest(SystemProto.RebootRequest.RebootMode.OS) to "Reboot to OS"
                "reboot2dfu", "dfu" -> buildRebootRequest(SystemProto.RebootRequest.RebootMode.DFU) to "Reboot to DFU"
                "shutdown", "off" -> null
                else -> buildPowerInfoRequest() to "Get power info"
            }
            "reboot" -> buildRebootRequest(SystemProto.RebootRequest.RebootMode.OS) to "Reboot"
            "date", "time", "datetime" -> buildGetDateTimeRequest() to "Get date/time"
            "led", "beep", "alert" -> buildAlertRequest() to "Play alert"
            "property" -> when {
                // The key keeps the case the user typed; only the command word and the subcommand
                // are lowercased.
                arg1.isNotEmpty() -> buildPropertyGetRequest(arg1) to "Get property: $arg1"
                else -> null
            }

            // Storage commands
            "storage" -> when (arg1.lowercase()) {
                "info" -> {
                    // When no path is given, info and listing default to /ext.
                    val path = if (arg2.isNotEmpty()) arg2 else "/ext"
                    buildStorageInfoRequest(path) to "Storage info for $path"
                }
                "ls", "list" -> {
                    val path = if (arg2.isNotEmpty()) arg2 else "/ext"
                    buildStorageListRequest(path) to "List $path"
                }
                "stat" -> if (arg2.isNotEmpty()) buildStorageStatRequest(arg2) to "Stat $arg2" else null
                "cat", "read" -> if (arg2.isNotEmpty()) buildStorageReadRequest(arg2) to "Read $arg2" else null
                "mkdir" -> if (arg2.isNotEmpty()) buildStorageMkdirRequest(arg2) to "Create directory $arg2" else null
                "delete", "rm", "remove" -> if (arg2.isNotEmpty()) buildStorageDeleteRequest(arg2, recursive = true) to "Delete $arg2" else null
                else -> null
            }
            "free" -> buildStorageInfoRequest("/ext") to "Storage info for /ext"

            // App / Loader commands
            "loader" -> when (arg1.lowercase()) {
                "status", "info" -> buildAppLockStatusRequest() to "Check app status"
                "open", "start", "run" -> if (arg2.isNotEmpty()) {
                    // arg2 holds everything after the subcommand. Example: "loader open Foo bar
                    // baz" gives app name "Foo" and args "bar baz".
                    val appParts = arg2.split(Regex("\\s+"), limit = 2)
                    val appName = appParts[0]
                    val appArgs = appParts.getOrElse(1) { "" }
                    buildAppStartRequest(appName, appArgs) to "Start app: $appName"
                } else null
                "close", "exit" -> buildAppExitRequest() to "Close running app"
                else -> null
            }

            else -> null
        }
    }

    // ── Helpers ─────────────────────────────────────────────────────────

    fun reset() {
        // After reset, awaitSessionStart returns false until buildSessionStartBytes runs again.
        // Deferreds already handed out are removed from the map without being completed.
        isSessionStarted = false
        sessionInitDeferred = null
        pendingRequests.clear()
        accumulatedParts.clear()
        receiveBuffer.reset()
        commandIdCounter.set(1)
        DebugLog.d("[RPC] State reset")
    }

    companion object {
        /**
         * Writes 7 bits per byte, low group first, and sets the high bit on every byte except the
         * last. Example: 300 gives 0xAC then 0x02. ushr shifts in zeros from the left.
         */
        fun encodeVarint(value: Int): ByteArray {
            val result = mutableListOf<Byte>()
            var v = value
            while (v > 0x7F) {
                result.add(((v and 0x7F) or 0x80).toByte())
                v = v ushr 7
            }
            result.add((v and 0x7F).toByte())
            return result.toByteArray()
        }

        /**
         * Try to decode a varint at the given offset.
         * Returns (value, bytesConsumed) or null if incomplete.
         */
        fun tryDecodeVarint(data: ByteArray, offset: Int): Pair<Int, Int>? {
            // Decodes the inverse of encodeVarint. Example: bytes AC 02 give 0x2C | (2 shl 7) =
            // 300, with 2 bytes consumed.
            var result = 0
            var shift = 0
            var pos = offset
            while (pos < data.size) {
                val b = data[pos].toInt() and 0xFF
                result = result or ((b and 0x7F) shl shift)
                pos++
                if (b and 0x80 == 0) return result to (pos - offset)
                shift += 7
                // Decoding stops after five bytes even if the continuation bit is still set. The
                // fifth group is shifted by 28, so bit 31 can end up set and the value can be
                // negative; processBuffer catches this with its msgEnd < msgStart check.
                if (shift >= 35) return result to (pos - offset) // Overflow protection
            }
            return null // Incomplete varint
        }

        /**
         * Uses binary units: 1536 gives "1.5 KB" and 1023 gives "1023 B". String.format follows
         * the default locale, so the decimal separator can differ from a dot.
         */
        fun formatBytes(bytes: Long): String = when {
            bytes >= 1_073_741_824 -> "%.1f GB".format(bytes / 1_073_741_824.0)
            bytes >= 1_048_576 -> "%.1f MB".format(bytes / 1_048_576.0)
            bytes >= 1024 -> "%.1f KB".format(bytes / 1024.0)
            else -> "$bytes B"
        }
    }
}
