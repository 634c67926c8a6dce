/*
 * Enables notifications on a descriptor when invoked, returning whether the write was started.
 */
package com.dordevo.flipperbridge.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import android.os.Build

// Android 13+ deprecated write-descriptor; selecting the API level at runtime.
internal class EnableNotificationWrite(
    private val gatt: BluetoothGatt,
    private val desc: BluetoothGattDescriptor
) : () -> Boolean {
    override fun invoke(): Boolean =
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33+ takes the value directly and returns a status code, which is compared with
            // GATT_SUCCESS to give a Boolean.
            gatt.writeDescriptor(desc, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) ==
                BluetoothGatt.GATT_SUCCESS
        } else {
            // Older APIs write whatever value the descriptor holds, so it must be set first.
            desc.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(desc)
        }
}
