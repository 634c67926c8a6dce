/*
 * Stand-in for a Flipper Zero (a device): a BLE peripheral under Robolectric's Bluetooth shadows.
 * A scan finds it by name; connectGatt with its address reaches it. It offers the serial service
 * (TX, RX, FLOW, RPC_STATUS) and the battery service, and answers what the app writes to RX: a CLI
 * banner first, CLI lines up to the ">: " prompt, long-running commands streaming until Ctrl+C and
 * its prompt, then after start_rpc_session varint-framed Flipper.Main requests over a small in-memory file
 * tree. It can ignore start_rpc_session, take a while to connect, drop the link (also with GATT
 * status 133), go out of range and fail a connect with GATT status 133. A change of its battery level is notified once the app has subscribed to it.
 */
package com.dordevo.flipperbridge.stubs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import com.alsarix.protobuf.Flipper
import com.alsarix.protobuf.app.Application
import com.alsarix.protobuf.property.Property
import com.alsarix.protobuf.storage.Storage
import com.alsarix.protobuf.system.System as SystemProto
import com.dordevo.flipperbridge.ble.FlipperBle
import com.dordevo.flipperbridge.ble.FlipperRpc
import com.google.protobuf.ByteString
import java.io.ByteArrayOutputStream
import java.time.LocalDateTime
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

