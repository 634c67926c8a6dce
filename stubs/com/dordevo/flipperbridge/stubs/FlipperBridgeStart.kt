/*
 * The start: runs the app under Robolectric with the stand-ins. It does the host's and the
 * user's part: taps Connect, adds a Custom connection to the stand-in AI server through
 * SettingsDialog when none is saved, types each message of -Dchat (split at "|") and taps Send,
 * then prints the status line, every message the list shows and the notification's text.
 * -Dcli=true makes the stand-in Flipper ignore start_rpc_session, so commands go over the raw CLI.
 *
 *   mvn -q test -Dtest=FlipperBridgeStart -Dchat="run ping|run storage list /ext"
 */
package com.dordevo.flipperbridge.stubs

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.dordevo.flipperbridge.R
import com.dordevo.flipperbridge.data.Preferences
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FlipperBridgeStart {

    @Test
    fun run() {
        val chat = System.getProperty("chat", "run storage list /ext").split("|").map { it.trim() }.filter { it.isNotEmpty() }
        val flipper = FlipperZeroStub().apply {
            ignoreRpcSession = System.getProperty("cli") == "true"
            advertise()
        }
        val ai = AiServerStub()
        val host = AppHost()

        host.tap(R.id.connect_button)
        host.waitFor(20_000) { host.status().contains("CONNECTED") && host.status().contains("battery") }
        // Give the RPC session (or its fallback to the raw CLI) time to settle.
        Thread.sleep(if (flipper.ignoreRpcSession) 6_000 else 1_500)

        if (!Preferences(host.app).isConfigured()) {
            host.tap(R.id.settings_button)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // The add form's fields: name, description, API key, server URL, model.
            val inputs = dialog.window!!.decorView.findAll(EditText::class.java)
            inputs[0].setText("Stand-in server")
            inputs[3].setText("${ai.baseUrl}/local/v1/chat/completions")
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            host.idle()
        }

        for (message in chat) {
            host.type(message)
            val before = host.messages().size
            host.tap(R.id.send_button)
            host.waitFor(60_000) {
                val shown = host.messages()
                shown.size > before + 1 && shown.none { it.startsWith("[⚡") } && !shown.last().startsWith("[🐬]")
            }
        }

        println("=== Status: ${host.status()}")
        println("=== Messages:")
        host.messages().forEach { println(it); println("---") }
        println("=== Notification: ${host.notificationText()}")
        host.close()
        ai.close()
    }
}

/** Every view of type [type] under this view, in layout order. */
fun <T : View> View.findAll(type: Class<T>): List<T> =
    listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this)) +
        if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).findAll(type) } else emptyList()
