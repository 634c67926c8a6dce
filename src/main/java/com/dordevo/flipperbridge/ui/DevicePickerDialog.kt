package com.dordevo.flipperbridge.ui

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.dordevo.flipperbridge.data.DebugLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("MissingPermission")
class DevicePickerDialog(
    private val context: Context,
    private val onDeviceSelected: (name: String, address: String) -> Unit
) {

    private var scanner: BluetoothLeScanner? = null
    private var dialog: AlertDialog? = null
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    private val devices = mutableListOf<BleDevice>()
    private lateinit var adapter: ArrayAdapter<BleDevice>

    data class BleDevice(val name: String, val address: String, var rssi: Int) {
        // ArrayAdapter uses this as the row text.
        override fun toString() = "$name  ($rssi dBm)"
    }

    fun show() {
        devices.clear()
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, devices)
        val listView = ListView(context).apply {
            this.adapter = this@DevicePickerDialog.adapter
            onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                val device = devices[position]
                DebugLog.i("User selected device: ${device.name} (${device.address})")
                stopScan()
                dialog?.dismiss()
                onDeviceSelected(device.name, device.address)
            }
        }

        val infoText = TextView(context).apply {
            text = "Scanning for BLE devices..."
            setPadding(48, 32, 48, 16)
            textSize = 14f
        }

        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(infoText)
            addView(listView)
        }

        dialog = AlertDialog.Builder(context)
            .setTitle("Select Your Flipper")
            .setView(layout)
            .setNegativeButton("Cancel") { _, _ ->
                stopScan()
            }
            .setOnDismissListener { stopScan() }
            .show()

        startScan(infoText)
    }

    private fun startScan(infoText: TextView) {
        // Without an adapter or LE scanner nothing is scanned and no timeout is set, so the text
        // stays "Scanning...".
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return
        scanner = bluetoothAdapter.bluetoothLeScanner ?: return

        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()

        scanner?.startScan(null, settings, scanCallback)

        // Auto-stop after 10 seconds
        scope.launch {
            delay(10_000)
            infoText.text = "Scan complete — ${devices.size} devices found. Tap to connect."
            stopScan()
        }
    }

    private fun stopScan() {
        // This runs from the item tap, Cancel, dismiss and the timeout, so it often runs twice; a
        // failing stopScan is swallowed, and cancelling the children again does nothing.
        try { scanner?.stopScan(scanCallback) } catch (_: Exception) { }
        // Cancelling the scope's children drops the pending 10-second timeout and any queued list
        // refreshes, and leaves the scope usable when the picker is shown again.
        scope.coroutineContext.cancelChildren()
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val name = result.device.name ?: return // skip unnamed devices
            val address = result.device.address
            val rssi = result.rssi

            // Devices are keyed by address, so the name from the first sighting is kept.
            val existing = devices.find { it.address == address }
            if (existing != null) {
                existing.rssi = rssi
            } else {
                devices.add(BleDevice(name, address, rssi))
                // Order is fixed only when a device is added; later RSSI updates change its label
                // but not its position.
                devices.sortByDescending { it.rssi }
            }
            // The list refresh must run on the main thread.
            scope.launch(Dispatchers.Main) {
                adapter.notifyDataSetChanged()
            }
        }

        override fun onScanFailed(errorCode: Int) {
            DebugLog.e("Device picker scan failed: $errorCode")
        }
    }
}