class FlipperZeroStub(
    val name: String = "Flipper Xyz",
    val address: String = "80:E1:26:00:00:01",
) : ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    /** When set, start_rpc_session gets no answer, so the app stays on the raw CLI. */
    @Volatile var ignoreRpcSession = false
    /** When cleared, connects fail as they do with a Flipper out of range. */
    @Volatile var inRange = true
    /** When set, the next connect fails with GATT status 133. */
    @Volatile var failNextConnectWith133 = false
    /** How long a connect takes; a client that the app has closed by then is not connected. */
    @Volatile var connectDelayMs = 0L
    @Volatile var batteryLevel = 87
        set(value) {
            field = value
            executor.execute { notifyBattery() }
        }
    @Volatile var banner = "\r\nWelcome to Flipper Zero CLI\r\nRun `help` or `?` to list available commands\r\n\r\n>: "

    /** What it received: CLI lines, RPC requests, Ctrl+C presses; and how often it was connected. */
    val cliLines = CopyOnWriteArrayList<String>()
    val rpcRequests = CopyOnWriteArrayList<Flipper.Main>()
    @Volatile var ctrlCCount = 0
    @Volatile var connectCount = 0

    /** The file tree: a path maps to a file's bytes, or to null for a directory. */
    val files = TreeMap<String, ByteArray?>().apply {
        put("/ext", null)
        put("/ext/subghz", null)
        put("/ext/subghz/garage.sub", "Filetype: Flipper SubGhz Key File\nFrequency: 433920000\n".toByteArray())
        put("/ext/infrared", null)
        put("/ext/notes.txt", "Hello from the Flipper\n".toByteArray())
        put("/int", null)
    }

    val device: BluetoothDevice
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val executor = Executors.newSingleThreadScheduledExecutor()
    @Volatile private var gatt: BluetoothGatt? = null
    @Volatile private var app: BluetoothGattCallback? = null
    private var tx: BluetoothGattCharacteristic? = null
    private var level: BluetoothGattCharacteristic? = null
    /** Whether the app has subscribed to battery notifications. */
    @Volatile var batterySubscribed = false
        private set
    private var session = false
    private val line = StringBuilder()
    private val rpcBuffer = ByteArrayOutputStream()
    private var streaming: ScheduledFuture<*>? = null
    private var runningApp: String? = null

    init {
        shadowOf(adapter).setEnabled(true)
        device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor(this)
    }

    /** Advertises: every later LE scan reports it. */
    fun advertise() {
        @Suppress("DEPRECATION")
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, null, -52, 0L))
    }

    /** The link drops with [status], 8 as when the Flipper goes out of range. */
    fun dropLink(status: Int = 8) = executor.execute { dropNow(status) }

    override fun onNewGattConnection(gatt: BluetoothGatt) {
        val shadow = shadowOf(gatt)
        val appCallback = shadow.gattCallback
        connectCount++
        val serial = BluetoothGattService(FlipperBle.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val txChar = characteristic(FlipperBle.TX_CHAR_UUID, PROPERTY_READ or PROPERTY_INDICATE)
        val flow = characteristic(FlipperBle.FLOW_CHAR_UUID, PROPERTY_READ or PROPERTY_NOTIFY)
        flow.value = byteArrayOf(0, 4, 0, 0)
        for (c in listOf(txChar, characteristic(FlipperBle.RX_CHAR_UUID, PROPERTY_WRITE), flow,
            characteristic(FlipperBle.RPC_STATUS_UUID, PROPERTY_READ or PROPERTY_WRITE or PROPERTY_NOTIFY))) {
            serial.addCharacteristic(c)
        }
        val battery = BluetoothGattService(FlipperBle.BATTERY_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val level = characteristic(FlipperBle.BATTERY_LEVEL_UUID, PROPERTY_READ or PROPERTY_NOTIFY)
        level.value = byteArrayOf(batteryLevel.toByte())
        battery.addCharacteristic(level)
        for (service in listOf(serial, battery)) {
            shadow.addDiscoverableService(service)
            service.characteristics.forEach { shadow.allowCharacteristicNotification(it) }
        }
        shadow.setGattCallback(Link(appCallback))
        executor.schedule({
            streaming?.cancel(false)
            session = false
            line.clear()
            rpcBuffer.reset()
            this.gatt = gatt
            app = appCallback
            tx = txChar
            this.level = level
            batterySubscribed = false
            if (failNextConnectWith133) {
                failNextConnectWith133 = false
                appCallback.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED)
            } else if (!inRange) {
                appCallback.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED)
            } else if (!shadow.isClosed) {
                gatt.connect()
            }
        }, connectDelayMs, TimeUnit.MILLISECONDS)
    }

    private fun characteristic(uuid: UUID, properties: Int) =
        BluetoothGattCharacteristic(uuid, properties, PERMISSION_READ or PERMISSION_WRITE).apply {
            addDescriptor(BluetoothGattDescriptor(FlipperBle.CCCD_UUID, PERMISSION_READ or PERMISSION_WRITE))
        }

    /** Sits between the shadow and the app's callback to see what the app does on the link. */
    private inner class Link(private val target: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The app's own disconnect: the link goes down a moment later, as on a radio.
                executor.schedule({ linkDown(); target.onConnectionStateChange(gatt, status, newState) }, 100, TimeUnit.MILLISECONDS)
            } else {
                target.onConnectionStateChange(gatt, status, newState)
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = target.onMtuChanged(gatt, mtu, status)
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = target.onServicesDiscovered(gatt, status)

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val bytes = characteristic.value?.copyOf()
            target.onCharacteristicWrite(gatt, characteristic, status)
            if (characteristic.uuid == FlipperBle.RX_CHAR_UUID && bytes != null) executor.execute { receive(bytes) }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            target.onDescriptorWrite(gatt, descriptor, status)
            if (descriptor.characteristic.uuid == FlipperBle.TX_CHAR_UUID) executor.execute { send(banner.toByteArray()) }
            if (descriptor.characteristic.uuid == FlipperBle.BATTERY_LEVEL_UUID) executor.execute { batterySubscribed = true }
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
            target.onCharacteristicRead(gatt, characteristic, value, status)
    }

    private fun linkDown() {
        streaming?.cancel(false)
        session = false
    }

    private fun dropNow(status: Int = 8) {
        val g = gatt ?: return
        linkDown()
        app?.onConnectionStateChange(g, status, BluetoothProfile.STATE_DISCONNECTED)
    }

    private fun notifyBattery() {
        val g = gatt ?: return
        val char = level ?: return
        char.value = byteArrayOf(batteryLevel.toByte())
        if (batterySubscribed) app?.onCharacteristicChanged(g, char, char.value)
    }

    /** Notifies TX in chunks of at most 240 bytes, a few milliseconds apart, as a BLE link does. */
    private fun send(bytes: ByteArray) {
        val g = gatt ?: return
        val char = tx ?: return
        var offset = 0
        while (offset < bytes.size) {
            val end = minOf(offset + 240, bytes.size)
            app?.onCharacteristicChanged(g, char, bytes.copyOfRange(offset, end))
            offset = end
            Thread.sleep(10)
        }
    }

    private fun receive(bytes: ByteArray) {
        var i = 0
        while (i < bytes.size && !session) {
            when (val b = bytes[i++].toInt()) {
                0x03 -> {
                    ctrlCCount++
                    if (streaming?.cancel(false) == true) send("\r\n>: ".toByteArray())
                    streaming = null
                }
                '\r'.code, '\n'.code -> {
                    val text = line.toString().trim()
                    line.clear()
                    if (text.isNotEmpty()) cliLine(text)
                }
                else -> line.append(b.toChar())
            }
        }
        if (session && i < bytes.size) {
            rpcBuffer.write(bytes, i, bytes.size - i)
            readFrames()
        }
    }

    // ── CLI ─────────────────────────────────────────────────────────

    private fun cliLine(text: String) {
        cliLines.add(text)
        if (text == "start_rpc_session") {
            if (ignoreRpcSession) return
            session = true
            send("start_rpc_session\r\n".toByteArray())
            return
        }
        if (FlipperBle.isLongRunning(text)) {
            var count = 0
            streaming = executor.scheduleAtFixedRate({
                count++
                send("$text: signal $count at -${60 + count} dBm\r\n".toByteArray())
            }, 300, 1000, TimeUnit.MILLISECONDS)
            return
        }
        val words = text.split(Regex("\\s+"))
        // The CLI here knows only help, device_info, power info, date and storage list/read, and
        // answers every other word with "could not find command"; a real Flipper CLI has many more
        // commands. The subghz, ir and log names that help prints also get that answer.
        val output = when (words[0]) {
            "help", "?" -> "Commands we have:\r\n" +
                listOf("help", "device_info", "power", "storage", "date", "subghz", "ir", "log").joinToString("\r\n")
            "device_info" -> deviceInfo().joinToString("\r\n") { "${it.first} : ${it.second}" }
            "power" -> if (words.getOrNull(1) == "info") powerInfo().joinToString("\r\n") { "${it.first} : ${it.second}" }
                else "Usage: power <info>"
            "date" -> LocalDateTime.now().withNano(0).toString().replace('T', ' ')
            "storage" -> cliStorage(words.getOrNull(1), words.getOrNull(2) ?: "/ext")
            else -> "could not find command `${words[0]}`"
        }
        send("$output\r\n\r\n>: ".toByteArray())
    }

    private fun cliStorage(verb: String?, path: String): String = when {
        verb == "list" && files.containsKey(path) && files[path] == null ->
            children(path).joinToString("\r\n") { (p, data) ->
                if (data == null) "\t[D] ${p.substringAfterLast('/')}" else "\t[F] ${p.substringAfterLast('/')} ${data.size}b"
            }.ifEmpty { "\tEmpty" }
        verb == "read" && files[path] != null -> "Size: ${files[path]!!.size}\r\n" + String(files[path]!!)
        verb == "list" || verb == "read" -> "Storage error: file/dir not exist"
        else -> "Usage: storage <list|read> <path>"
    }

    // ── RPC ─────────────────────────────────────────────────────────

    private fun readFrames() {
        val bytes = rpcBuffer.toByteArray()
        var offset = 0
        while (true) {
            val (length, prefix) = FlipperRpc.tryDecodeVarint(bytes, offset) ?: break
            if (offset + prefix + length > bytes.size) break
            val request = Flipper.Main.parseFrom(bytes.copyOfRange(offset + prefix, offset + prefix + length))
            offset += prefix + length
            rpcRequests.add(request)
            val replies = answer(request) ?: continue
            val out = ByteArrayOutputStream()
            replies.forEachIndexed { index, builder ->
                val frame = builder.setCommandId(request.commandId).setHasNext(index < replies.size - 1).build().toByteArray()
                out.write(FlipperRpc.encodeVarint(frame.size))
                out.write(frame)
            }
            send(out.toByteArray())
            if (request.contentCase == Flipper.Main.ContentCase.STOP_SESSION) session = false
        }
        rpcBuffer.reset()
        rpcBuffer.write(bytes, offset, bytes.size - offset)
    }

    /** The reply frames for one request, or null for none (reboot drops the link instead). */
    private fun answer(request: Flipper.Main): List<Flipper.Main.Builder>? {
        val ok = Flipper.Main.newBuilder()
        fun error(status: Flipper.CommandStatus) = listOf(Flipper.Main.newBuilder().setCommandStatus(status))
        // Any request kind not listed below gets ERROR_NOT_IMPLEMENTED in this stub, storage
        // writes and renames among them, which a real Flipper carries out.
        return when (request.contentCase) {
            Flipper.Main.ContentCase.SYSTEM_PING_REQUEST -> listOf(ok.setSystemPingResponse(
                SystemProto.PingResponse.newBuilder().setData(request.systemPingRequest.data)))
            Flipper.Main.ContentCase.SYSTEM_DEVICE_INFO_REQUEST -> deviceInfo().map { (k, v) ->
                Flipper.Main.newBuilder().setSystemDeviceInfoResponse(SystemProto.DeviceInfoResponse.newBuilder().setKey(k).setValue(v))
            }
            Flipper.Main.ContentCase.SYSTEM_POWER_INFO_REQUEST -> powerInfo().map { (k, v) ->
                Flipper.Main.newBuilder().setSystemPowerInfoResponse(SystemProto.PowerInfoResponse.newBuilder().setKey(k).setValue(v))
            }
            // The date comes from the host machine's local clock at the moment of the request, not
            // from a clock of the device's own as on a real Flipper.
            Flipper.Main.ContentCase.SYSTEM_GET_DATETIME_REQUEST -> {
                val now = LocalDateTime.now()
                listOf(ok.setSystemGetDatetimeResponse(SystemProto.GetDateTimeResponse.newBuilder().setDatetime(
                    SystemProto.DateTime.newBuilder().setYear(now.year).setMonth(now.monthValue).setDay(now.dayOfMonth)
                        .setHour(now.hour).setMinute(now.minute).setSecond(now.second).setWeekday(now.dayOfWeek.value))))
            }
            Flipper.Main.ContentCase.SYSTEM_PLAY_AUDIOVISUAL_ALERT_REQUEST -> listOf(ok.setEmpty(Flipper.Empty.getDefaultInstance()))
            // A reboot here only drops the link 50 ms later with status 8. The file tree and any
            // running app survive into the next connect, whereas a real Flipper restarts and ends
            // any app it was running.
            Flipper.Main.ContentCase.SYSTEM_REBOOT_REQUEST -> { executor.schedule({ dropNow() }, 50, TimeUnit.MILLISECONDS); null }
            Flipper.Main.ContentCase.PROPERTY_GET_REQUEST -> {
                val props = (deviceInfo().map { ("devinfo." + it.first) to it.second } +
                    powerInfo().map { ("pwrinfo." + it.first) to it.second })
                    .filter { it.first.startsWith(request.propertyGetRequest.key) }
                if (props.isEmpty()) error(Flipper.CommandStatus.ERROR_INVALID_PARAMETERS)
                else props.map { (k, v) -> Flipper.Main.newBuilder().setPropertyGetResponse(Property.GetResponse.newBuilder().setKey(k).setValue(v)) }
            }
            Flipper.Main.ContentCase.STORAGE_INFO_REQUEST -> {
                val path = request.storageInfoRequest.path
                if (path != "/ext" && path != "/int") return error(Flipper.CommandStatus.ERROR_STORAGE_INVALID_PARAMETER)
                // Capacities are fixed in this stub, 16 GiB for /ext and 1 MiB for /int, unlike a
                // real Flipper, which reports its storage's own figures. Free space is the total
                // less the bytes of the files under the path, with directories counting zero.
                val total = if (path == "/ext") 16L shl 30 else 1L shl 20
                val used = files.filterKeys { it.startsWith("$path/") }.values.sumOf { (it?.size ?: 0).toLong() }
                listOf(ok.setStorageInfoResponse(Storage.InfoResponse.newBuilder().setTotalSpace(total).setFreeSpace(total - used)))
            }
            Flipper.Main.ContentCase.STORAGE_LIST_REQUEST -> {
                val path = request.storageListRequest.path
                if (!files.containsKey(path) || files[path] != null) return error(Flipper.CommandStatus.ERROR_STORAGE_NOT_EXIST)
                listOf(ok.setStorageListResponse(Storage.ListResponse.newBuilder()
                    .addAllFile(children(path).map { (p, data) -> file(p, data, withData = false) })))
            }
            Flipper.Main.ContentCase.STORAGE_STAT_REQUEST -> {
                val path = request.storageStatRequest.path
                if (!files.containsKey(path)) return error(Flipper.CommandStatus.ERROR_STORAGE_NOT_EXIST)
                listOf(ok.setStorageStatResponse(Storage.StatResponse.newBuilder().setFile(file(path, files[path], withData = false))))
            }
            Flipper.Main.ContentCase.STORAGE_READ_REQUEST -> {
                val path = request.storageReadRequest.path
                val data = files[path] ?: return error(Flipper.CommandStatus.ERROR_STORAGE_NOT_EXIST)
                // The whole file goes back in one frame whatever its size, whereas a real Flipper
                // splits the reply to a read of a larger file across several has_next frames.
                listOf(ok.setStorageReadResponse(Storage.ReadResponse.newBuilder().setFile(file(path, data, withData = true))))
            }
            Flipper.Main.ContentCase.STORAGE_MKDIR_REQUEST -> {
                val path = request.storageMkdirRequest.path
                when {
                    files.containsKey(path) -> error(Flipper.CommandStatus.ERROR_STORAGE_EXIST)
                    !files.containsKey(path.substringBeforeLast('/')) -> error(Flipper.CommandStatus.ERROR_STORAGE_NOT_EXIST)
                    else -> { files[path] = null; listOf(ok.setEmpty(Flipper.Empty.getDefaultInstance())) }
                }
            }
            Flipper.Main.ContentCase.STORAGE_DELETE_REQUEST -> {
                val path = request.storageDeleteRequest.path
                when {
                    !files.containsKey(path) -> error(Flipper.CommandStatus.ERROR_STORAGE_NOT_EXIST)
                    children(path).isNotEmpty() && !request.storageDeleteRequest.recursive ->
                        error(Flipper.CommandStatus.ERROR_STORAGE_DIR_NOT_EMPTY)
                    else -> {
                        files.keys.removeIf { it == path || it.startsWith("$path/") }
                        listOf(ok.setEmpty(Flipper.Empty.getDefaultInstance()))
                    }
                }
            }
            Flipper.Main.ContentCase.APP_START_REQUEST -> if (runningApp != null) error(Flipper.CommandStatus.ERROR_APP_SYSTEM_LOCKED) else {
                runningApp = request.appStartRequest.name
                listOf(ok.setEmpty(Flipper.Empty.getDefaultInstance()))
            }
            Flipper.Main.ContentCase.APP_EXIT_REQUEST -> if (runningApp == null) error(Flipper.CommandStatus.ERROR_APP_NOT_RUNNING) else {
                runningApp = null
                listOf(ok.setEmpty(Flipper.Empty.getDefaultInstance()))
            }
            Flipper.Main.ContentCase.APP_LOCK_STATUS_REQUEST -> listOf(ok.setAppLockStatusResponse(
                Application.LockStatusResponse.newBuilder().setLocked(runningApp != null)))
            Flipper.Main.ContentCase.STOP_SESSION -> listOf(ok.setEmpty(Flipper.Empty.getDefaultInstance()))
            else -> error(Flipper.CommandStatus.ERROR_NOT_IMPLEMENTED)
        }
    }

    private fun children(dir: String) = files.subMap("$dir/", "$dir/\uffff").filterKeys { '/' !in it.removePrefix("$dir/") }.toList()

    private fun file(path: String, data: ByteArray?, withData: Boolean) = Storage.File.newBuilder()
        .setName(path.substringAfterLast('/'))
        .setType(if (data == null) Storage.File.FileType.DIR else Storage.File.FileType.FILE)
        .setSize((data?.size ?: 0).toLong())
        .apply { if (withData && data != null) setData(ByteString.copyFrom(data)) }
        .build()

    /**
     * Only four keys are reported, with a fixed firmware_version. The hardware_name is the
     * advertised name without its "Flipper " prefix, so the default name gives "Xyz". A real
     * Flipper reports many more device_info keys.
     */
    private fun deviceInfo() = listOf(
        "hardware_model" to "Flipper Zero",
        "hardware_name" to name.removePrefix("Flipper "),
        "firmware_version" to "stand-in",
        "radio_alive" to "true",
    )

    /**
     * Only charge_level follows batteryLevel; charge_state and battery_voltage stay fixed whatever
     * the level, unlike a real Flipper, which reports measured values.
     */
    private fun powerInfo() = listOf(
        "charge_level" to "$batteryLevel",
        "charge_state" to "discharging",
        "battery_voltage" to "4.01",
    )
}
