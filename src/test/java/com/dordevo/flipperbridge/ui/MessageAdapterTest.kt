/*
 * Binds one message at a time through MessageAdapter into a bare FrameLayout and reads the role
 * label and terminal views the holder fills. The adapter shares ChatHistory with the test, so
 * setting countdownSeconds between binds changes the next label.
 */
package com.dordevo.flipperbridge.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dordevo.flipperbridge.R
import com.dordevo.flipperbridge.data.ChatHistory
import com.dordevo.flipperbridge.data.CommandStatus
import com.dordevo.flipperbridge.data.UiMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MessageAdapterTest {

    private val history = ChatHistory()
    private val adapter = MessageAdapter(history)
    private val parent = FrameLayout(RuntimeEnvironment.getApplication())

    private fun bind(message: UiMessage): View {
        // The holder is created and bound by hand at position 0 with view type 0, without a
        // RecyclerView.
        adapter.submitList(listOf(message))
        val holder = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(holder, 0)
        return holder.itemView
    }

    private fun command(status: CommandStatus, output: String = "") =
        UiMessage("flipper", "ping", isCommand = true, commandStatus = status, terminalOutput = output)

    private fun role(message: UiMessage) = bind(message).findViewById<TextView>(R.id.message_role).text.toString()

    /** The terminal's text, or null when the terminal is hidden. */
    private fun terminal(message: UiMessage): String? {
        val view = bind(message)
        if (view.findViewById<View>(R.id.terminal_container).visibility != View.VISIBLE) return null
        return view.findViewById<TextView>(R.id.terminal_text).text.toString()
    }

    @Test
    fun statusAndRoleLabels() {
        assertEquals("⚡ EXECUTING", role(command(CommandStatus.EXECUTING)))
        history.countdownSeconds = 12
        // A countdown of 12 turns the executing label into a scanning one with the seconds; -1
        // restores the plain label.
        assertEquals("⚡ SCANNING  12s", role(command(CommandStatus.EXECUTING)))
        history.countdownSeconds = -1
        assertEquals("✓ COMPLETE", role(command(CommandStatus.COMPLETE)))
        assertEquals("✗ FAILED", role(command(CommandStatus.FAILED)))
        // NONE status is shown as queued.
        assertEquals("▶ QUEUED", role(command(CommandStatus.NONE)))
        assertEquals("YOU", role(UiMessage("user", "hi")))
        assertEquals("🐬", role(UiMessage("thinking", "Scheming.")))
        assertEquals("🐬 FLIPPER", role(UiMessage("assistant", "Hello")))
    }

    @Test
    fun terminalOutputIsShapedAndShownOnlyWhileRunningOrWithOutput() {
        val long = "x".repeat(100)
        // Carriage returns and the blank line are dropped, and each line gets "> ". The
        // 100-character line is cut to 80.
        assertEquals("> ok\n> line2\n> ${"x".repeat(80)}", terminal(command(CommandStatus.COMPLETE, "ok\r\n\r\nline2\n$long")))
        // While executing with no output, two placeholder lines are shown.
        assertEquals("> sending command...\n> awaiting response...", terminal(command(CommandStatus.EXECUTING)))
        assertEquals(null, terminal(command(CommandStatus.COMPLETE)))
        // The terminal is hidden when the command finished without output, or when it failed even
        // with output.
        assertEquals(null, terminal(command(CommandStatus.FAILED, "Error: ERROR")))
    }
}
