/*
 * Stand-in for the Android host's part under Robolectric: it installs the keystore stand-in,
 * grants the permissions the user would grant, creates BridgeService and hands its binder to
 * the activity's bindService as Android would, launches MainActivity, and lets the main looper
 * run in step with real time while it waits. The Choreographer is paused, so animation frames come
 * only as that clock moves and a running animation cannot race it ahead.
 */
package com.dordevo.flipperbridge.stubs

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordevo.flipperbridge.MainActivity
import com.dordevo.flipperbridge.R
import com.dordevo.flipperbridge.service.BridgeService
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer

class AppHost {

    val app: Application = RuntimeEnvironment.getApplication()
    val service: BridgeService
    val controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    private var lastIdle = System.nanoTime()

    init {
        AndroidKeyStoreStub.install()
        ShadowChoreographer.setPaused(true)
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS,
        )
        service = Robolectric.setupService(BridgeService::class.java)
        val intent = Intent(app, BridgeService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, BridgeService::class.java), service.onBind(intent),
        )
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    /** Runs the main looper, advancing its clock with real time, until [done] or the timeout. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (System.nanoTime() < end) {
            idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** Runs the main looper with its clock moved on by the real time since the last run. */
    fun idle() {
        val now = System.nanoTime()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - lastIdle))
        lastIdle = now
    }

    fun tap(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    fun type(text: String) = activity.findViewById<EditText>(R.id.message_input).setText(text)

    fun status(): String = activity.findViewById<TextView>(R.id.status_text).text.toString()

    /** What each row of the message list shows: role line, content and terminal output. */
    fun messages(): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.message_list)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            @Suppress("UNCHECKED_CAST")
            (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, position)
            val view = holder.itemView
            val role = view.findViewById<TextView>(R.id.message_role).text
            val content = view.findViewById<TextView>(R.id.message_content).text
            val terminal = view.findViewById<View>(R.id.terminal_container)
            val output = if (terminal.visibility == View.VISIBLE) "\n" + view.findViewById<TextView>(R.id.terminal_text).text else ""
            "[$role] $content$output"
        }
    }

    fun notificationText(): String? {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return shadowOf(manager).allNotifications.lastOrNull()?.extras?.getCharSequence("android.text")?.toString()
    }

    fun close() {
        controller.pause().stop().destroy()
        service.onDestroy()
        idle()
    }
}
