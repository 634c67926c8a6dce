/*
 * Runs FlipperBle under Robolectric against FlipperZeroStub. The stub's fields script the
 * simulated device (out of range, slow connect, a status 133 failure, ignoring the RPC session),
 * and its connectCount and cliLines record what the app did. Connection work is asynchronous, so
 * tests poll with waitFor instead of asserting right after a call. The _test hooks expose the
 * reconnect state, and @After destroys the instance after each test.
 */
package com.dordevo.flipperbridge.ble

import android.Manifest
import com.dordevo.flipperbridge.ble.FlipperBle.ConnectionState
import com.dordevo.flipperbridge.data.DebugLog
import com.dordevo.flipperbridge.stubs.FlipperZeroStub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlipperBleTest {

    private val flipper = FlipperZeroStub()
    /**
     * Both runtime permissions are granted before FlipperBle is built and before any connect.
     */
    private val ble = RuntimeEnvironment.getApplication().let { app ->
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        FlipperBle(app)
    }

    @After
    fun stop() = ble.destroy()

    /**
     * Checks done() every 20 ms until the deadline and once more after it, so a condition met
     * during the last sleep still counts.
     */
    private fun waitFor(timeoutMs: Long = 5_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(20)
        return done()
    }

    private fun connect() = ble.connectToDevice(flipper.name, flipper.address)

    @Test
    fun dropReconnectsFastAt1s2s4sThenPollsSlowlyAndStopsAfterDisconnect() {
        connect()
        assertTrue(waitFor { ble.state.value == ConnectionState.CONNECTED })
        // Out of range, every reconnect fails, so the whole backoff runs: 1 s + 2 s + 4 s = 7 s of
        // fast attempts, inside the 12 s wait for slow polling.
        flipper.inRange = false
        // Cleared so the log holds only the messages from this drop.
        DebugLog.clear()
        flipper.dropLink()
        assertTrue(waitFor(12_000) { ble._testSlowPollActive() })
        val log = DebugLog.getAll()
        for (step in listOf("1/3 in 1000ms", "2/3 in 2000ms", "3/3 in 4000ms")) {
            assertTrue(step, log.contains("Reconnect fast attempt $step"))
        }
        assertEquals(3, ble._testReconnectAttempts())
        // One initial connect plus three fast retries.
        assertEquals(4, flipper.connectCount)

        ble.disconnect()
        // A reconnect scheduled after disconnect must quit on the closed gate; joining its job
        // makes the count check below deterministic.
        val job = ble._testScheduleReconnectAndGetJob()!!
        runBlocking { job.join() }
        assertTrue(DebugLog.getAll().contains("Reconnect cancelled — gate closed"))
        assertEquals(4, flipper.connectCount)
    }

    @Test
    fun failedFirstConnectIsNotRetried() {
        flipper.inRange = false
        connect()
        assertTrue(waitFor { flipper.connectCount == 1 && ble.state.value == ConnectionState.DISCONNECTED })
        // Longer than the 1 s first reconnect delay, so a retry would have raised the count to 2.
        Thread.sleep(1_500)
        assertEquals(1, flipper.connectCount)
    }

    @Test
    fun gatt133IsRecoveredUnlessTheUserDisconnects() {
        flipper.failNextConnectWith133 = true
        connect()
        assertTrue(waitFor { ble.state.value == ConnectionState.CONNECTED })
        // The 133 failure was followed by one retry that succeeded.
        assertEquals(2, flipper.connectCount)
        // A session that drops with 133 is started afresh on the recovered link.
        assertTrue(waitFor { ble.rpc.isSessionStarted })
        flipper.dropLink(133)
        assertTrue(waitFor { flipper.connectCount == 3 && ble.state.value == ConnectionState.CONNECTED })
        // Recovery from the 133 drop starts the session a second time.
        assertTrue(waitFor { flipper.cliLines.count { it == "start_rpc_session" } == 2 })

        ble.disconnect()
        assertTrue(waitFor { ble.state.value == ConnectionState.DISCONNECTED })
        flipper.failNextConnectWith133 = true
        connect()
        assertTrue(waitFor { flipper.connectCount == 4 && ble.state.value == ConnectionState.DISCONNECTED })
        // The 133 on this connect left the link down after four connects; this user disconnect
        // must cancel any recovery, so 1.5 s later there is still no fifth.
        ble.disconnect()
        Thread.sleep(1_500)
        assertEquals(4, flipper.connectCount)
    }

    @Test
    fun disconnectWhileConnectingCancelsTheConnect() {
        flipper.connectDelayMs = 3_000
        connect()
        ble.disconnect()
        // Waits past the 3 s connect delay, so a connect that completed late would show in the
        // state.
        Thread.sleep(3_500)
        assertEquals(ConnectionState.DISCONNECTED, ble.state.value)
        assertNull(ble.bluetoothGatt)
    }

    @Test
    fun lateCloseOfASupersededGattLeavesTheNewConnection() = runBlocking {
        connect()
        assertTrue(waitFor { ble.state.value == ConnectionState.CONNECTED })
        val old = ble.bluetoothGatt
        ble.disconnect()
        assertTrue(waitFor { ble.state.value == ConnectionState.DISCONNECTED })
        connect()
        assertTrue(waitFor { ble.state.value == ConnectionState.CONNECTED })
        // Closing the gatt of the earlier session must leave the new connection and its scope
        // untouched.
        ble.disconnectAndClose(old)
        assertEquals(ConnectionState.CONNECTED, ble.state.value)
        assertTrue(ble._testConnectionScopeActive())
    }

    @Test
    fun rawCliRepliesEndAtThePromptAndMatchRequestsInOrder() = runBlocking {
        // The device stays in text mode, so sendCommand goes over the raw CLI.
        flipper.ignoreRpcSession = true
        connect()
        assertTrue(waitFor { ble.state.value == ConnectionState.CONNECTED && "start_rpc_session" in flipper.cliLines })
        val first = async(Dispatchers.IO) { ble.sendCommand("device_info") }
        assertTrue(waitFor { "device_info" in flipper.cliLines })
        // Sent while the first reply is still pending; each await must get its own command's
        // reply.
        val second = async(Dispatchers.IO) { ble.sendCommand("storage list /ext/subghz") }
        assertTrue(first.await().startsWith("hardware_model : Flipper Zero\r\nhardware_name : Xyz"))
        assertEquals("[F] garage.sub 55b", second.await())
        // With no reply text within 500 ms, sendCommand returns this placeholder rather than
        // throwing.
        assertEquals("(command timed out with no output)", ble.sendCommand("start_rpc_session", 500))
    }
}
