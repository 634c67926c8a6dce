/*
 * Hands the GATT handle, service and both characteristics straight to setupFlipperSerial, adding
 * no checks, ordering or error handling of its own.
 */
package com.dordevo.flipperbridge.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

// Runs the serial setup once services have been discovered.
internal suspend fun FlipperBle.setupSerialAfterServices(
    gatt: BluetoothGatt,
    service: BluetoothGattService,
    txChar: BluetoothGattCharacteristic,
    flowChar: BluetoothGattCharacteristic
) {
    setupFlipperSerial(gatt, service, txChar, flowChar)
}
