package com.dordevo.flipperbridge.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import com.dordevo.flipperbridge.data.DebugLog
import com.alsarix.protobuf.Flipper
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout

/**
 * High-level Flipper BLE manager: the scan / connect / reconnect state machine,
 * GATT setup of the Flipper serial service, and the public command API.
 *
 * Commands go through the Protobuf RPC layer ([rpc]) once its session has
 * started, otherwise through the raw CLI over the serial characteristics.
 *
 * Thread-model
 * ------------
 * [serviceScope] is a `SupervisorJob + Dispatchers.IO` scope that lives as long
 * as this instance; it carries the scan timeout, reconnect scheduling, GATT 133
 * recovery and teardown work. [connectionScope] is a fresh
 * `CoroutineScope(SupervisorJob + Dispatchers.IO)` allocated for each connection
 * attempt and cancelled when the link drops, so per-connection work (serial
 * setup, RPC session init, RPC data forwarding) stops with it.
 */
class FlipperBle(private val context: Context) {

    // ─── Connection state ──────────────────────────────────────────

    enum class ConnectionState {
        DISCONNECTED,
        SCANNING,
        CONNECTING,
        CONNECTED
    }

    internal val _state = MutableStateFlow(ConnectionState.DISCONNECTED)
    val state: StateFlow<ConnectionState> = _state

    internal val _deviceName = MutableStateFlow<String?>(null)
    val deviceName: StateFlow<String?> = _deviceName

    /**
     * Set when a scan times out without finding a Flipper. Cleared when a scan
     * or a direct connect starts.
     */
    private val _scanFailReason = MutableStateFlow<String?>(null)
    val scanFailReason: StateFlow<String?> = _scanFailReason

    /** Flipper battery level (0-100), -1 if unknown. */
    private val _batteryLevel = MutableStateFlow(-1)
    val batteryLevel: StateFlow<Int> = _batteryLevel

    // ─── Internal state ────────────────────────────────────────────

    private var targetDeviceName: String? = null
    private var autoReconnect: Boolean = true  // Gates automatic reconnects; cleared by destroy().
    private var reconnectAttempts = 0

    // ─── Force-disconnect gate ─────────────────────────────────────
    /**
     * True once the user has explicitly disconnected. Set by [disconnect] and
     * [destroy]; cleared only when a new connection attempt starts
     * ([connectToDevice] or a scan match). While set, no reconnect is scheduled.
     *
     * Initial state is `true`: no connect has happened yet.
     */
    internal val isForceDisconnected = MutableStateFlow(true)

    /**
     * Bond state observed when the current connection attempt started. If it
     * differs at service discovery, the GATT cache is refreshed before the
     * services are used.
     */
    private var bondStateAtConnect: Int = BluetoothDevice.BOND_NONE

    /**
     * Set on the first `STATE_CONNECTED` callback. A disconnect before that is a
     * failed first connect (e.g. wrong PIN, cancelled bond prompt) and is not
     * retried automatically; after it, disconnects are treated as transient
     * and trigger a reconnect.
     */
    private var wasEverConnected: Boolean = false

    /**
     * The Protobuf RPC layer. Its session is started after serial setup
     * ([initRpcSession]) and every TX notification is forwarded to
     * [FlipperRpc.onDataReceived] from [handleCharacteristicData].
     */
    val rpc: FlipperRpc = FlipperRpc()

    // ─── Internal plumbing ─────────────────────────────────────────

    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Per-connection scope. Allocated when a connection attempt starts and
     * cancelled on STATE_DISCONNECTED, on GATT 133 and in [destroy].
     */
    internal var connectionScope: CoroutineScope? = null

    /** Serializes GATT operations: only one is in flight at a time. */
    private val gattMutex = Mutex()

    /** CompletableDeferred awaiting the next GATT callback resolution. Set under [gattMutex]. */
    private var gattOpDeferred: CompletableDeferred<Int>? = null

    /**
     * Created by [disconnect]; completed when the link reports disconnection
     * (STATE_DISCONNECTED or GATT 133).
     */
    internal var disconnectCompleteDeferred: CompletableDeferred<Unit>? = null

    internal var bluetoothGatt: BluetoothGatt? = null
    internal var rxCharacteristic: BluetoothGattCharacteristic? = null
    private val responseBuffer = StringBuilder()
    /**
     * Deferreds are completed strictly in the order they were added, one per detected prompt.
     */
    private val responseQueue = ConcurrentLinkedQueue<CompletableDeferred<String>>()
    /**
     * This holds the last value from a FLOW read or notification; 0 until one arrives.
     */
    private var flowControlValue = 0

    /** Listener notified with every TX frame from the Flipper. */
    private var onDataReceived: ((ByteArray) -> Unit)? = null

    /** Diagnostic counter — bumped on each scan callback so a timeout can negatively prove "Flipper never advertised." */
    private var devicesSeenCount = 0

    /** Last connected device, used to reconnect by address. */
    private var lastConnectedAddress: String? = null  // MAC address for reconnect
    private var lastConnectedName: String? = null

    // ─── Reconnect strategy ───
    // Fast phase: FAST_RECONNECT_ATTEMPTS attempts at 1s / 2s / 4s intervals.
    // Slow phase: polling every SLOW_POLL_DELAY_MS until the Flipper returns.
    private var slowPollActive = false

    // ─── Reboot detection ───
    /**
     * Epoch-ms of the last STATE_DISCONNECTED callback. The next STATE_CONNECTED
     * computes Δ = `now − lastDisconnectEpoch`; a short Δ after an earlier
     * connection is treated as a Flipper reboot, and the GATT cache is refreshed
     * before `requestMtu` so service discovery doesn't work from a stale cache.
     */
    private var lastDisconnectEpoch: Long = 0

    // ─── Callbacks ─────────────────────────────────────────────────

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            val name = device.name
            val address = device.address

            // ALWAYS log every device seen — this is diagnostic gold
            devicesSeenCount++
            if (devicesSeenCount <= 20 || devicesSeenCount % 10 == 0) {
                DebugLog.d("BLE device #$devicesSeenCount: name=${name ?: "(null)"} addr=$address rssi=${result.rssi}")
            }

            // Unnamed devices are counted but never matched.
            if (name == null) return

            // Match by exact target name if set (for reconnect), otherwise fuzzy "Flipper"
            val target = targetDeviceName
            val matches = if (target != null) {
                // A set target must match the whole name, ignoring case. Without one, any name
                // containing "Flipper" matches.
                name.equals(target, ignoreCase = true)
            } else {
                name.contains("Flipper", ignoreCase = true)
            }
            if (!matches) return
            // Only the first match connects; results queued or batched after it find the state
            // already moved on.
            if (_state.value != ConnectionState.SCANNING) return

            DebugLog.i("*** FOUND FLIPPER: $name ($address) rssi=${result.rssi} ***")
            _deviceName.value = name
            lastConnectedAddress = address
            lastConnectedName = name
            val adapter = BluetoothAdapter.getDefaultAdapter()
            try {
                // The scan is stopped on the first match. A failure to stop is ignored so that the
                // connect still proceeds.
                adapter?.bluetoothLeScanner?.stopScan(this)
            } catch (_: Exception) {}

