package com.dordevo.flipperbridge.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

// Starts a read of the battery level characteristic.
internal class BatteryStatusRead(
    private val gatt: BluetoothGatt,
    private val batteryChar: BluetoothGattCharacteristic
) : () -> Boolean {
    /**
     * False means the read did not start; the value arrives later through the GATT callback.
     */
    override fun invoke(): Boolean = gatt.readCharacteristic(batteryChar)
}
