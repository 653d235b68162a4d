/*
 * Tests the Telegram state machine against the api object, which queues user texts and collects
 * each sent message as a (chat, text) pair in its sent channel. Two states are built with the
 * state helper: "a" echoes with a prefix and can goto "b", and "b" announces its entry and then
 * echoes. runBot starts a built TelegramFSM in the background and runs the test block under a
 * 20-second timeout. The other tests assemble the handler, the runner and the state lists by hand
 * and check their results, errors and messages.
 */
package me.cyvatec.ksm.telegram

import dev.inmo.tgbotapi.requests.GetUpdates
import dev.inmo.tgbotapi.requests.send.SendTextMessage
import dev.inmo.tgbotapi.types.message.content.TextContent
import dev.inmo.tgbotapi.types.update.MessageUpdate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import me.cyvatec.ksm.router.StateDescriptor
import me.cyvatec.ksm.router.StateList
import me.cyvatec.ksm.state.State
import me.cyvatec.ksm.state.StateData
import me.cyvatec.ksm.state.StateHandler
import me.cyvatec.ksm.state.StateName
import me.cyvatec.ksm.state.StateTransition
import me.cyvatec.ksm.state.finish
import me.cyvatec.ksm.state.runner.StateRunner
import me.cyvatec.ksm.state.runner.build
import me.cyvatec.ksm.state.runner.buildStateRunner
import me.cyvatec.ksm.state.runner.plugin.StateRunnerBase
import me.cyvatec.ksm.state.runner.proceed
import me.cyvatec.ksm.state.stateDataOf
import me.cyvatec.ksm.telegram.handler.TelegramHandler
import me.cyvatec.ksm.telegram.handler.build
import me.cyvatec.ksm.telegram.handler.buildTelegramHandler
import me.cyvatec.ksm.telegram.handler.plugin.TelegramHandlerBase
import me.cyvatec.ksm.telegram.routing.StateRouting
import me.cyvatec.ksm.telegram.routing.toStateList
import me.cyvatec.pipeline.context.PipelineElement
import me.cyvatec.pipeline.context.build
import me.cyvatec.pipeline.context.buildPipelineContext
import me.cyvatec.pipeline.context.set
import standin.BotApiStandIn
import standin.runBot
import standin.say
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class TelegramFsmTest {
    private val api = BotApiStandIn()

    /**
     * Casts the content to TextContent, which fits here because receive only ever builds text
     * messages.
     */
    private val StateHandler.Scope.text get() = (message.content as TextContent).text

    /**
     * The transition is wrapped only when one is given, so a state built without it has a null
     * transition.
     */
    private fun state(
        name: String,
        transition: (suspend StateTransition.Scope.() -> Unit)? = null,
        handler: suspend StateHandler.Scope.() -> Unit,
    ) = State.Builder().apply {
        this.name = StateName(name)
        this.handler = object : StateHandler {
            override suspend fun StateHandler.Scope.run() = handler()
        }
        this.transition = transition?.let {
            object : StateTransition {
                override suspend fun StateTransition.Scope.run() = it()
            }
        }
    }.build()

    /**
     * "go" moves to b with data "x", "nowhere" targets a state that no list holds, and "slow"
     * waits 500 ms before echoing.
     */
    private val stateA = state("a") {
        if (text == "go") goto("b", stateDataOf("x"))
        if (text == "nowhere") goto("missing")
        if (text == "slow") delay(500)
        bot.execute(SendTextMessage(message.chat.id, "a:$text"))
    }
    /**
     * The transition sends "entered b" when a chat moves into b, before b's handler ever runs.
     */
    private val stateB = state("b", transition = { bot.execute(SendTextMessage(message.chat.id, "entered b")) }) {
        bot.execute(SendTextMessage(message.chat.id, "b:$text"))
    }

    /**
     * Each run builds a fresh machine with its own in-memory storage, so chats start in a.
     */
    private fun runBot(block: suspend CoroutineScope.() -> Unit) = api.runBot(
        TelegramFSM.Builder().apply {
            bot = api
            storage = TelegramStorage.InMemory()
            routing {
                initial = StateName("a")
                states += stateA
                states += stateB
            }
        }.build()::start,
        block,
    )

    @Test
    fun `handlers run in the chat's state and goto enters and saves the target`() = runBot {
        // Chat 1 starts in a. "go" moves it to b, so its next text is answered by b, while chat 2
        // keeps its own state in a.
        assertEquals(1L to "a:hi", api.say(1, "hi"))
        assertEquals(1L to "entered b", api.say(1, "go"))
        assertEquals(1L to "b:x", api.say(1, "x"))
        assertEquals(2L to "a:y", api.say(2, "y"))
        assertEquals(1L to "b:z", api.say(1, "z"))
        // Nothing more arrives after 200 ms, so the "a:go" echo after goto was never sent.
        delay(200)
        assertNull(api.sent.tryReceive().getOrNull())
    }

    @Test
    fun `updates of one chat run in arrival order while other chats go on`() = runBot {
        // Chat 1's "slow" holds its queue for 500 ms, so "fast" waits behind it, while chat 2's
        // "other" is answered first.
        api.receive(1, "slow")
        api.receive(1, "fast")
        api.receive(2, "other")
        assertEquals(
            listOf(2L to "a:other", 1L to "a:slow", 1L to "a:fast"),
            List(3) { api.sent.receive() },
        )
    }

    /**
     * getUpdates sends no offset, so all pending updates come back and the last one is the text
     * just queued.
     */
    private suspend fun update(text: String): MessageUpdate {
        api.receive(1, text)
        return api.execute(GetUpdates()).last() as MessageUpdate
    }

    @Test
    fun `a handler built by hand routes, runs, navigates and saves`() = runBlocking {
        val storage = TelegramStorage.InMemory()
        // Chains build on a null handler and then on its result, both with empty blocks. The
        // result runs the second update below.
        val handler = (null as TelegramHandler?).build { }.build { }
        val update = update("go")
        val subject = buildPipelineContext {
            this[TelegramHandlerBase.Subject.Bot] = api
            this[TelegramHandlerBase.Subject.StateList] = StateList(stateA, listOf(stateA, stateB))
            this[TelegramHandlerBase.Subject.Storage] = storage
            this[TelegramHandlerBase.Subject.Update] = update
        }
        val result = buildTelegramHandler().proceed(subject)

        // goto leaves b with an empty map as its second field and "x" as the data it was given.
        val expected = StateDescriptor("b", StateData.Map.Empty, stateDataOf("x"))
        assertEquals(expected, result[TelegramHandlerBase.Subject.Descriptor])
        assertEquals(StateDescriptor.encode(expected), storage.restore(api, update))
        assertEquals(1L to "entered b", api.sent.receive())

        val nowhere = update("nowhere")
        val error = assertFailsWith<IllegalStateException> {
            // A fresh storage sends the chat back to a, where "nowhere" makes goto look up
            // 'missing' and fail.
            handler.proceed(subject.build {
                this[TelegramHandlerBase.Subject.Storage] = TelegramStorage.InMemory()
                this[TelegramHandlerBase.Subject.Update] = nowhere
            })
        }
        assertEquals("Can't find state named 'missing'", error.message)
    }

    /**
     * The key by which the test reads back the context passed to finish.
     */
    private object Finished : PipelineElement<String>

    @Test
    fun `a runner's action ends at finish and hands its context on`() = runBlocking {
        var after = false
        val action = object : StateHandler {
            override suspend fun StateHandler.Scope.run() {
                finish(buildPipelineContext { this[Finished] = "done" })
                @Suppress("UNREACHABLE_CODE")
                after = true
            }
        }
        val subject = buildPipelineContext { this[StateRunnerBase.Subject.StateAction] = action }
        /**
         * Checks three runners: the default one, one built from null, and one rebuilt from the
         * default. Each must return finish's context.
         */
        for (runner in listOf(buildStateRunner(), (null as StateRunner?).build { }, buildStateRunner().build { })) {
            assertEquals("done", runner.proceed(subject)[Finished])
        }
        /**
         * after stays false, so finish ended the action before the line after it could run.
         */
        assertEquals(false, after)
    }

    @Test
    fun `state lists refuse duplicate names and an unknown initial`() {
        // Listing a twice makes StateList refuse the name.
        assertEquals(
            "Duplicate state name 'a'",
            assertFailsWith<IllegalStateException> { StateList(stateA, listOf(stateA, stateA)) }.message,
        )
        assertEquals(
            "Can't find initial state named 'c'",
            assertFailsWith<IllegalStateException> {
                // The initial name c matches neither a nor b, so toStateList fails.
                StateRouting(StateName("c"), mutableListOf(stateA, stateB)).toStateList()
            }.message,
        )
    }
}
