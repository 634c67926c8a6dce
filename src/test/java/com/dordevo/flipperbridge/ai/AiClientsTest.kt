/*
 * Checks the four AI clients against AiServerStub on a loopback port. Each test sends the same
 * three-turn conversation and compares the parsed reply with the stub's answer to the final "run
 * ping". It then reads the path and JSON body the stub recorded. Last, it builds a client with a
 * wrong or missing key and expects the HTTP error to surface as an IOException. The stub keeps
 * only the most recent request, so each body check must follow the call it is about.
 */
package com.dordevo.flipperbridge.ai

import com.dordevo.flipperbridge.data.UiMessage
import com.dordevo.flipperbridge.stubs.AiServerStub
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Under Robolectric: kotlinx.coroutines probes android.os.Build, which only a sandbox can load. */
@RunWith(RobolectricTestRunner::class)
class AiClientsTest {

    private val server = AiServerStub("key-1")
    private val conversation = listOf(UiMessage("user", "hi"), UiMessage("assistant", "You said: hi"), UiMessage("user", "run ping"))
    /**
     * The stub answers a last message "run ping" with exactly this text, so a client that returns
     * it has pulled the reply out of its provider's response shape.
     */
    private val answer = "Running it on your Flipper.\n[CMD] ping"

    @After
    fun stop() = server.close()

    private fun request() = server.lastRequest!!

    private fun assertHttpError(code: Int, client: AiClient, detail: String) {
        // chat runs inside runBlocking so the exception raised in the coroutine reaches
        // assertThrows.
        val error = assertThrows(IOException::class.java) { runBlocking { client.chat("sys", conversation) } }
        // The error message doubles as the assertion text, so a failure prints it; the detail is
        // the code in the stub's 401 body, which shows the client appends the body after the
        // status.
        assertTrue(error.message, error.message!!.startsWith("HTTP $code: ") && error.message!!.contains(detail))
    }

    @Test
    fun claudeSendsKeyModelSystemAndMessages() = runBlocking {
        assertEquals(answer, ClaudeClient("key-1", server.baseUrl, "m1").chat("sys", conversation))
        assertEquals("/v1/messages", server.lastPath)
        assertEquals("m1", request().get("model").asString)
        assertEquals("sys", request().get("system").asString)
        assertEquals(listOf("user", "assistant", "user"), request().getAsJsonArray("messages").map { it.asJsonObject.get("role").asString })
        assertHttpError(401, ClaudeClient("wrong", server.baseUrl), "authentication_error")
    }

    @Test
    fun geminiSendsKeySystemInstructionAndContents() = runBlocking {
        assertEquals(answer, GeminiClient("key-1", server.baseUrl, "m2").chat("sys", conversation))
        assertEquals("/v1beta/models/m2:generateContent", server.lastPath)
        assertEquals("sys", request().getAsJsonObject("systemInstruction").getAsJsonArray("parts")[0].asJsonObject.get("text").asString)
        val contents = request().getAsJsonArray("contents").map { it.asJsonObject }
        // The "assistant" turn goes out with Gemini's "model" role, and the system prompt travels
        // in systemInstruction rather than as a content entry.
        assertEquals(listOf("user", "model", "user"), contents.map { it.get("role").asString })
        assertEquals("You said: hi", contents[1].getAsJsonArray("parts")[0].asJsonObject.get("text").asString)
        assertHttpError(401, GeminiClient("wrong", server.baseUrl), "UNAUTHENTICATED")
    }

    @Test
    fun openAiSendsBearerKeyModelAndSystemFirst() = runBlocking {
        assertEquals(answer, OpenAiClient("key-1", server.baseUrl, "m3").chat("sys", conversation))
        assertEquals("/v1/chat/completions", server.lastPath)
        assertEquals("m3", request().get("model").asString)
        val messages = request().getAsJsonArray("messages").map { it.asJsonObject }
        // The system prompt is prepended as its own message, so three conversation turns become
        // four.
        assertEquals(listOf("system", "user", "assistant", "user"), messages.map { it.get("role").asString })
        assertEquals("sys", messages[0].get("content").asString)
        assertHttpError(401, OpenAiClient("wrong", server.baseUrl), "invalid_api_key")
    }

    @Test
    fun customServerPostsToTheUrlAsEnteredWithTheSavedModelAndOptionalKey() = runBlocking {
        // The stub checks no key on the /local path, so an empty key still gets an answer.
        assertEquals(answer, CustomServerClient("", "${server.baseUrl}/local/v1/chat/completions", "llama3").chat("sys", conversation))
        assertEquals("/local/v1/chat/completions", server.lastPath)
        assertEquals("llama3", request().get("model").asString)
        assertEquals("sys", request().getAsJsonArray("messages")[0].asJsonObject.get("content").asString)
        // The same empty key on the hosted path is refused, which shows the URL is posted to
        // exactly as given.
        assertHttpError(401, CustomServerClient("", "${server.baseUrl}/v1/chat/completions", "llama3"), "invalid_api_key")
        // With a key the hosted path accepts, so the key goes out as the Bearer header.
        assertEquals(answer, CustomServerClient("key-1", "${server.baseUrl}/v1/chat/completions", "x").chat("sys", conversation))
    }
}
