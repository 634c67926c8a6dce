/*
 * Writes one zero byte to the RPC status characteristic and reports whether Android accepted the
 * request, not whether the device acknowledged it.
 */
package com.dordevo.flipperbridge.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Build

private class RpcStatusWriteStatus(
    private val gatt: BluetoothGatt,
    private val rpcStatusChar: BluetoothGattCharacteristic,
) : () -> Boolean {
    override fun invoke(): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        gatt.writeCharacteristic(
            rpcStatusChar,
            byteArrayOf(0),
            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
        ) == BluetoothGatt.GATT_SUCCESS
    } else {
        @Suppress("DEPRECATION")
        run {
            // Before API 33 the payload and write type live on the characteristic object, so both
            // are set before the write call.
            rpcStatusChar.value = byteArrayOf(0)
            rpcStatusChar.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            gatt.writeCharacteristic(rpcStatusChar)
        }
    }
}
