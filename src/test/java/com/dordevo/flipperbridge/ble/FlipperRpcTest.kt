/*
 * Tests FlipperRpc with no link attached. Bytes that would come from the device are handed to
 * onDataReceived. Requests are registered with prepareRequest, whose deferred completes once reply
 * frames with the matching command id arrive. Most tests first run startSession, because framed
 * replies are expected only after the session echo. Reply frames are built with the class's own
 * encodeMessage, so the tests check that parsing agrees with encoding.
 */
package com.dordevo.flipperbridge.ble

import com.alsarix.protobuf.Flipper
import com.alsarix.protobuf.storage.Storage
import com.alsarix.protobuf.system.System as SystemProto
import com.google.protobuf.ByteString
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlipperRpcTest {

    private val rpc = FlipperRpc()

    /**
     * Builds the start request first and then feeds the echo the device sends back, the order a
     * real session takes.
     */
    private fun startSession() = runBlocking {
        rpc.buildSessionStartBytes()
        rpc.onDataReceived("start_rpc_session\r\n".toByteArray())
    }

    /**
     * Builds a Main with the given command id, has_next flag and the fields set in build, and
     * returns its framed bytes.
     */
    private fun frame(id: Int, hasNext: Boolean = false, build: Flipper.Main.Builder.() -> Unit) =
        rpc.encodeMessage(Flipper.Main.newBuilder().setCommandId(id).setHasNext(hasNext).apply(build).build())

    private fun pong(id: Int) = frame(id) { setSystemPingResponse(SystemProto.PingResponse.newBuilder().setData(ByteString.copyFromUtf8("ping"))) }

    @Test
    fun frameSplitAcrossChunksCompletesOnlyWithItsTail() = runBlocking {
        startSession()
        // The first request of a fresh instance takes command id 1, which pong(1) answers.
        val (_, deferred) = rpc.prepareRequest(rpc.buildPingRequest())
        val bytes = pong(1)
        // Three bytes are not the whole frame, so the reply must wait for the rest.
        rpc.onDataReceived(bytes.copyOfRange(0, 3))
        assertFalse(deferred.isCompleted)
        rpc.onDataReceived(bytes.copyOfRange(3, bytes.size))
        assertEquals("Pong!", rpc.formatResponse(deferred.await()))
    }

    @Test
    fun corruptLengthPrefixIsDroppedAndLaterFramesStillParse() {
        startSession()
        val (_, deferred) = rpc.prepareRequest(rpc.buildPingRequest())
        // A five-byte prefix that decodes to -5.
        val corrupt = byteArrayOf(0xFB.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0x0F)
        // Fed on a daemon thread with a 2 s join, so a parser stuck on the negative length would
        // leave the thread alive instead of hanging the run.
        val feed = thread(isDaemon = true) { runBlocking { rpc.onDataReceived(corrupt + ByteArray(4)) } }
        feed.join(2_000)
        assertFalse(feed.isAlive)
        // A valid frame after the corrupt prefix and the four zero bytes still completes the
        // pending request.
        runBlocking { rpc.onDataReceived(pong(1)) }
        assertTrue(deferred.isCompleted)
    }

    @Test
    fun protobufBytesInTheEchoChunkAreKept() = runBlocking {
        rpc.buildSessionStartBytes()
        val (_, deferred) = rpc.prepareRequest(rpc.buildPingRequest())
        // The echo and a frame arrive in one chunk; the bytes after the echo line are parsed
        // rather than dropped with it.
        rpc.onDataReceived("start_rpc_session\r\n".toByteArray() + pong(1))
        assertTrue(rpc.awaitSessionStart(100))
        assertEquals(1, deferred.await().single().commandId)
    }

    @Test
    fun textBeforeTheEchoIsNotASession() = runBlocking {
        rpc.buildSessionStartBytes()
        // Prompt text that is not the echo leaves the session unstarted, and awaitSessionStart
        // gives false after its 50 ms.
        rpc.onDataReceived(">: help\r\n".toByteArray())
        assertFalse(rpc.isSessionStarted)
        assertFalse(rpc.awaitSessionStart(50))
    }

    @Test
    fun multiPartRepliesCompleteInArrivalOrder() = runBlocking {
        startSession()
        val (_, deferred) = rpc.prepareRequest(rpc.buildDeviceInfoRequest())
        val info = { k: String, v: String -> SystemProto.DeviceInfoResponse.newBuilder().setKey(k).setValue(v) }
        val stream = frame(1, true) { setSystemDeviceInfoResponse(info("a", "1")) } +
            frame(1, true) { setSystemDeviceInfoResponse(info("b", "2")) } +
            frame(1) { setSystemDeviceInfoResponse(info("c", "3")) }
        // Ten bytes cover only part of the three frames. The first two have has_next set, so the
        // deferred completes only on the third and keeps the parts in order.
        rpc.onDataReceived(stream.copyOfRange(0, 10))
        assertFalse(deferred.isCompleted)
        rpc.onDataReceived(stream.copyOfRange(10, stream.size))
        assertEquals("a: 1\nb: 2\nc: 3", rpc.formatResponse(deferred.await()))
    }

    @Test
    fun mapCommandForms() {
        // The verb matches in any case, and "ls" without a path lists /ext; the pair holds the
        // request and its label.
        val list = rpc.mapCommand("STORAGE ls")!!
        assertEquals("/ext", list.first.storageListRequest.path)
        assertEquals("List /ext", list.second)
        // A path containing a space is kept whole.
        assertEquals("/ext/My Files", rpc.mapCommand("storage list /ext/My Files")!!.first.storageListRequest.path)
        val open = rpc.mapCommand("loader open Foo a  b")!!.first.appStartRequest
        assertEquals("Foo", open.name)
        // The args keep their inner double space.
        assertEquals("a  b", open.args)
        assertTrue(rpc.mapCommand("storage rm /ext/x")!!.first.storageDeleteRequest.recursive)
        assertEquals(SystemProto.RebootRequest.RebootMode.DFU, rpc.mapCommand("power dfu")!!.first.systemRebootRequest.mode)
        assertTrue(rpc.mapCommand("power")!!.first.hasSystemPowerInfoRequest())
        assertEquals("/ext", rpc.mapCommand("free")!!.first.storageInfoRequest.path)
        assertEquals("devinfo.", rpc.mapCommand("property devinfo.")!!.first.propertyGetRequest.key)
        // Ids are taken in order from 1.
        assertEquals(9, rpc.mapCommand("ping")!!.first.commandId)
    }

    @Test
    fun mapCommandReturnsNullWithoutAMapping() {
        for (command in listOf("", "   ", "power off", "property", "storage read", "storage stat", "storage mkdir",
            "storage remove", "storage format", "loader open", "loader list", "subghz rx 433920000")) {
            // Blank input, commands missing a required argument and unmapped commands all give
            // null; the command is the failure message.
            assertNull(command, rpc.mapCommand(command))
        }
    }

    @Test
    fun formatResponseRules() {
        assertEquals("(no response)", rpc.formatResponse(emptyList()))
        val error = Flipper.Main.newBuilder().setCommandStatus(Flipper.CommandStatus.ERROR_STORAGE_NOT_EXIST).build()
        assertEquals("Error: ERROR_STORAGE_NOT_EXIST", rpc.formatResponse(listOf(error)))
        val info = Flipper.Main.newBuilder().setStorageInfoResponse(
            Storage.InfoResponse.newBuilder().setTotalSpace(2L shl 30).setFreeSpace(1536)).build()
        // Total 2 shl 30 = 2147483648 bytes shows as 2.0 GB and free 1536 bytes as 1.5 KB. Used is
        // 2147482112 bytes, which rounds to 2.0 GB.
        assertEquals("Total: 2.0 GB\nFree: 1.5 KB\nUsed: 2.0 GB", rpc.formatResponse(listOf(info)))
        val listing = Flipper.Main.newBuilder().setStorageListResponse(Storage.ListResponse.newBuilder()
            .addFile(Storage.File.newBuilder().setType(Storage.File.FileType.DIR).setName("apps").setSize(4096))
            .addFile(Storage.File.newBuilder().setName("a.txt").setSize(1023))).build()
        // A directory is printed without its size; the file has the default type and shows 1023 B
        // because it is under 1 KB.
        assertEquals("[D] apps\n[F] a.txt 1023 B", rpc.formatResponse(listOf(listing)))
        val empty = Flipper.Main.newBuilder().setEmpty(Flipper.Empty.getDefaultInstance()).build()
        // Two empty replies collapse to one OK.
        assertEquals("OK", rpc.formatResponse(listOf(empty, empty)))
    }

    @Test
    fun varintBounds() {
        assertArrayEquals(byteArrayOf(0), FlipperRpc.encodeVarint(0))
        assertArrayEquals(byteArrayOf(0x7F), FlipperRpc.encodeVarint(127))
        assertArrayEquals(byteArrayOf(0x80.toByte(), 0x01), FlipperRpc.encodeVarint(128))
        // The low seven bits of 300 are 0x2C, sent as 0xAC with the continuation bit, then 300 shr
        // 7 = 2.
        assertArrayEquals(byteArrayOf(0xAC.toByte(), 0x02), FlipperRpc.encodeVarint(300))
        // Decoding from offset 1 skips the leading 9 and gives the value with the two bytes it
        // used.
        assertEquals(300 to 2, FlipperRpc.tryDecodeVarint(byteArrayOf(9, 0xAC.toByte(), 0x02), 1))
        // A lone byte with the continuation bit set is incomplete, so null means more data is
        // needed.
        assertNull(FlipperRpc.tryDecodeVarint(byteArrayOf(0x80.toByte()), 0))
        val endless = ByteArray(7) { 0xFF.toByte() }
        // A run of continuation bytes stops after five, the most a 32-bit varint uses.
        assertEquals(5, FlipperRpc.tryDecodeVarint(endless, 0)!!.second)
    }
}
