/*
 * Sends one byte chunk to a characteristic as a with-response write, returning whether the request
 * started.
 */
package com.dordevo.flipperbridge.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Build

private class WriteChunkStatus(
    private val gatt: BluetoothGatt,
    private val char: BluetoothGattCharacteristic,
    private val chunk: ByteArray,
) : () -> Boolean {
    override fun invoke(): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        gatt.writeCharacteristic(char, chunk, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothGatt.GATT_SUCCESS
    } else {
        @Suppress("DEPRECATION")
        run {
            // Writes before API 33 send whatever the characteristic holds, so the chunk and write
            // type are stored on it just before the call.
            char.value = chunk
            char.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            gatt.writeCharacteristic(char)
        }
    }
}
