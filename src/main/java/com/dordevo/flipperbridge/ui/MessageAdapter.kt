/*
 * Shows chat messages in a RecyclerView as bubbles in four styles: command cards with status and
 * an optional terminal panel, user messages, animated "thinking" rows, and all other roles as
 * Flipper replies. Messages arrive through submitList, which replaces the whole list, or
 * addMessage, which appends one. Each bind resets the reused holder before styling it. Looping
 * ObjectAnimators are kept in two maps keyed by adapter position, which the adapter and its inner
 * holder share. They are canceled when the list is replaced, when a view is recycled, and at the
 * start of each bind for that position.
 */
package com.dordevo.flipperbridge.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.dordevo.flipperbridge.R
import com.dordevo.flipperbridge.data.ChatHistory
import com.dordevo.flipperbridge.data.CommandStatus
import com.dordevo.flipperbridge.data.UiMessage
import com.dordevo.flipperbridge.databinding.ItemChatMessageBinding

/**
 * chatHistory is read only inside bind, for the scan countdown; when it is null, executing
 * commands show "EXECUTING" with no seconds.
 */
class MessageAdapter(
    var chatHistory: ChatHistory? = null
) : RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

    /**
     * Backing list for the adapter; every position passed to bind and used as a map key indexes
     * into it.
     */
    private val messages = mutableListOf<UiMessage>()
    // Track animators by list position
    private val pulseAnimators = mutableMapOf<Int, ObjectAnimator>()
    /**
     * pulseAnimators holds at most one animator per position: the terminal dot pulse for command
     * rows or the role spin for thinking rows. textAnimators holds only the content fade of
     * thinking rows.
     */
    private val textAnimators = mutableMapOf<Int, ObjectAnimator>()

    /**
     * Keys in both maps are positions in the old list, so all animators are stopped and the maps
     * emptied before the list changes. notifyDataSetChanged then rebinds the visible rows, and
     * bind starts whatever animators the new messages need.
     */
    fun submitList(newMessages: List<UiMessage>) {
        // Cancel all animations before replacing list
        pulseAnimators.values.forEach { it.cancel() }
        pulseAnimators.clear()
        textAnimators.values.forEach { it.cancel() }
        textAnimators.clear()
        messages.clear()
        messages.addAll(newMessages)
        notifyDataSetChanged()
    }

    /**
     * Only the new last index is notified, so existing rows and their animators keep running. No
     * method here updates an existing item in place; a changed status or countdown reaches the
     * screen only through submitList or a rebind.
     */
    fun addMessage(message: UiMessage) {
        messages.add(message)
        notifyItemInserted(messages.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        // attachToParent is false because RecyclerView adds the item view itself.
        val binding = ItemChatMessageBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return MessageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        holder.bind(messages[position], position)
    }

    override fun getItemCount(): Int = messages.size

    /**
     * If the holder no longer has an adapter position, bindingAdapterPosition is -1 and no entry
     * in either map matches it.
     */
    override fun onViewRecycled(holder: MessageViewHolder) {
        super.onViewRecycled(holder)
        // Stop animations tied to the recycled position
        val pos = holder.bindingAdapterPosition
        pulseAnimators[pos]?.cancel()
        pulseAnimators.remove(pos)
        textAnimators[pos]?.cancel()
        textAnimators.remove(pos)
    }

    inner class MessageViewHolder(
        private val binding: ItemChatMessageBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(message: UiMessage, position: Int) {
            val ctx = binding.root.context
            // The bubble's existing params are edited in place and assigned back at the end of
            // bind, so a layout pass applies the new gravity and width. The cast requires the
            // bubble's parent to be a FrameLayout.
            val roleLp = binding.messageBubble.layoutParams as FrameLayout.LayoutParams

            // Hide terminal by default
            binding.terminalContainer.visibility = View.GONE

            // Kill all animations on all views
            binding.messageBubble.clearAnimation()
            // clearAnimation stops view Animations and animate().cancel() stops
            // ViewPropertyAnimators. The ObjectAnimators kept in the maps are stopped separately
            // below.
            binding.messageContent.clearAnimation()
            binding.messageRole.clearAnimation()
            binding.messageBubble.animate().cancel()
            binding.messageContent.animate().cancel()
            binding.messageRole.animate().cancel()

            // Reset all visual properties to defaults
            binding.messageBubble.alpha = 1f
            // Canceling a pulse or spin leaves alpha or rotation wherever it stopped, for example
            // at 0.6 or at -170 degrees, so both are set back before the new style is applied.
            binding.messageContent.alpha = 1f
            binding.messageRole.alpha = 1f
            binding.messageRole.rotation = 0f
            // The thinking branch sets monospace bold or italic, which would otherwise stay on a
            // reused holder.
            binding.messageRole.setTypeface(null, Typeface.NORMAL)
            binding.messageContent.setTypeface(null, Typeface.NORMAL)
            // The thinking and Flipper branches put an orange filter on the role text's paint.
            // Without clearing it, a user or command row bound to that holder would be tinted too;
            // invalidate redraws with the cleared paint.
            binding.messageRole.paint.colorFilter = null
            binding.messageRole.invalidate()

            // Cancel any previous animations on this position
            pulseAnimators[position]?.cancel()
            // A rebind of the same position, such as after notifyDataSetChanged, would otherwise
            // leave the earlier animator running, untracked, once the branch below stored a new
            // one.
            pulseAnimators.remove(position)
            textAnimators[position]?.cancel()
            textAnimators.remove(position)

            // isCommand is checked before role, so a command message gets the command style
            // whatever its role is.
            if (message.isCommand) {
                val iconStr = when (message.commandStatus) {
                    CommandStatus.EXECUTING -> "⚡"
                    CommandStatus.COMPLETE -> "✓"
                    CommandStatus.FAILED -> "✗"
                    else -> "▶"
                }
                val statusStr = when (message.commandStatus) {
                    CommandStatus.EXECUTING -> {
                        // With countdownSeconds 12 the label reads "SCANNING  12s". With 0, a
                        // negative value or no chatHistory it reads "EXECUTING". The number is
                        // read once per bind, so it changes only when the row is rebound.
                        val cd = chatHistory?.countdownSeconds ?: -1
                        if (cd > 0) "SCANNING  ${cd}s" else "EXECUTING"
                    }
                    CommandStatus.COMPLETE -> "COMPLETE"
                    CommandStatus.FAILED -> "FAILED"
                    else -> "QUEUED"
                }
                binding.messageRole.text = "$iconStr $statusStr"
                binding.messageContent.text = message.content
                binding.messageBubble.setBackgroundResource(R.drawable.bubble_command)

                val statusColor = when (message.commandStatus) {
                    CommandStatus.EXECUTING -> ctx.getColor(R.color.accent_orange)
                    CommandStatus.COMPLETE -> ctx.getColor(R.color.accent_green)
                    CommandStatus.FAILED -> ctx.getColor(R.color.accent_red)
                    else -> ctx.getColor(R.color.text_secondary)
                }
                binding.messageRole.setTextColor(statusColor)
                binding.messageContent.setTextColor(ctx.getColor(R.color.text_primary))

                // Command cards are centered at full width, unlike chat bubbles, which wrap their
                // content.
                roleLp.gravity = Gravity.CENTER_HORIZONTAL
                roleLp.width = FrameLayout.LayoutParams.MATCH_PARENT
                binding.messageBubble.alpha = 1f

                // Show terminal when executing or has output
                if (message.commandStatus == CommandStatus.EXECUTING ||
                    (message.commandStatus == CommandStatus.COMPLETE && message.terminalOutput.isNotEmpty())) {
                    // The terminal shows only while executing, or when the command completed with
                    // output. Failed commands and completions with no output keep the GONE set at
                    // the top of bind.
                    binding.terminalContainer.visibility = View.VISIBLE

                    // Show terminal output
                    val displayOutput = if (message.terminalOutput.isNotEmpty()) {
                        // Carriage returns are removed, blank lines dropped, and each line cut to
                        // 80 characters and prefixed. For example, "ok\r\n\r\nline two" becomes ">
                        // ok\n> line two". Output made only of blank lines becomes an empty
                        // string.
                        message.terminalOutput
                            .replace("\r", "")
                            .split("\n")
                            .filter { it.isNotBlank() }
                            .joinToString("\n") { "> ${it.take(80)}" }
                    } else {
                        "> sending command...\n> awaiting response..."
                    }
                    binding.terminalText.text = displayOutput

                    // Auto-scroll terminal to bottom
                    val sv = binding.terminalScroll
                    // post waits until after the new text has been laid out. Scrolling right away
                    // would use the old content height.
                    sv.post { sv.fullScroll(View.FOCUS_DOWN) }

                    // Animate green pulse dot
                    val dot = binding.terminalPulse
                    // If the dot's background is not a GradientDrawable, the dot is left unstyled
                    // and unanimated.
                    val dotDrawable = dot.background as? GradientDrawable
                    if (dotDrawable != null) {
                        if (message.commandStatus == CommandStatus.EXECUTING) {
                            // Pulsing green dot while executing
                            val green = ctx.getColor(R.color.accent_green)
                            dotDrawable.setColor(green)
                            pulseAnimators[position]?.cancel()
                            // Alpha runs from 1 to 0.2 in 600 ms and back again, so one full blink
                            // takes 1.2 s. It repeats until something cancels it.
                            val dotAnim = ObjectAnimator.ofFloat(dot, "alpha", 1f, 0.2f).apply {
                                duration = 600
                                repeatCount = ValueAnimator.INFINITE
                                repeatMode = ValueAnimator.REVERSE
                                interpolator = LinearInterpolator()
                            }
                            dotAnim.start()
                            // Storing the animator lets a recycle, submitList or a later bind of
                            // this position stop it.
                            pulseAnimators[position] = dotAnim
                        } else {
                            dotDrawable.setColor(ctx.getColor(R.color.accent_green))
                            // A finished command keeps a still, half-transparent dot instead of a
                            // blinking one.
                            dot.alpha = 0.5f
                            pulseAnimators[position]?.cancel()
                        }
                    }

                    // Terminal text color
                    binding.terminalText.setTextColor(
                        if (message.commandStatus == CommandStatus.EXECUTING) ctx.getColor(R.color.accent_green)
                        else ctx.getColor(R.color.text_secondary)
                    )
                }
            } else if (message.role == "user") {
                // Role matching is exact and case-sensitive; only "user" gets the right-aligned
                // blue style.
                binding.messageRole.text = "YOU"
                binding.messageContent.text = message.content
                binding.messageBubble.setBackgroundResource(R.drawable.bubble_user)
                binding.messageRole.setTextColor(ctx.getColor(R.color.accent_blue))
                binding.messageContent.setTextColor(ctx.getColor(R.color.text_primary))

                roleLp.gravity = Gravity.END
                roleLp.width = FrameLayout.LayoutParams.WRAP_CONTENT
                binding.messageBubble.alpha = 1f
            } else if (message.role == "thinking") {
                binding.messageRole.text = "🐬"
                binding.messageRole.setTypeface(Typeface.MONOSPACE, Typeface.BOLD)
                binding.messageRole.setTextColor(ctx.getColor(R.color.flipper_orange))
                // Orange color filter on the role text
                binding.messageRole.paint.colorFilter =
                    PorterDuffColorFilter(ctx.getColor(R.color.flipper_orange), PorterDuff.Mode.SRC_ATOP)
                binding.messageRole.invalidate()

                binding.messageContent.text = message.content
                binding.messageContent.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC)
                binding.messageContent.setTextColor(ctx.getColor(R.color.text_secondary))
                binding.messageBubble.setBackgroundResource(R.drawable.bubble_flipper)

                roleLp.gravity = Gravity.START
                roleLp.width = FrameLayout.LayoutParams.WRAP_CONTENT
                binding.messageBubble.alpha = 1f

                // Kill any existing animator on this position and start spinning
                pulseAnimators[position]?.cancel()
                // The role emoji turns counter-clockwise once every 2 s. With the default restart
                // mode it jumps from -360 back to 0, which looks the same, so the spin appears
                // continuous.
                val spin = ObjectAnimator.ofFloat(binding.messageRole, "rotation", 0f, -360f).apply {
                    duration = 2000
                    repeatCount = ObjectAnimator.INFINITE
                    interpolator = LinearInterpolator()
                }
                spin.start()
                pulseAnimators[position] = spin

                // Kill any existing text animator and start pulsing
                textAnimators[position]?.cancel()
                // The thinking text fades from 1 to 0.4 alpha over 1.2 s and back. This is
                // separate from the reset alpha above, which applies only when the row is not a
                // thinking row.
                val pulse = ObjectAnimator.ofFloat(binding.messageContent, "alpha", 1f, 0.4f).apply {
                    duration = 1200
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = ObjectAnimator.REVERSE
                    interpolator = LinearInterpolator()
                }
                pulse.start()
                textAnimators[position] = pulse
            } else {
                // Any role other than "user" or "thinking", including an empty one, is drawn as a
                // Flipper reply.
                binding.messageRole.text = "🐬 FLIPPER"
                binding.messageContent.text = message.content
                binding.messageContent.setTypeface(null, Typeface.NORMAL)
                binding.messageBubble.setBackgroundResource(R.drawable.bubble_flipper)
                binding.messageRole.setTextColor(ctx.getColor(R.color.accent_orange))
                // Orange color filter on the role text
                binding.messageRole.paint.colorFilter =
                    PorterDuffColorFilter(ctx.getColor(R.color.flipper_orange), PorterDuff.Mode.SRC_ATOP)
                binding.messageRole.invalidate()
                binding.messageContent.setTextColor(ctx.getColor(R.color.text_primary))

                roleLp.gravity = Gravity.START
                roleLp.width = FrameLayout.LayoutParams.WRAP_CONTENT
                binding.messageBubble.alpha = 1f
            }

            // Assigning the edited params back triggers a layout request, so the gravity and width
            // set by the branch above take effect.
            binding.messageBubble.layoutParams = roleLp
        }
    }
}
