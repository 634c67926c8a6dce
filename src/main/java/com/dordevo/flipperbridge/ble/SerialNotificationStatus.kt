package com.dordevo.flipperbridge.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import android.os.Build

private class SerialNotificationStatus(
    private val gatt: BluetoothGatt,
    private val desc: BluetoothGattDescriptor,
) : () -> Boolean {
    /**
     * API 33 returns a status code; older APIs return a plain boolean. Both map to the same true
     * or false. True means the write was started, not acknowledged.
     */
    override fun invoke(): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        gatt.writeDescriptor(desc, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == BluetoothGatt.GATT_SUCCESS
    } else {
        @Suppress("DEPRECATION")
        run {
            // The value must be stored on desc before the deprecated write sends it.
            desc.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(desc)
        }
    }
}
