/*
 * Runs as a foreground service that owns one FlipperBle instance, hands it to bound clients
 * through LocalBinder, and mirrors its connection state in an ongoing, low-importance
 * notification. onCreate builds FlipperBle, creates the notification channel, goes foreground
 * showing "Idle" and only then starts collecting state. startBridge, connectToDevice and
 * stopBridge pass straight through to FlipperBle. Every notification uses NOTIFICATION_ID, so each
 * update replaces the foreground notification instead of adding a second one. onDestroy stops
 * state collection before tearing FlipperBle down.
 */
package com.dordevo.flipperbridge.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.dordevo.flipperbridge.MainActivity
import com.dordevo.flipperbridge.R
import com.dordevo.flipperbridge.ble.FlipperBle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class BridgeService : Service() {

    companion object {
        private const val TAG               = "BridgeService"
        private const val NOTIFICATION_ID   = 1
    }

    private val binder = LocalBinder()
    /**
     * Main dispatcher keeps notification updates on the main thread; SupervisorJob stops one
     * failed child from cancelling the whole scope, which lives until onDestroy cancels it.
     */
    private val scope  = CoroutineScope(Dispatchers.Main + SupervisorJob())

    inner class LocalBinder : Binder() {
        fun getService(): BridgeService = this@BridgeService
    }

    /**
     * Assigned only in onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException; bound clients reach it through
     * LocalBinder.getService().
     */
    lateinit var flipperBle: FlipperBle
        private set
    override fun onCreate() {
        super.onCreate()
        flipperBle = FlipperBle(applicationContext)
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
            NotificationChannel("flipper_bridge_service", "Flipper Bridge", NotificationManager.IMPORTANCE_LOW)
        )
        // The channel must exist before this call, and its id must match the one used in
        // buildNotification.
        startForeground(NOTIFICATION_ID, buildNotification("Idle"))
        // Must run after flipperBle is assigned, because the collector reads flipperBle.state.
        observeState()
    }

    override fun onBind(intent: Intent?): IBinder = binder

    /**
     * The intent is ignored; START_STICKY lets the system recreate the service after it is killed,
     * and that goes through onCreate with a fresh FlipperBle.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int =
        START_STICKY

    fun startBridge() {
        Log.i(TAG, "Starting bridge — scanning for Flipper...")
        flipperBle.startScan()
    }

    fun connectToDevice(name: String, address: String) {
        Log.i(TAG, "Starting bridge — connecting to $name ($address)")
        flipperBle.connectToDevice(name, address)
    }

    fun stopBridge() {
        Log.i(TAG, "Stopping bridge")
        flipperBle.disconnect()
        // Shows "Idle" at once; any later state emission from flipperBle overwrites this text
        // through observeState.
        updateNotification("Idle")
    }

    private fun observeState() {
        scope.launch {
            // Only state is collected, so a change in deviceName alone does not refresh the
            // notification text.
            flipperBle.state.collectLatest { state ->
                val status = when (state) {
                    FlipperBle.ConnectionState.DISCONNECTED -> "Disconnected"
                    FlipperBle.ConnectionState.SCANNING     -> "Scanning..."
                    FlipperBle.ConnectionState.CONNECTING   -> "Connecting..."
                    FlipperBle.ConnectionState.CONNECTED    -> {
                        // Reads the name at the moment CONNECTED arrives; a null name falls back
                        // to "Flipper".
                        val name = flipperBle.deviceName.value ?: "Flipper"
                        "Connected to $name"
                    }
                }
                updateNotification(status)
            }
        }
    }

    private fun buildNotification(status: String): Notification {
        val tapIntent = Intent(this, MainActivity::class.java).apply {
            // SINGLE_TOP reuses MainActivity when it is already on top instead of stacking another
            // copy.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            this, 0, tapIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        return NotificationCompat.Builder(this, "flipper_bridge_service")
            .setContentTitle("FlipperBridge Pro")
            .setContentText(status)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setSilent(true)
            .build()
    }

    fun updateNotification(status: String) {
        val notification = buildNotification(status)
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(NOTIFICATION_ID, notification)
    }

    override fun onDestroy() {
        // Cancelling first stops the state collector before FlipperBle is destroyed beneath it.
        scope.cancel()
        flipperBle.destroy()
        super.onDestroy()
    }
}
