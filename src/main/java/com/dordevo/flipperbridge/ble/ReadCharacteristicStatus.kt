/*
 * Wraps a characteristic read as a function that returns whether Android accepted the request; the
 * value arrives later.
 */
package com.dordevo.flipperbridge.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

private class ReadCharacteristicStatus(
    private val gatt: BluetoothGatt,
    private val char: BluetoothGattCharacteristic,
) : () -> Boolean {
    override fun invoke(): Boolean = gatt.readCharacteristic(char)
}
