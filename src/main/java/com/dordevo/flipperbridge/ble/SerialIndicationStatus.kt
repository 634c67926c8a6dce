/*
 * Enables indications by writing the enable-indication value to the given descriptor, returning
 * whether the platform started the write.
 */
package com.dordevo.flipperbridge.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import android.os.Build

private class SerialIndicationStatus(
    private val gatt: BluetoothGatt,
    private val desc: BluetoothGattDescriptor,
) : () -> Boolean {
    override fun invoke(): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        gatt.writeDescriptor(desc, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE) == BluetoothGatt.GATT_SUCCESS
    } else {
        @Suppress("DEPRECATION")
        run {
            // Older APIs send the value stored on the descriptor, so it is assigned before
            // writing.
            desc.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
            gatt.writeDescriptor(desc)
        }
    }
}
