/*
 * Writes the enable-indication value to the given descriptor through the API 33 call or the
 * deprecated one, returning true only when the request was started.
 */
package com.dordevo.flipperbridge.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import android.os.Build

private class ServiceChangedIndicationStatus(
    private val gatt: BluetoothGatt,
    private val desc: BluetoothGattDescriptor,
) : () -> Boolean {
    override fun invoke(): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // Any status other than GATT_SUCCESS maps to false.
        gatt.writeDescriptor(desc, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE) == BluetoothGatt.GATT_SUCCESS
    } else {
        @Suppress("DEPRECATION")
        run {
            desc.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
            gatt.writeDescriptor(desc)
        }
    }
}
