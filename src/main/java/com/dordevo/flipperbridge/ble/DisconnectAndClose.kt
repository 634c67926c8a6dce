package com.dordevo.flipperbridge.ble

import android.bluetooth.BluetoothGatt
import com.dordevo.flipperbridge.data.DebugLog
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withTimeout

internal suspend fun FlipperBle.disconnectAndClose(gattHandle: BluetoothGatt?) {
    // If the await throws anything other than a timeout, the finally block still runs the cleanup
    // before the exception propagates.
    try {
        // Give STATE_DISCONNECTED up to 2s to fire before forcing the close.
        withTimeout(FlipperBle.DISCONNECT_AWAIT_TIMEOUT_MS) { awaitDisconnectComplete() }
        DebugLog.d("disconnect: STATE_DISCONNECTED callback fired — proceeding to close")
    } catch (e: TimeoutCancellationException) {
        DebugLog.w("disconnect: callback did not fire in 2000ms — forcing close")
    } finally {
        // The handle is closed whether the callback arrived or timed out.
        gattHandle?.close()
        // Only tear down shared state if no newer connection owns it — guards
        // against a late close() from a superseded GATT wiping a fresh
        // connection's gatt, characteristic, scope, deferred and state.
        if (bluetoothGatt === gattHandle) {
            bluetoothGatt = null
            rxCharacteristic = null
            // Cancels work tied to this connection; clearing the deferred means the next disconnect
            // needs a new one.
            connectionScope?.cancel()
            connectionScope = null
            disconnectCompleteDeferred = null
            _state.value = FlipperBle.ConnectionState.DISCONNECTED
            _deviceName.value = null
            DebugLog.i("Disconnected (paired disconnect+close complete)")
        }
    }
}
