package com.dordevo.flipperbridge.ble

import android.bluetooth.BluetoothDevice
import com.dordevo.flipperbridge.data.DebugLog
import kotlinx.coroutines.delay

// GATT status-133 recovery: if the device is bonded, removes the bond and
// re-creates it, then waits briefly and issues a fresh connect unless the
// user forced a disconnect in the meantime.
internal suspend fun FlipperBle.runGatt133Recovery(device: BluetoothDevice, name: String, addr: String) {
    val bonded = device.bondState == BluetoothDevice.BOND_BONDED
    if (bonded) {
        try {
            // removeBond() is hidden API, so it is invoked through reflection.
            val removeMethod = device.javaClass.getMethod("removeBond")
            // A null or non-Boolean result counts as false, and the bond cycle continues either
            // way.
            val ok = removeMethod.invoke(device) as? Boolean ?: false
            DebugLog.i("handleGatt133: removeBond() → $ok")
            delay(500)
            // The return value of createBond() is ignored; the fixed delays stand in for waiting
            // on the bond state.
            device.createBond()
            DebugLog.i("handleGatt133: createBond() issued — waiting for bond state change")
            delay(1000)
        } catch (e: Exception) {
            DebugLog.w("handleGatt133: bond cycle failed (${e.message}) — proceeding anyway")
        }
    }
    // Brief settle before reconnect
    delay(1000)
    // Checked only after every delay: about 2.5s when bonded, 1s otherwise.
    if (isForceDisconnected.value) return
    DebugLog.i("handleGatt133: issuing fresh connectGatt to $name ($addr)")
    connectToDevice(name, addr)
}
