/*
 * Shows a modal dialog with the DebugLog contents as selectable monospace text inside a scroll
 * view, scrolled to the newest lines. It offers buttons to copy the whole log to the clipboard or
 * to clear it. The displayed text is a snapshot taken when show() runs. Each button reads or
 * changes DebugLog directly.
 */
package com.dordevo.flipperbridge.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.dordevo.flipperbridge.data.DebugLog

class DebugLogDialog(private val context: Context) {

    fun show() {
        val scrollView = ScrollView(context).apply {
            // These padding values are raw pixels, not dp.
            setPadding(24, 16, 24, 16)
        }
        val logText = TextView(context).apply {
            // An empty log shows this placeholder text, but Copy All would still copy an empty
            // string.
            text = DebugLog.getAll().ifEmpty { "(no log entries yet — tap Connect first)" }
            textSize = 11f
            setTextIsSelectable(true)
            typeface = Typeface.MONOSPACE
        }
        scrollView.addView(logText)
        // Auto-scroll to bottom
        scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }

        // Each of the three buttons also dismisses the dialog, so after Clear the emptied log is
        // not shown.
        AlertDialog.Builder(context)
            .setTitle("Debug Log")
            .setView(scrollView)
            .setPositiveButton("Copy All") { _, _ ->
                val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Reads DebugLog again rather than the text on screen, so entries added after the
                // dialog opened are copied too.
                cm.setPrimaryClip(ClipData.newPlainText("FlipperBridge Debug Log", DebugLog.getAll()))
                Toast.makeText(context, "Log copied to clipboard", Toast.LENGTH_SHORT).show()
            }
            .setNeutralButton("Clear") { _, _ ->
                DebugLog.clear()
                Toast.makeText(context, "Log cleared", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Close", null)
            .show()
    }
}
