package com.dordevo.flipperbridge.data

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** In-memory log shown by the Debug Log dialog; every line also goes to logcat. */
object DebugLog {

    private const val TAG = "FlipperBridge"
    private val lines = mutableListOf<String>()
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)

    fun i(message: String) = add("I", message).also { Log.i(TAG, message) }
    fun d(message: String) = add("D", message).also { Log.d(TAG, message) }
    fun w(message: String) = add("W", message).also { Log.w(TAG, message) }
    fun e(message: String) = add("E", message).also { Log.e(TAG, message) }

    /** All lines as one text, "" when empty. */
    @Synchronized
    fun getAll(): String = lines.joinToString("\n")

    @Synchronized
    fun clear() = lines.clear()

    @Synchronized
    private fun add(level: String, message: String) {
        lines.add("${timeFormat.format(Date())} $level $message")
    }
}
