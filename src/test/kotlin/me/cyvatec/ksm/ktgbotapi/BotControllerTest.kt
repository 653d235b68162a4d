package me.cyvatec.ksm.ktgbotapi

import dev.inmo.tgbotapi.requests.send.SendTextMessage
import dev.inmo.tgbotapi.types.message.abstracts.ContentMessage
import dev.inmo.tgbotapi.types.message.content.TextContent
import dev.inmo.tgbotapi.types.update.MessageUpdate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.cyvatec.ksm.events.EventsPlugin
import me.cyvatec.ksm.ktgbotapi.state.StateContext
import me.cyvatec.ksm.ktgbotapi.state.handle
import me.cyvatec.ksm.ktgbotapi.state.routing
import me.cyvatec.ksm.ktgbotapi.state.state
import me.cyvatec.ksm.ktgbotapi.state.transition
import me.cyvatec.ksm.logger.Logger
import me.cyvatec.ksm.logger.withLogger
import me.cyvatec.ksm.state.StateData
import me.cyvatec.ksm.state.stateDataOf
import me.cyvatec.pipeline.context.require
import standin.BotApiStandIn
import standin.runBot
import standin.say
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class BotControllerTest {
    private val api = BotApiStandIn()

    private val StateContext.message get() = (context.require(EventsPlugin.Event) as MessageUpdate).data
    /**
     * The cast fails on content that is not text; these tests only send text.
     */
    private val StateContext.text get() = ((message as ContentMessage<*>).content as TextContent).text

    private suspend fun StateContext.reply(text: String) {
        api.execute(SendTextMessage(message.chat.id, text))
    }

    private fun controller() = BotControllerBuilder(api).apply {
        routing("a") {
            state("a") {
                handle {
                    // goto ends the handler, so "go" produces only b's transition reply and never
                    // "a:go".
                    if (text == "go") goto("b")
                    // No state is named "missing", so this goto fails in StateRoutePhase, and the
                    // failing test below expects that error.
                    if (text == "nowhere") goto("missing")
                    // Because events of one chat run in order, this delay also holds back chat 1's
                    // next message.
                    if (text == "slow") delay(500)
                    reply("a:$text")
                }
            }
            state("b") {
                transition { reply("entered b") }
                handle { reply("b:$text") }
            }
        }
    }

    private fun runBot(controller: BotControllerBuilder = controller(), block: suspend CoroutineScope.() -> Unit) =
        api.runBot(controller::start, block)

    @Test
    fun `handlers run in the chat's state and goto enters and saves the target`() = runBot {
        assertEquals(1L to "a:hi", api.say(1, "hi"))
        assertEquals(1L to "entered b", api.say(1, "go"))
        assertEquals(1L to "b:x", api.say(1, "x"))
        // Chat 2 still starts in a while chat 1 is in b, because the state is kept separately for
        // each chat.
        assertEquals(2L to "a:y", api.say(2, "y"))
        delay(200)
        // Nothing more arrives after the waits, which confirms that no "a:go" was sent after the
        // goto.
        assertNull(api.sent.tryReceive().getOrNull())
    }

    @Test
    fun `events of one chat run in arrival order while other chats go on`() = runBot {
        api.receive(1, "slow")
        api.receive(1, "fast")
        api.receive(2, "other")
        // Chat 2's reply comes first because it does not wait for chat 1's 500 ms delay, while
        // "fast" stays behind "slow" since both come from chat 1.
        assertEquals(listOf(2L to "a:other", 1L to "a:slow", 1L to "a:fast"), List(3) { api.sent.receive() })
    }

    @Test
    fun `start puts the chat back at the initial state`() = runBot {
        assertEquals(1L to "entered b", api.say(1, "go"))
        // The chat is back in a before the handler runs, so a's handler sees "/start" itself and
        // replies "a:/start".
        assertEquals(1L to "a:/start", api.say(1, "/start"))
        assertEquals(1L to "a:x", api.say(1, "x"))
    }

    private fun output(controller: BotControllerBuilder): String {
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // Captures standard output, and the finally block restores it even if the bot fails.
        System.setOut(PrintStream(out, true))
        try {
            runBot(controller) {
                api.say(1, "go")
                api.say(1, "x")
            }
        } finally {
            System.setOut(stdout)
        }
        return out.toString()
    }

    @Test
    fun `nested pipelines log their phases under their tags only with a logger`() {
        // Each message runs the setup and restore pipelines; the second message, sent while the
        // chat is in b, also runs the route pipeline, and the final "" comes from the trailing
        // newline once the output is split into lines.
        val setupAndRestore = listOf(
            "Setup: Start EventsGoto StateSetup Finish",
            "Restore: Start MemoryRestore StateRestore StateDataSetup Finish",
        )
        // The first message takes the initial route, which skips the route pipeline
        assertEquals(
            setupAndRestore + "Run: Start StateRun Finish" +
                setupAndRestore + "Route: Start StateRoute Finish" + "Run: Start StateRun Finish" + "",
            output(controller().apply { builder.withLogger(Logger.Default()) }).lines(),
        )
        // Without a logger nothing is printed.
        assertEquals("", output(controller()))
    }

    @Test
    fun `a goto to a state that does not exist fails`() = runBlocking {
        // The message is queued before start, so the bot receives it as soon as start is called.
        api.receive(1, "nowhere")
        // Here start itself throws the routing error; a timeout would not carry this message and
        // so would fail the check below.
        val error = assertFailsWith<IllegalStateException> { withTimeout(20_000) { controller().start() } }
        assertEquals("Cannot find state `missing`", error.message)
    }

    @Test
    fun `routing refuses an initial state that no state has`() {
        val error = assertFailsWith<IllegalStateException> {
            // The initial name is checked as soon as routing is called, before any bot has
            // started.
            BotControllerBuilder(api).routing("x") { state("a") {} }
        }
        assertEquals("Cannot find state `x` that you set as initial", error.message)
    }

    @Test
    fun `stateDataOf builds lists, maps and strings`() {
        // A String becomes a StateData.String, a single StateData becomes a list with that one
        // element, and a pair becomes a map entry.
        assertEquals(StateData.String("s"), stateDataOf("s"))
        assertEquals(StateData.List(listOf(StateData.String("s"))), stateDataOf(stateDataOf("s")))
        assertEquals(StateData.Map(mapOf("k" to StateData.String("s"))), stateDataOf("k" to stateDataOf("s")))
    }
}