            _state.value = ConnectionState.CONNECTING
            // New connect attempt — clear the force-disconnect gate.
            isForceDisconnected.value = false
            // Establish a fresh per-connection scope for this attempt; any prior
            // scope is cancelled first.
            connectionScope?.cancel()
            connectionScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
            bondStateAtConnect = device.bondState
            DebugLog.i("Connecting to $name...")
            // autoConnect=false + TRANSPORT_LE avoids the BLE/Classic transport race. The handle is
            // kept at once, so disconnect() and destroy() can cancel a pending connect.
            bluetoothGatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        }

        override fun onScanFailed(errorCode: Int) {
            val reason = when (errorCode) {
                ScanCallback.SCAN_FAILED_ALREADY_STARTED -> "ALREADY_STARTED"
                ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> "APP_REGISTRATION_FAILED"
                ScanCallback.SCAN_FAILED_INTERNAL_ERROR -> "INTERNAL_ERROR"
                ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED -> "FEATURE_UNSUPPORTED"
                ScanCallback.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES -> "OUT_OF_HARDWARE_RESOURCES"
                ScanCallback.SCAN_FAILED_SCANNING_TOO_FREQUENTLY -> "SCANNING_TOO_FREQUENTLY"
                else -> "UNKNOWN($errorCode)"
            }
            DebugLog.e("Scan FAILED: $reason (code $errorCode)")
            // A scan failure schedules no reconnect, unlike a scan timeout.
            _state.value = ConnectionState.DISCONNECTED
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            // Forward each batched result through the normal path.
            DebugLog.d("Batch scan: ${results.size} results")
            // Batched results go through the same matching and connect path as single results.
            for (r in results) onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r)
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            val statusStr = if (status == BluetoothGatt.GATT_SUCCESS) "SUCCESS" else "ERROR($status)"

            // ─── GATT 133 recovery ───
            // Status 133 is handled before branching on newState: close the gatt
            // and run the bond-cycle recovery, whatever newState says.
            if (status == 133) {
                DebugLog.w("GATT 133 received (newState=$newState) — entering bond-cycle recovery")
                handleGatt133(gatt)
                return
            }

            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    val now = System.currentTimeMillis()
                    val delta = now - lastDisconnectEpoch
                    DebugLog.i("GATT connected ($statusStr) to ${gatt.device.name}")
                    // bluetoothGatt is already set when connectGatt is called; writes still find no
                    // RX characteristic until service discovery.
                    bluetoothGatt = gatt
                    // A successful connect restarts the fast phase (1s/2s/4s) for the next drop.
                    reconnectAttempts = 0
                    slowPollActive = false
                    // Mark that we've completed a successful first-connect; any subsequent
                    // disconnect from here on is treated as transient and triggers reconnect.
                    wasEverConnected = true

                    // A reconnect shortly after a disconnect looks like a Flipper reboot;
                    // refresh the GATT cache so service discovery sees current services.
                    if (detectFlipperReboot(delta)) {
                        DebugLog.i("Flipper reboot pattern detected (Δ=${delta}ms) — refreshing cache before service discovery")
                        refreshGattCache(gatt)
                    }

                    // Request higher MTU then discover services
                    DebugLog.i("Requesting MTU 512...")
                    // onMtuChanged starts service discovery, so setup continues from that
                    // callback. If this request never produces a callback, discovery never starts.
                    gatt.requestMtu(512)
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    DebugLog.w("GATT disconnected ($statusStr)")
                    // Stamp disconnect time first so the next STATE_CONNECTED sees the right Δ.
                    lastDisconnectEpoch = System.currentTimeMillis()
                    gatt.close()
                    // This is an identity check. A late callback for an older gatt closes that
                    // gatt, but it does not clear the handle of a newer connection.
                    if (bluetoothGatt === gatt) {
                        bluetoothGatt = null
                        rxCharacteristic = null
                    }
                    // Reset the protobuf RPC layer so the next connect can re-init cleanly.
                    rpc.reset()
                    // STATE_DISCONNECTED and a 133 are the paths in the GATT callback that clear
                    // this flag. Without it, initRpcSession would skip every later connection.
                    rpcInitStarted = false  // Allow reconnect → re-init

                    // Signal a pending disconnect() that the link is down.
                    disconnectCompleteDeferred?.complete(Unit)
                    // Cancel the per-connection scope so in-flight per-connection work tears down.
                    connectionScope?.cancel()
                    connectionScope = null
                    _state.value = ConnectionState.DISCONNECTED

                    // Force-disconnect gate: if the user has explicitly disconnected,
                    // we DO NOT reconnect.
                    if (isForceDisconnected.value) {
                        DebugLog.d("STATE_DISCONNECTED — gate closed by user; not reconnecting")
                        return
                    }

                    if (!autoReconnect) {
                        DebugLog.d("STATE_DISCONNECTED — autoReconnect=false; not reconnecting")
                        return
                    }

                    // First-connect failure (wrong PIN, user cancelled bond prompt,
                    // Flipper not OS-paired) does NOT auto-retry. PIN/auth failures
                    // are deterministic — a reconnect loop would just re-prompt the user.
                    if (!wasEverConnected) {
                        DebugLog.d("STATE_DISCONNECTED — first connect attempt failed, not auto-reconnecting")
                        return
                    }

                    // Other genuine mid-session disconnects fall through to reconnect.
                    scheduleReconnect()
                }
                else -> {
                    DebugLog.d("GATT state change: newState=$newState status=$statusStr")
                }
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            DebugLog.i("MTU changed to $mtu (status=$status)")
            DebugLog.i("Discovering services...")
            // Discovery runs whatever the MTU status was.
            gatt.discoverServices()
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                DebugLog.e("Service discovery FAILED (status=$status)")
                return
            }

            // If the bond state changed since this connection attempt started, the
            // cached services may be stale — refresh before using them.
            val currentBond = gatt.device.bondState
            // wasEverConnected is already true for any connection that reached STATE_CONNECTED, so
            // in practice only the bond-state comparison decides this.
            if (wasEverConnected && currentBond != bondStateAtConnect) {
                DebugLog.i("Bond state changed (${bondStateAtConnect} → ${currentBond}) since last connect — refreshing GATT cache")
                refreshGattCache(gatt)
                // Update the snapshot so a later re-discover without a new change doesn't refresh again.
                bondStateAtConnect = currentBond
            }

            val services = gatt.services
            DebugLog.i("Discovered ${services.size} services:")
            for (svc in services) {
                DebugLog.d("  Service: ${svc.uuid} (${svc.characteristics.size} chars)")
            }

            val flipperService = gatt.getService(SERVICE_UUID)
            if (flipperService == null) {
                DebugLog.e("Flipper serial service NOT FOUND ($SERVICE_UUID)")
                DebugLog.e("Available services: ${services.map { it.uuid }}")
                return
            }

            DebugLog.i("Found Flipper serial service!")
            val rx = flipperService.getCharacteristic(RX_CHAR_UUID)
            val tx = flipperService.getCharacteristic(TX_CHAR_UUID)
            val flow = flipperService.getCharacteristic(FLOW_CHAR_UUID)
            // This is stored even when null. writeToFlipper then logs and returns without writing.
            rxCharacteristic = rx

            DebugLog.d("RX char: ${if (rx != null) "found" else "MISSING"}")
            DebugLog.d("TX char: ${if (tx != null) "found" else "MISSING"}")
            DebugLog.d("Flow char: ${if (flow != null) "found" else "MISSING"}")

            // Run the multi-step setup on [connectionScope] so a disconnect
            // tears down an in-flight setup.
            val scope = connectionScope
            // connectionScope is null after a disconnect or a 133. A discovery result that lands
            // after teardown therefore starts no setup.
            if (scope == null) {
                DebugLog.e("onServicesDiscovered: connectionScope is null — cannot continue setup")
                return
            }
            // These three steps run in order in one coroutine. initRpcSession launches its own
            // coroutine, so its writes interleave with the battery and Service Changed ops through
            // gattMutex.
            scope.launch {
                setupFlipperSerial(gatt, flipperService, tx, flow)
                readBatteryLevel(gatt)
                subscribeServiceChangedIfPresent(gatt)
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            DebugLog.d("[GATT] onCharacteristicWrite status=$status")
            gattOpDeferred?.complete(status)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            DebugLog.i("[GATT] onDescriptorWrite status=$status")
            gattOpDeferred?.complete(status)
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            handleCharacteristicData(characteristic.uuid, value, gatt)
        }

        @Deprecated("Deprecated in API 33")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            handleCharacteristicData(characteristic.uuid, characteristic.value ?: return, gatt)
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
            handleCharacteristicRead(characteristic.uuid, value, status)
        }

        @Deprecated("Deprecated in API 33")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            handleCharacteristicRead(characteristic.uuid, characteristic.value ?: byteArrayOf(), status)
        }
    }

    // ─── Public API ────────────────────────────────────────────────

    /** Set the exact device name for auto-reconnect matching. */
    fun setTargetDeviceName(name: String?) {
        // A blank or whitespace-only name clears the target, which restores fuzzy "Flipper"
        // matching.
        targetDeviceName = name?.trim()?.ifEmpty { null }
        DebugLog.i("Target device name: ${targetDeviceName ?: "(any Flipper)"}")
    }

    fun setDataListener(listener: ((ByteArray) -> Unit)?) {
        onDataReceived = listener
    }

    /**
     * Connect directly by name + address (also used to reconnect by address).
     * Stores address for future reconnects.
     *
     * The `connectionScope` / `bondStateAtConnect` setup here mirrors
     * `scanCallback.onScanResult`; keep the two in step.
     */
    fun connectToDevice(name: String, address: String) {
        // CONNECTING blocks a second connect attempt. Reconnects call this only after a disconnect
        // or 133 has set DISCONNECTED.
        if (_state.value == ConnectionState.CONNECTED || _state.value == ConnectionState.CONNECTING) return
        DebugLog.i("Connecting directly to $name ($address)...")
        _state.value = ConnectionState.CONNECTING
        _scanFailReason.value = null
        _deviceName.value = name
        lastConnectedAddress = address
        lastConnectedName = name
        // A direct connect re-enables autoReconnect. After destroy(), this flag is turned back on
        // only by a later connectToDevice.
        autoReconnect = true
        // New connect attempt — clear the force-disconnect gate.
        isForceDisconnected.value = false

        // Tear down any prior per-connection scope and allocate a fresh one.
        connectionScope?.cancel()
        // The scope is replaced before the adapter check. If there is no adapter, a fresh, unused
        // scope is left in place.
        connectionScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            DebugLog.e("No Bluetooth adapter")
            _state.value = ConnectionState.DISCONNECTED
            return
        }

        val device = adapter.getRemoteDevice(address)
        bondStateAtConnect = device.bondState
        bluetoothGatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    fun startScan() {
        // CONNECTING is not rejected here, so a scan can start while a direct connect is pending.
        if (_state.value == ConnectionState.SCANNING || _state.value == ConnectionState.CONNECTED) {
            DebugLog.w("startScan called but state is ${_state.value}, ignoring")
            return
        }
        _state.value = ConnectionState.SCANNING
        _scanFailReason.value = null  // clear any prior reason
        devicesSeenCount = 0

        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            DebugLog.e("No Bluetooth adapter found on this device")
            _state.value = ConnectionState.DISCONNECTED
            return
        }
        if (!adapter.isEnabled) {
            DebugLog.e("Bluetooth is OFF — please enable it in system settings")
            _state.value = ConnectionState.DISCONNECTED
            return
        }

        DebugLog.i("Bluetooth adapter: ON (${adapter.name}, ${adapter.address})")

        // Check location services (required for BLE scan on many devices)
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val locationOn = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        DebugLog.i("Location services: ${if (locationOn) "ON" else "OFF (BLE scan may fail!)"}")

        // Check permissions
        val scanPerm = context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_SCAN)
        val connectPerm = context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT)
        val locationPerm = context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
        DebugLog.i("Permissions — SCAN: ${permStr(scanPerm)}, CONNECT: ${permStr(connectPerm)}, LOCATION: ${permStr(locationPerm)}")

        // Only BLUETOOTH_SCAN blocks the scan. A missing location permission, or location services
        // being off, is logged only.
        if (scanPerm != PackageManager.PERMISSION_GRANTED) {
            DebugLog.e("BLUETOOTH_SCAN permission not granted — cannot scan")
            _state.value = ConnectionState.DISCONNECTED
            return
        }

        val scanner = adapter.bluetoothLeScanner
        if (scanner == null) {
            DebugLog.e("BLE scanner not available (adapter.bluetoothLeScanner is null)")
            _state.value = ConnectionState.DISCONNECTED
            return
        }
        DebugLog.i("Starting BLE scan (no UUID filter, matching by name)...")

        // Low-latency mode for an active connect-on-discover scan.
        val scanSettings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()

        try {
            // The null filter list means every advertiser is reported. Matching happens by name in
            // onScanResult.
            scanner.startScan(null, scanSettings, scanCallback)
            DebugLog.i("Scan started successfully")
        } catch (e: Exception) {
            DebugLog.e("startScan threw exception: ${e.javaClass.simpleName}: ${e.message}")
            _state.value = ConnectionState.DISCONNECTED
            return
        }

        // Scan timeout — 15s
        serviceScope.launch {
            delay(15_000L)
            // A match moves the state to CONNECTING, so a timeout after a match does nothing.
            if (_state.value == ConnectionState.SCANNING) {
                try { scanner.stopScan(scanCallback) } catch (_: Exception) {}
                DebugLog.w("Scan timeout (15s) — saw $devicesSeenCount devices, none matched 'Flipper'")

                // Detect common failure cases and set user-facing reason
                val flipperAppInstalled = isFlipperAppInstalled()
                if (flipperAppInstalled) {
                    DebugLog.w("Official Flipper app is installed — it may be holding the BLE connection")
                    _scanFailReason.value = "No Flipper found. If the official Flipper app is open, close it first — Flipper Zero only allows one BLE connection at a time."
                } else {
                    _scanFailReason.value = "No Flipper found. Make sure Bluetooth is enabled on your Flipper (Settings → Bluetooth)."
                }
                // The scan ends in DISCONNECTED either way; left in SCANNING, startScan would ignore
                // a scan-based reconnect.
                _state.value = ConnectionState.DISCONNECTED
                // Unless a connect attempt has cleared the gate since the last disconnect(), it is
                // still set. The initial state also counts as set, so the scan ends without a retry.
                if (!isForceDisconnected.value && autoReconnect) {
                    scheduleReconnect()
                }
            }
        }
    }

    /**
     * User-initiated teardown. Idempotent: does nothing if the force-disconnect
     * gate is already set.
     *
     * Sets [isForceDisconnected] first so no reconnect is scheduled afterwards,
     * cancels any pending [reconnectJob], sends a best-effort RPC stop-session
     * if a session is active, then calls `gatt.disconnect()`. The gatt is closed
     * by the STATE_DISCONNECTED callback, which completes
     * [disconnectCompleteDeferred]; if that does not happen within
     * [DISCONNECT_AWAIT_TIMEOUT_MS], the handle is closed here instead.
     */
    fun disconnect() {
        // The gate doubles as the idempotence check. Before any connect attempt, the gate starts
        // true, so disconnect() is a no-op then.
        if (isForceDisconnected.value) {
            DebugLog.d("disconnect() called but already force-disconnected — idempotent no-op")
            return
        }
        DebugLog.i("disconnect() — user-initiated teardown")
        // Flag-set first — wins races against late reconnect-schedule jobs.
        isForceDisconnected.value = true
        reconnectJob?.cancel()
        reconnectJob = null
        reconnectAttempts = 0
        slowPollActive = false

        // Best-effort: tell the Flipper we're done with the RPC session if one is active.
        if (rpc.isSessionStarted) {
            // The stop-session write is not awaited. gatt.disconnect() below can run before the
            // frame is written.
            serviceScope.launch {
                try {
                    val stopMsg = rpc.buildStopSessionMessage()
                    val frame = rpc.encodeMessage(stopMsg)
                    writeToFlipper(frame)
                    delay(100)  // Give the BLE stack a beat to push the bytes out
                } catch (_: Exception) {
                    // Flipper may be unreachable; still proceed with disconnect
                }
                rpc.reset()
            }
        }

        // The deferred exists before disconnect() so the STATE_DISCONNECTED callback or a 133 can
        // complete it.
        disconnectCompleteDeferred = CompletableDeferred()
        val gattHandle = bluetoothGatt
        gattHandle?.disconnect()

        // Wait for the disconnect callback; if it never arrives, release the handle here.
        serviceScope.launch {
            try {
                // The timeout path repeats the callback's teardown on the captured handle. It does
                // not reset rpc or rpcInitStarted.
                withTimeout(DISCONNECT_AWAIT_TIMEOUT_MS) { disconnectCompleteDeferred?.await() }
            } catch (_: TimeoutCancellationException) {
                gattHandle?.close()
                if (bluetoothGatt === gattHandle) {
                    bluetoothGatt = null
                    rxCharacteristic = null
                }
                connectionScope?.cancel()
                connectionScope = null
                _state.value = ConnectionState.DISCONNECTED
            }
        }
    }

    /**
     * Send a CLI command to Flipper. Routes to RPC if the session is active, else
     * raw CLI. While RPC is active, commands without an RPC mapping get an
     * explanatory message instead of a response.
     */
    suspend fun sendCommand(command: String, timeoutMs: Long? = null): String {
        // Try Protobuf RPC first (if session is active and command is RPC-capable)
        if (rpc.isSessionStarted) {
            // null means only "no mapping". When the session is active, an unmapped command gets
            // the fixed message and never falls back to raw CLI.
            val rpcResult = sendViaRpc(command, timeoutMs)
            if (rpcResult != null) return rpcResult
            // RPC session active but no mapping for this command — return a clear
            // unsupported message instead.
            DebugLog.w("[BLE] No RPC mapping for command: $command")
            return "(Command '$command' has no Protobuf RPC equivalent. " +
                    "Available RPC commands: device_info, ping, power info/reboot, " +
                    "storage list/info/stat/read/mkdir/remove, loader open/close/info, " +
                    "led/alert, date, free, property)"
        }

        // Fallback: raw CLI
        return sendViaRawCli(command, timeoutMs)
    }

    /**
     * Route a command through the Protobuf RPC layer.
     * Returns null if no RPC mapping exists for this command string.
     */
    private suspend fun sendViaRpc(command: String, timeoutMs: Long?): String? {
        val (requestMsg, label) = rpc.mapCommand(command) ?: return null

        // The default is RPC_TIMEOUT_MS (10s) unless the caller passes one.
        val effectiveTimeout = timeoutMs ?: RPC_TIMEOUT_MS

        DebugLog.i("[BLE/RPC] >>> $label (cmd_id=${requestMsg.commandId}, timeout=${effectiveTimeout}ms)")

        // prepareRequest() returns the encoded frame together with the registered
        // response deferred. The bytes must be written before awaiting the deferred.
        val (encodedBytes, deferred) = rpc.prepareRequest(requestMsg)
        writeToFlipper(encodedBytes)

        return try {
            val responses = withTimeout(effectiveTimeout) {
                deferred.await()
            }
            val formatted = rpc.formatResponse(responses)
            DebugLog.i("[BLE/RPC] <<< Response (${responses.size} parts): ${formatted.take(300)}")
            formatted
        } catch (e: TimeoutCancellationException) {
            DebugLog.w("[BLE/RPC] Command timed out after ${effectiveTimeout}ms")
            "(RPC command timed out after ${effectiveTimeout}ms)"
        } catch (e: Exception) {
            DebugLog.e("[BLE/RPC] Error: ${e.message}")
            "(RPC error: ${e.message})"
        }
    }

    /** Send a command as raw CLI text and collect the response up to the CLI prompt. */
    private suspend fun sendViaRawCli(command: String, timeoutMs: Long?): String {
        val isLong = isLongRunning(command)
        // An explicit timeoutMs wins. Otherwise long-running commands use SCAN_DURATION_MS (20s)
        // and the rest use QUICK_TIMEOUT_MS (15s).
        val effectiveTimeout = timeoutMs ?: if (isLong) SCAN_DURATION_MS else QUICK_TIMEOUT_MS
        val modeStr = if (isLong) "long-running, ${effectiveTimeout}ms scan" else "quick, ${effectiveTimeout}ms timeout"

        DebugLog.i("[BLE/CLI] >>> Sending command: $command ($modeStr)")

        val deferred = CompletableDeferred<String>()
        // The deferred is queued before the bytes are written, so a prompt that arrives quickly
        // still has a deferred to complete.
        responseQueue.add(deferred)

        // Write command to Flipper
        val commandBytes = "$command\r\n".toByteArray(Charsets.UTF_8)
        writeToFlipper(commandBytes)

        val response = if (isLong) {
            // Long-running command (subghz rx, ir rx, etc.) — gather data during the scan window
            val response = try {
                withTimeout(effectiveTimeout) { deferred.await() }
            } catch (e: TimeoutCancellationException) {
                // Scan duration elapsed — that's normal for scan commands.
                null
            }
            if (response != null) {
                // Flipper returned content before timeout
                response
            } else {
                // Scan duration complete — send Ctrl+C (ASCII 3) to stop
                DebugLog.i("Scan duration complete, sending Ctrl+C to stop...")
                // The Ctrl+C is launched on connectionScope and not awaited. The 500ms pause is
                // the only wait before the buffer is read.
                stopCurrentCommand()
                delay(500) // give Flipper time to process Ctrl+C

                // Return whatever accumulated: in the buffer, or in the deferred when the prompt
                // printed after Ctrl+C has already handed the buffer to it.
                val buffered = synchronized(responseBuffer) {
                    if (deferred.isCompleted) null else responseBuffer.toString().also { responseBuffer.clear() }
                }
                val partial = (buffered ?: deferred.await()).trim()
                responseQueue.remove(deferred) // remove the deferred we added
                // The seconds are shown by integer division, so 20000ms shows as "20s".
                partial.ifEmpty { "(Scan complete — no signals captured during ${effectiveTimeout / 1000}s scan)" }
            }
        } else {
            // Quick command — wait for CLI prompt
            val response = try {
                withTimeout(effectiveTimeout) { deferred.await() }
            } catch (e: TimeoutCancellationException) {
                null
            }
            if (response != null) {
                response
            } else {
                // Timeout with no CLI prompt — return buffered data if any
                responseQueue.remove(deferred)
                val partial = synchronized(responseBuffer) { responseBuffer.toString().also { responseBuffer.clear() } }.trim()
                DebugLog.w("Command timed out after ${effectiveTimeout}ms, partial output: ${partial.take(100)}")
                partial.ifEmpty { "(command timed out with no output)" }
            }
        }

        DebugLog.i("[BLE/CLI] <<< Response (${response.length} chars): ${response.take(300)}")
        return response
    }

    /** Issue Ctrl+C (ASCII 3) to stop any running CLI subroutine. */
    fun stopCurrentCommand() {
        DebugLog.d("Sending Ctrl+C to Flipper")
        val scope = connectionScope ?: return  // no active connection
        scope.launch { writeToFlipper(byteArrayOf(0x03)) }
    }

    /**
     * Write raw bytes to the RX characteristic (for RPC protobuf frames).
     * Launched on [connectionScope]; does nothing when there is no connection.
     */
    fun sendRawData(data: ByteArray) {
        val scope = connectionScope ?: return
        scope.launch { writeToFlipper(data) }
    }

    // ─── BLE Writing / Reading ─────────────────────────────────────

    /**
     * Acquire [gattMutex], register a fresh [gattOpDeferred], start the GATT op
     * via [block], await the GATT callback with [timeout], clear the deferred,
     * release mutex.
     *
     * Contract with callbacks: handlers like `onCharacteristicWrite` call
     * `gattOpDeferred?.complete(status)`. That status is returned to the
     * caller. If the callback never completes the deferred, the caller hits
     * the [timeout] (default 3000ms) and gets [BluetoothGatt.GATT_FAILURE] (257).
     *
     * `gattMutex` is not reentrant: [block] must not call this function itself.
     *
     * @param opName diagnostic label written to DebugLog at start
     * @param timeout timeout for await — default 3s
     * @param block the actual op call. Returns true if the op started; false
     *   means startup itself failed.
     * @return the GATT status passed to `complete()`, or
     *   [BluetoothGatt.GATT_FAILURE] (257) on startup-failure / timeout.
     */
    private suspend fun executeGattOp(
        opName: String,
        timeout: Long = 3000L,
        block: () -> Boolean
    ): Int {
        // The return statements inside withLock leave the function and still release the mutex.
        // Only one GATT op is ever in flight, because gattOpDeferred has a single slot that every
        // callback completes.
        gattMutex.withLock {
            val deferred = CompletableDeferred<Int>()
            gattOpDeferred = deferred
            DebugLog.d("[GATT] Starting: $opName")

            // If the op fails to start, the call returns GATT_FAILURE (257) at once, without
            // waiting for the timeout. The deferred is cleared so a stray callback has nothing to
            // complete.
            if (!block()) {
                DebugLog.e("[GATT] $opName failed to start")
                gattOpDeferred = null
                return BluetoothGatt.GATT_FAILURE
            }

            return try {
                // On timeout this returns GATT_FAILURE rather than throwing. The finally block
                // clears the slot on every path, including cancellation of the caller's scope.
                withTimeout(timeout) { deferred.await() }
            } catch (e: TimeoutCancellationException) {
                DebugLog.e("[GATT] $opName TIMED OUT")
                BluetoothGatt.GATT_FAILURE
            } finally {
                gattOpDeferred = null
            }
        }
    }

    /**
     * Write [data] to the Flipper's RX characteristic in chunks of at most
     * [MAX_WRITE_CHUNK] (243) bytes, each serialized through [executeGattOp].
     *
     * Short-circuits if [rxCharacteristic] or [bluetoothGatt] is null — no GATT
     * is available, so a write cannot succeed. Logs the failure and returns.
     */
    @Suppress("DEPRECATION")
    private suspend fun writeToFlipper(data: ByteArray) {
        val char = rxCharacteristic ?: run {
            DebugLog.e("writeToFlipper: RX characteristic is null")
            return
        }
        val gatt = bluetoothGatt ?: run {
            DebugLog.e("writeToFlipper: GATT is null")
            return
        }

        var offset = 0
        while (offset < data.size) {
            // Chunks are at most MAX_WRITE_CHUNK bytes. A 500-byte frame goes out as 243 + 243 +
            // 14 bytes, each write waiting for its own onCharacteristicWrite. An empty array
            // writes nothing.
            val end = minOf(offset + MAX_WRITE_CHUNK, data.size)
            val chunk = data.copyOfRange(offset, end)
            // The status of each chunk is ignored, so a failed or timed-out chunk does not stop
            // the later chunks.
            executeGattOp("write(${chunk.size}b)") {
                char.value = chunk
                gatt.writeCharacteristic(char)
            }
            offset = end
        }
    }

    // ─── Post-Setup Init ───────────────────────────────────────────

    /** Guard against double-initialization of RPC session. */
    @Volatile private var rpcInitStarted = false

    /**
     * Initialize the Protobuf RPC session. Called once after serial setup completes.
     * [rpcInitStarted] is reset on disconnect so reconnects allow re-init.
     *
     * Runs on [connectionScope]: resets the RPC layer, writes the session-start
     * frame, waits up to 5s for the session to start, then verifies it with a
     * ping (3s timeout). Failures are logged only; `_state` stays CONNECTED and
     * commands fall back to raw CLI while the session is not started.
     */
    private fun initRpcSession() {
        if (rpcInitStarted) {
            // The flag is set before the scope check. If there is no connectionScope, init is not
            // retried until a STATE_DISCONNECTED or 133 callback clears the flag.
            DebugLog.w("[RPC] Init already in progress, skipping duplicate")
            return
        }
        rpcInitStarted = true

        val scope = connectionScope ?: run {
            DebugLog.w("[RPC] No connectionScope — cannot init session")
            return
        }

        scope.launch {
            DebugLog.i("[RPC] Initializing Protobuf RPC session...")
            // The layer is reset before the session-start frame, so replies from an earlier
            // session are not taken as the start acknowledgement.
            rpc.reset()

            // ═══ START SESSION ═══
            val sessionBytes = rpc.buildSessionStartBytes()
            writeToFlipper(sessionBytes)

            // If the session has not started within 5s, the session stays inactive and sendCommand
            // keeps using raw CLI.
            val started = rpc.awaitSessionStart(5_000L)
            if (!started) {
                DebugLog.w("[RPC] RPC session init failed - falling back to raw CLI mode")
                return@launch
            }

            // ═══ PING VERIFY ═══
            // Round-trip to confirm the session is alive end-to-end. The result is
            // informational only.
            DebugLog.i("[RPC] Verifying session with ping...")
            val pingRequest = rpc.buildPingRequest()
            val (pingBytes, pingDeferred) = rpc.prepareRequest(pingRequest)
            writeToFlipper(pingBytes)
            try {
                val responses = withTimeout(3_000) { pingDeferred.await() }
                val first = responses.firstOrNull()
                // Only the first response part is checked. Both a missing part and a non-OK status
                // are logged, and neither changes any state.
                if (first != null && first.commandStatus == Flipper.CommandStatus.OK) {
                    DebugLog.i("[RPC] === PROTOBUF RPC SESSION VERIFIED (ping OK) ===")
                } else {
                    DebugLog.w("[RPC] Ping returned status=${first?.commandStatus} — session may be unstable")
                }
            } catch (e: TimeoutCancellationException) {
                DebugLog.e("[RPC] Ping verification timed out — RPC session may not be working")
            }
        }
    }

    // ─── Internal ──────────────────────────────────────────────────

    /**
     * Callback-side handler for GATT read completions. Completes [gattOpDeferred]
     * with the status, then processes battery / flow-control values in place.
     */
    private fun handleCharacteristicRead(uuid: UUID, data: ByteArray, status: Int) {
        // The pending GATT op is completed before the value is parsed, whatever the status or
        // UUID. A failed read still unblocks executeGattOp, which returns that status.
        gattOpDeferred?.complete(status)
        if (status != BluetoothGatt.GATT_SUCCESS) {
            DebugLog.w("[GATT] Characteristic read failed for $uuid (status=$status)")
            return
        }
        when (uuid) {
            BATTERY_LEVEL_UUID -> publishBatteryLevel(data)
            FLOW_CHAR_UUID -> {
                // The value is a little-endian unsigned 32-bit count. For example, bytes 00 04 00
                // 00 give 1024. A value shorter than 4 bytes is read as 0. The same decoding
                // appears in handleCharacteristicData, so keep the two in step.
                flowControlValue = if (data.size >= 4) {
                    (data[0].toInt() and 0xFF) or
                        ((data[1].toInt() and 0xFF) shl 8) or
                        ((data[2].toInt() and 0xFF) shl 16) or
                        ((data[3].toInt() and 0xFF) shl 24)
                } else 0
                DebugLog.i("Flow control initial value: $flowControlValue bytes available")
            }
            else -> {
                DebugLog.d("[GATT] Read characteristic $uuid: ${data.size} bytes")
            }
        }
    }

    /** Publishes a battery level, read or notified. */
    private fun publishBatteryLevel(data: ByteArray) {
        // The first byte is read as unsigned (0..255). An empty value, including a null
        // value from the deprecated callback, gives -1, meaning "unknown".
        val level = data.firstOrNull()?.toInt()?.and(0xFF) ?: -1
        _batteryLevel.value = level
        DebugLog.i("Battery level: $level%")
    }

    /**
     * Callback-side handler for GATT notification / indication deliveries.
     * TX data goes to the data listener, to the [FlipperRpc] layer (launched on
     * [connectionScope]) and, while no RPC session is active, to the CLI
     * response buffer.
     */
    private fun handleCharacteristicData(uuid: UUID, data: ByteArray, gatt: BluetoothGatt) {
        when (uuid) {
            SERVICE_CHANGED_UUID -> {
                // The peer's services changed — refresh the cache and re-discover so
                // later writes don't target stale characteristics.
                if (_state.value != ConnectionState.CONNECTED) {
                    // Setup still in progress; services are discovered anyway.
                    DebugLog.d("Service Changed indication during setup — ignoring (setup still in progress)")
                    return
                }
                DebugLog.i("Service Changed indication received — refreshing GATT cache + re-discovering")
                refreshGattCache(gatt)
                gatt.discoverServices()
            }
            TX_CHAR_UUID -> {
                onDataReceived?.invoke(data)
                // Hand the frame to the RPC layer; launched on [connectionScope], undispatched so
                // that frames reach it in the order the callback delivers them.
                connectionScope?.launch(start = CoroutineStart.UNDISPATCHED) { rpc.onDataReceived(data) }
                // When not in RPC mode, accumulate the raw text into [responseBuffer]
                // for the CLI-prompt parsing used by [sendViaRawCli].
                if (!rpc.isSessionStarted) {
                    val text = String(data, Charsets.UTF_8)
                    DebugLog.d("TX data (${data.size}b): ${text.take(100)}")
                    synchronized(responseBuffer) {
                        responseBuffer.append(text)
                        val buffered = responseBuffer.toString()
                        // The buffer counts as a finished reply once it shows a CLI prompt: ">: "
                        // anywhere, "\r\n>" anywhere, or a trailing ">" or ">\r\n". The cleaned text
                        // completes the oldest queued deferred, so replies are matched to requests in
                        // FIFO order. For example, "help text\r\n>: " becomes "help text". Any text
                        // that arrives while the queue is empty is cleared and dropped.
                        if (buffered.contains(">: ") || buffered.endsWith(">\r\n") || buffered.endsWith(">") || buffered.contains("\r\n>")) {
                            val cleaned = buffered.replace(Regex(">:?\\s*$"), "").replace(Regex("\r\n>.*$"), "").trim()
                            responseBuffer.clear()
                            responseQueue.poll()?.complete(cleaned)
                        }
                    }
                } else {
                    DebugLog.d("TX data (${data.size}b) → RPC layer")
                }
            }
            BATTERY_LEVEL_UUID -> publishBatteryLevel(data)
            FLOW_CHAR_UUID -> {
                flowControlValue = if (data.size >= 4) {
                    (data[0].toInt() and 0xFF) or
                        ((data[1].toInt() and 0xFF) shl 8) or
                        ((data[2].toInt() and 0xFF) shl 16) or
                        ((data[3].toInt() and 0xFF) shl 24)
                } else 0
                DebugLog.d("Flow control: $flowControlValue bytes available")
            }
        }
    }

    /**
     * Sequential, serialized setup of the Flipper serial service after service
     * discovery (MTU was already requested before `discoverServices`):
     *
     * 1. subscribe to TX char
     * 2. subscribe to FLOW char
     * 3. subscribe to RPC_STATUS char
     * 4. read FLOW char initial value
     * 5. write RPC_STATUS := 0x00000000 (inactive)
     * 6. signal "ready" — `_state = CONNECTED`, then start the RPC session
     */
    @Suppress("DEPRECATION")
    internal suspend fun setupFlipperSerial(
        gatt: BluetoothGatt,
        service: BluetoothGattService,
        txChar: BluetoothGattCharacteristic?,
        flowChar: BluetoothGattCharacteristic?
    ) {
        // Step 1: subscribe to TX indications
        if (txChar != null) {
            // TX is subscribed with indications; FLOW and RPC_STATUS below use notifications.
            gatt.setCharacteristicNotification(txChar, true)
            val cccd = txChar.getDescriptor(CCCD_UUID)
            if (cccd != null) {
                // Each subscribe waits for its own onDescriptorWrite. A failed or timed-out status
                // is logged, and setup continues.
                val status = executeGattOp("subscribeTX") {
                    cccd.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    gatt.writeDescriptor(cccd)
                }
                DebugLog.i("Subscribed to TX indications (status=$status)")
            }
        }

        // Step 2: subscribe to FLOW control notifications
        if (flowChar != null) {
            gatt.setCharacteristicNotification(flowChar, true)
            val cccd = flowChar.getDescriptor(CCCD_UUID)
            if (cccd != null) {
                val status = executeGattOp("subscribeFLOW") {
                    cccd.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    gatt.writeDescriptor(cccd)
                }
                DebugLog.i("Subscribed to flow control (status=$status)")
            }
        }

        // Step 3: subscribe to RPC STATUS notifications
        val rpcChar = service.getCharacteristic(RPC_STATUS_UUID)
        if (rpcChar != null) {
            gatt.setCharacteristicNotification(rpcChar, true)
            val cccd = rpcChar.getDescriptor(CCCD_UUID)
            if (cccd != null) {
                val status = executeGattOp("subscribeRPC_STATUS") {
                    cccd.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    gatt.writeDescriptor(cccd)
                }
                DebugLog.i("Subscribed to RPC status (status=$status)")
            }
        }

        // Step 4: read initial flow control value
        if (flowChar != null) {
            try {
                executeGattOp("readFLOW") {
                    gatt.readCharacteristic(flowChar)
                }
                DebugLog.i("Read initial flow control value: $flowControlValue")
            } catch (e: Exception) {
                DebugLog.w("Failed to read initial flow control: ${e.message}")
            }
        }

        // Step 5: write inactive status to RPC_STATUS (resets previous session state)
        if (rpcChar != null) {
            val status = executeGattOp("resetRpcStatus") {
                // Four zero bytes mark the status as inactive before the session-start frame is
                // written.
                rpcChar.value = byteArrayOf(0, 0, 0, 0)
                gatt.writeCharacteristic(rpcChar)
            }
            DebugLog.i("[GATT] Reset RPC status to inactive (status=$status)")
        }

        // Step 6: signal ready
        _state.value = ConnectionState.CONNECTED
        DebugLog.i("=== FLIPPER BLE SERIAL READY ===")

        // Give Flipper a moment before RPC session init
        delay(500)

        // This launches the session and returns. CONNECTED is already published, so commands sent
        // meanwhile go out over raw CLI.
        initRpcSession()
    }

    /**
     * Read the Battery Service → Battery Level characteristic (if it has
     * PROPERTY_READ), then subscribe to its notifications (if it has
     * PROPERTY_NOTIFY and a CCCD). A failed read skips the subscribe; all
     * failures are logged only.
     */
    @Suppress("DEPRECATION")
    private suspend fun readBatteryLevel(gatt: BluetoothGatt) {
        val batteryService = gatt.getService(BATTERY_SERVICE_UUID)
        if (batteryService == null) {
            DebugLog.d("Battery service not found")
            return
        }
        val batteryChar = batteryService.getCharacteristic(BATTERY_LEVEL_UUID)
        if (batteryChar == null) {
            DebugLog.d("Battery level characteristic not found")
            return
        }

        val canRead = (batteryChar.properties and BluetoothGattCharacteristic.PROPERTY_READ) != 0
        val canNotify = (batteryChar.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0

        // The read goes through [executeGattOp] so it serializes with the other
        // GATT ops; the value itself is published by [handleCharacteristicRead].
        if (canRead) {
            DebugLog.d("Reading battery level (serialized)...")
            val status = try {
                executeGattOp("readBATTERY") {
                    gatt.readCharacteristic(batteryChar)
                }
            } catch (e: Exception) {
                DebugLog.w("readBATTERY threw ${e.message} — skipping battery subscribe")
                return
            }
            // A non-success read status skips the subscribe. A characteristic without
            // PROPERTY_READ still goes on to subscribe.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                DebugLog.w("readBATTERY returned status=$status — skipping battery subscribe")
                return
            }
        } else {
            DebugLog.d("Battery characteristic lacks PROPERTY_READ — skipping read")
        }

        // Subscribe for push updates (optional).
        if (!canNotify) {
            DebugLog.d("Battery characteristic lacks PROPERTY_NOTIFY — skipping subscribe")
            return
        }
        val cccd = batteryChar.getDescriptor(CCCD_UUID)
        if (cccd == null) {
            DebugLog.d("Battery CCCD descriptor absent — skipping subscribe")
            return
        }
        // A false result from the local enable skips the CCCD write.
        val notifyEnabled = gatt.setCharacteristicNotification(batteryChar, true)
        if (!notifyEnabled) {
            DebugLog.w("setCharacteristicNotification(battery)=false — skipping subscribe")
            return
        }
        try {
            executeGattOp("subscribeBATTERY") {
                cccd.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                gatt.writeDescriptor(cccd)
            }
        } catch (e: Exception) {
            // Battery push updates are optional; don't surface an error.
            DebugLog.w("subscribeBATTERY threw ${e.message} — battery updates disabled")
        }
    }

    /**
     * Schedule a reconnect job.
     * - `reconnectAttempts` in [0, FAST_RECONNECT_ATTEMPTS) → fast retries at 1s/2s/4s
     * - afterwards → slow-poll every SLOW_POLL_DELAY_MS
     *
     * Honors [isForceDisconnected]: once the user has disconnected, the job
     * exits without reconnecting.
     */
    private var reconnectJob: Job? = null

    private fun scheduleReconnect() {
        // Only one reconnect job is pending at a time; a new schedule replaces the old one.
        reconnectJob?.cancel()
        reconnectJob = serviceScope.launch {
            // Once reconnectAttempts reaches FAST_RECONNECT_ATTEMPTS (3), every later call takes
            // the slow branch. Only a STATE_CONNECTED callback (or a disconnect()) sets the
            // counter back to 0.
            if (reconnectAttempts < FAST_RECONNECT_ATTEMPTS) {
                // Exponential 1s/2s/4s for first FAST_RECONNECT_ATTEMPTS
                val delayMs = RECONNECT_FAST_BASE_MS shl reconnectAttempts
                DebugLog.i("Reconnect fast attempt ${reconnectAttempts + 1}/$FAST_RECONNECT_ATTEMPTS in ${delayMs}ms...")
                delay(delayMs)
                if (isForceDisconnected.value) {
                    DebugLog.d("Reconnect cancelled — gate closed")
                    return@launch
                }
                reconnectAttempts++
                attemptReconnect()
            } else {
                if (!slowPollActive) {
                    DebugLog.i("Fast reconnect exhausted after $FAST_RECONNECT_ATTEMPTS attempts — entering slow-poll (${SLOW_POLL_DELAY_MS}ms intervals)")
                    slowPollActive = true
                }
                // The gate is checked before and after the 60s wait, so a disconnect() during the
                // wait stops the attempt.
                if (isForceDisconnected.value) return@launch
                delay(SLOW_POLL_DELAY_MS)
                if (isForceDisconnected.value) return@launch
                DebugLog.d("Slow-poll reconnect attempt...")
                attemptReconnect()
            }
        }
    }

    /**
     * Start a reconnect attempt — prefers direct address reconnect, falls back to scan.
     */
    private fun attemptReconnect() {
        val addr = lastConnectedAddress
        val name = lastConnectedName
        // Both the address and the name are needed for a direct reconnect. Otherwise this falls
        // back to a name scan, which startScan ignores while SCANNING or CONNECTED.
        if (addr != null && name != null) {
            DebugLog.i("Reconnecting to $name ($addr) by address...")
            connectToDevice(name, addr)
        } else {
            startScan()
        }
    }

    /**
     * On GATT 133: close the failed gatt, tear down the connection state and,
     * unless the gate is closed or auto-reconnect is off, run the recovery on
     * [serviceScope].
     */
    private fun handleGatt133(gatt: BluetoothGatt) {
        DebugLog.w("handleGatt133: closing failed gatt + scheduling bond-cycle recovery")
        try {
            // A close on an already closed gatt is tolerated here.
            gatt.close()
        } catch (_: Exception) {
            // Already closed; nothing to do.
        }
        if (bluetoothGatt === gatt) {
            bluetoothGatt = null
            rxCharacteristic = null
        }
        connectionScope?.cancel()
        connectionScope = null
        // Reset the protobuf RPC layer so the next connect can re-init cleanly, as on
        // STATE_DISCONNECTED.
        rpc.reset()
        rpcInitStarted = false
        // Teardown always runs. The gate and autoReconnect only decide whether recovery follows.
        _state.value = ConnectionState.DISCONNECTED
        // Also unblock a pending disconnect().
        disconnectCompleteDeferred?.complete(Unit)

        val device = gatt.device
        // The stored address and name win over the failed gatt's device, so recovery targets the
        // last chosen Flipper.
        val address = lastConnectedAddress ?: device.address
        val name = lastConnectedName ?: device.name ?: "Flipper"
        if (isForceDisconnected.value || !autoReconnect) {
            DebugLog.d("handleGatt133: gate closed or autoReconnect off — not recovering")
            return
        }

        // Recovery: let the stack release the closed gatt, wait for any bonding in
        // progress to settle, then reconnect unless the user disconnected meanwhile.
        serviceScope.launch {
            delay(GATT_133_POST_CLOSE_DELAY_MS)
            // The wait polls every 500ms for as long as bonding is in progress, with no upper
            // bound, and exits early if the gate closes.
            while (device.bondState == BluetoothDevice.BOND_BONDING) {
                if (isForceDisconnected.value) return@launch
                delay(BOND_WAIT_DELAY_MS)
            }
            if (isForceDisconnected.value) return@launch
            connectToDevice(name, address)
        }
    }

    /**
     * Calls the hidden `BluetoothGatt.refresh()` via reflection. Returns its
     * result, or `false` if the call fails.
     */
    private fun refreshGattCache(gatt: BluetoothGatt): Boolean {
        return try {
            val method = gatt.javaClass.getMethod("refresh")
            // A non-Boolean or null result counts as false, as does any reflection failure.
            val result = method.invoke(gatt) as? Boolean ?: false
            DebugLog.i("refreshGattCache: BluetoothGatt.refresh() → $result")
            result
        } catch (e: Exception) {
            DebugLog.w("refreshGattCache failed: ${e.javaClass.simpleName}: ${e.message}")
            false
        }
    }

    /** Reboot pattern: an earlier connection existed and Δ is within 1..FLIPPER_REBOOT_THRESHOLD_MS. */
    private fun detectFlipperReboot(delta: Long): Boolean =
        wasEverConnected && lastDisconnectEpoch > 0L && delta in 1L..FLIPPER_REBOOT_THRESHOLD_MS

    /** Subscribes to Service Changed indications on the Generic Attribute service, if present. */
    @Suppress("DEPRECATION")
    private fun subscribeServiceChangedIfPresent(gatt: BluetoothGatt) {
        val gapService = gatt.getService(UUID.fromString("00001801-0000-1000-8000-00805f9b34fb"))
        val serviceChanged = gapService?.getCharacteristic(SERVICE_CHANGED_UUID) ?: return
        try {
            gatt.setCharacteristicNotification(serviceChanged, true)
            val cccd = serviceChanged.getDescriptor(CCCD_UUID)
            if (cccd != null) {
                val scope = connectionScope
                if (scope != null) {
                    // The CCCD write is launched and not awaited, so the log line below is written
                    // before the write completes.
                    scope.launch {
                        executeGattOp("subscribeServiceChanged") {
                            cccd.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                            gatt.writeDescriptor(cccd)
                        }
                    }
                }
            }
            DebugLog.d("Subscribed to Service Changed indications")
        } catch (e: Exception) {
            DebugLog.d("Service Changed subscription not available: ${e.message}")
        }
    }

    private fun isFlipperAppInstalled(): Boolean = try {
        // If this package is present, the scan timeout message points at the other app holding the
        // single BLE link.
        context.packageManager.getPackageInfo("com.alsarix.app", 0)
        true
    } catch (_: PackageManager.NameNotFoundException) {
        false
    }

    private fun permStr(result: Int): String = if (result == PackageManager.PERMISSION_GRANTED) "GRANTED" else "DENIED"

    /**
     * Final teardown: closes the gate, disables auto-reconnect, cancels the
     * reconnect job, sends a best-effort RPC stop-session, cancels both scopes,
     * then disconnects and closes the gatt.
     */
    fun destroy() {
        DebugLog.i("destroy() — tearing down FlipperBle")
        isForceDisconnected.value = true
        autoReconnect = false
        // Cancel pending reconnect work before tearing down scopes.
        reconnectJob?.cancel()
        reconnectJob = null

        if (rpc.isSessionStarted) {
            // Best-effort STOP_SESSION; not awaited.
            serviceScope.launch {
                try {
                    val stopMsg = rpc.buildStopSessionMessage()
                    val frame = rpc.encodeMessage(stopMsg)
                    writeToFlipper(frame)
                } catch (_: Exception) {
                    // Ignored — Flipper may be unreachable.
                }
            }
        }

        // destroy() does not wait for the disconnect callback. The gatt is closed right after
        // disconnect(), and with serviceScope cancelled no reconnect can be scheduled.
        connectionScope?.cancel()
        connectionScope = null
        serviceScope.cancel()
        bluetoothGatt?.disconnect()
        bluetoothGatt?.close()
        bluetoothGatt = null
        rxCharacteristic = null
    }

    // ─── Test-only accessors ───────────────────────────────────────

    /** Test-only: expose the force-disconnect gate. */
    internal fun _testIsForceDisconnected(): Boolean = isForceDisconnected.value

    /** Test-only: expose the connection-scope activeness for race tests. */
    internal fun _testConnectionScopeActive(): Boolean = connectionScope?.isActive == true

    /** Test-only: expose the reconnect attempts counter (fast/slow thresholds). */
    internal fun _testReconnectAttempts(): Int = reconnectAttempts

    /** Test-only: expose the slow-poll flag. */
    internal fun _testSlowPollActive(): Boolean = slowPollActive

    /**
     * Test-only shim over the private [detectFlipperReboot] heuristic. Sets
     * [wasEverConnected] and stamps [lastDisconnectEpoch] with the current time
     * so only [delta] decides the result.
     */
    internal fun _testDetectFlipperReboot(delta: Long): Boolean {
        // Setting both fields makes the guard terms true, so only delta's range (1..5000ms)
        // decides the result.
        wasEverConnected = true
        lastDisconnectEpoch = System.currentTimeMillis()
        return detectFlipperReboot(delta)
    }

    /** Test-only: invoke the private [handleGatt133] in isolation. */
    internal fun _testCallHandleGatt133Recovery(gatt: BluetoothGatt) {
        handleGatt133(gatt)
    }

    /**
     * Test-only: mirror the STATE_DISCONNECTED handling (deferred completion,
     * connection-scope teardown, state update) without a real `BluetoothGatt`.
     */
    internal fun _testSimulateDisconnectCallback() {
        // gatt.close(), rpc reset and the reconnect decision are not mirrored here.
        lastDisconnectEpoch = System.currentTimeMillis()
        disconnectCompleteDeferred?.complete(Unit)
        connectionScope?.cancel()
        connectionScope = null
        _state.value = ConnectionState.DISCONNECTED
    }

    /** Test-only: set [wasEverConnected] directly. */
    internal fun _testForceWasEverConnected(value: Boolean) {
        wasEverConnected = value
    }

    /** Test-only — reset all per-instance state so isolation tests can reuse a [FlipperBle]. */
    internal fun _testResetForTest() {
        // The gate is reset to its initial closed value, as on a fresh instance.
        isForceDisconnected.value = true
        autoReconnect = true
        wasEverConnected = false
        reconnectAttempts = 0
        slowPollActive = false
        reconnectJob?.cancel()
        reconnectJob = null
        connectionScope?.cancel()
        connectionScope = null
        lastDisconnectEpoch = 0
    }

    /** Test-only: open the gate and allocate a fresh [connectionScope], as a connect attempt does. */
    internal fun _testOpenConnectionScope() {
        isForceDisconnected.value = false
        connectionScope?.cancel()
        connectionScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    }

    /**
     * Test-only: directly schedule a reconnect cycle and return its
     * [Job] so tests can assert on its cancellation.
     */
    internal fun _testScheduleReconnectAndGetJob(): Job? {
        scheduleReconnect()
        return reconnectJob
    }

    companion object {
        // ─── Flipper GATT UUIDs ────────────────────────────────────────
        val SERVICE_UUID: UUID = UUID.fromString("8fe5b3d5-2e7f-4a98-2a48-7acc60fe0000")
        val TX_CHAR_UUID: UUID = UUID.fromString("19ed82ae-ed21-4c9d-4145-228e61fe0000")
        val RX_CHAR_UUID: UUID = UUID.fromString("19ed82ae-ed21-4c9d-4145-228e62fe0000")
        val FLOW_CHAR_UUID: UUID = UUID.fromString("19ed82ae-ed21-4c9d-4145-228e63fe0000")
        val RPC_STATUS_UUID: UUID = UUID.fromString("19ed82ae-ed21-4c9d-4145-228e64fe0000")
        val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        val BATTERY_SERVICE_UUID: UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
        val BATTERY_LEVEL_UUID: UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")

        /** Standard BLE Service Changed attribute UUID. */
        val SERVICE_CHANGED_UUID: UUID = UUID.fromString("00002a05-0000-1000-8000-00805f9b34fb")

        // ─── Timeouts & limits ──────────────────────────────────────────
        private const val QUICK_TIMEOUT_MS = 15_000L
        const val SCAN_DURATION_MS = 20_000L
        private const val MAX_WRITE_CHUNK = 243

        /** Upper bound of the disconnect→reconnect gap treated as a Flipper reboot. */
        private const val FLIPPER_REBOOT_THRESHOLD_MS = 5_000L

        /** How long [disconnect] waits for the disconnect callback before closing the gatt itself. */
        internal const val DISCONNECT_AWAIT_TIMEOUT_MS = 2_000L

        /** Poll interval while waiting for bonding to settle during GATT 133 recovery. */
        private const val BOND_WAIT_DELAY_MS = 500L

        /** Pause after closing a GATT that failed with status 133, before recovering. */
        private const val GATT_133_POST_CLOSE_DELAY_MS = 1_000L

        /** Default RPC command timeout. */
        private const val RPC_TIMEOUT_MS = 10_000L

        /**
         * These produce fast delays of 1000, 2000 and 4000ms, then one attempt every 60s.
         */
        private const val RECONNECT_FAST_BASE_MS = 1000L
        private const val FAST_RECONNECT_ATTEMPTS = 3
        private const val SLOW_POLL_DELAY_MS = 60_000L

        /** Commands that stream data for extended periods and need longer timeouts. */
        private val LONG_RUNNING = listOf(
            "subghz rx", "subghz chat", "ir rx", "rfid read",
            "ikey read", "nfc field", "log"
        )

        /** Check if a command is long-running. */
        fun isLongRunning(command: String): Boolean {
            // This is a case-insensitive prefix test on the trimmed command. For example, "
            // SubGhz rx 433" is long-running. Any command beginning with "log" also matches.
            return LONG_RUNNING.any { command.trim().startsWith(it, ignoreCase = true) }
        }
    }
}
