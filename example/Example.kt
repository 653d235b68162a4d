// The example: a bot with three states on the Bot API stand-in (stubs/standin), made with
// TelegramFSM, or with BotControllerBuilder when the first argument is `controller`. Each line of
// standard input, `<chat id> <text>`, is a message that user sends; each reply is printed as
// `<chat id>: <text>`. It ends when standard input ends.
package example

import dev.inmo.tgbotapi.requests.send.SendTextMessage
import dev.inmo.tgbotapi.types.message.abstracts.ContentMessage
import dev.inmo.tgbotapi.types.message.content.TextContent
import dev.inmo.tgbotapi.types.update.MessageUpdate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import me.cyvatec.ksm.events.EventsPlugin
import me.cyvatec.ksm.ktgbotapi.BotControllerBuilder
import me.cyvatec.ksm.ktgbotapi.state.StateContext
import me.cyvatec.ksm.ktgbotapi.state.handle
import me.cyvatec.ksm.ktgbotapi.state.routing
import me.cyvatec.ksm.ktgbotapi.state.state
import me.cyvatec.ksm.ktgbotapi.state.transition
import me.cyvatec.ksm.state.State
import me.cyvatec.ksm.state.StateHandler
import me.cyvatec.ksm.state.StateName
import me.cyvatec.ksm.state.StateTransition
import me.cyvatec.ksm.telegram.TelegramFSM
import me.cyvatec.ksm.telegram.TelegramStorage
import me.cyvatec.ksm.telegram.bot
import me.cyvatec.ksm.telegram.goto
import me.cyvatec.ksm.telegram.message
import me.cyvatec.ksm.telegram.routing
import me.cyvatec.ksm.telegram.storage
import me.cyvatec.pipeline.context.require
import standin.BotApiStandIn

fun main(args: Array<String>): Unit = runBlocking {
    val api = BotApiStandIn()
    // Only the exact first argument "controller" chooses BotControllerBuilder; any other argument,
    // or none, chooses TelegramFSM. Both handle updates until the update flow ends.
    val start = if (args.firstOrNull() == "controller") controllerBot(api)::start else telegramFsmBot(api)::start
    // The bot and the printer run beside the input loop; runBlocking waits for its children, so
    // both are cancelled at the end.
    val bot = launch(Dispatchers.Default) { start() }
    val printer = launch(Dispatchers.Default) { for ((chat, text) in api.sent) println("$chat: $text") }
    withContext(Dispatchers.IO) {
        // readLine returns null when input ends, which ends the sequence; blank lines are skipped,
        // and the reading runs on IO because readLine blocks.
        generateSequence(::readLine).filter { it.isNotBlank() }.forEach { line ->
            val (chat, text) = line.trim().split(" ", limit = 2)
            // The split with limit 2 keeps the rest of the line whole, so "12 hello there" sends
            // "hello there" from chat 12; a line with no space fails the destructuring, and an id
            // that is not a number fails toLong.
            api.receive(chat.toLong(), text)
        }
    }
    // Let the bot take and answer what is left, then stop it
    while (!api.drained) delay(50)
    delay(500)
    // Cancelling both children lets runBlocking return.
    bot.cancel()
    printer.cancel()
}

private fun telegramFsmBot(api: BotApiStandIn) = TelegramFSM.Builder().apply {
    bot = api
    storage = TelegramStorage.InMemory()
    routing {
        initial = StateName("menu")
        states += telegramState("menu", handler = {
            if (text == "count") goto("counting")
            reply("Send 'count' to start counting")
        })
        // The transition runs when the state is entered by a goto, and the handler runs for each
        // later message.
        states += telegramState("counting", transition = { reply("Counting started, send 'stop' to stop") }, handler = {
            if (text == "stop") goto("stopped")
            reply("Counted: $text")
        })
        states += telegramState("stopped", transition = { reply("Stopped") }, handler = {
            goto("counting")
        })
    }
}.build()

private fun controllerBot(api: BotApiStandIn) = BotControllerBuilder(api).apply {
    // A local reply for StateContext, because the top-level reply functions take the TelegramFSM
    // Scope types instead.
    suspend fun StateContext.reply(text: String) {
        bot.execute(SendTextMessage(message.chat.id, text))
    }

    // "menu" is the initial state; routing throws IllegalStateException if no state has that name,
    // as the test shows.
    routing("menu") {
        state("menu") {
            handle {
                // goto ends the handler here, so "count" sends only counting's transition reply
                // and not this prompt.
                if (text == "count") goto("counting")
                reply("Send 'count' to start counting")
            }
        }
        state("counting") {
            transition { reply("Counting started, send 'stop' to stop") }
            handle {
                if (text == "stop") goto("stopped")
                reply("Counted: $text")
            }
        }
        state("stopped") {
            transition { reply("Stopped") }
            // Any message in stopped goes back to counting; the message itself is not counted, and
            // only the reply "Counting started…" is sent.
            handle { goto("counting") }
        }
    }
}

/**
 * Content that is not text gives an empty string, which matches neither "count" nor "stop".
 */
private val StateHandler.Scope.text: String get() = (message.content as? TextContent)?.text.orEmpty()

private suspend fun StateHandler.Scope.reply(text: String) {
    bot.execute(SendTextMessage(message.chat.id, text))
}

private suspend fun StateTransition.Scope.reply(text: String) {
    bot.execute(SendTextMessage(message.chat.id, text))
}

/**
 * The cast expects the event to be a MessageUpdate, which is the only kind of update the
 * controller's flow passes on.
 */
private val StateContext.message get() = (context.require(EventsPlugin.Event) as MessageUpdate).data

/**
 * The cast to ContentMessage fails for other message kinds, while content that is not text gives
 * an empty string.
 */
private val StateContext.text: String get() = ((message as ContentMessage<*>).content as? TextContent)?.text.orEmpty()

/**
 * Wraps the lambdas in StateHandler and StateTransition objects and stores them, with the name, in
 * a State built by State.Builder.
 */
private fun telegramState(
    name: String,
    transition: (suspend StateTransition.Scope.() -> Unit)? = null,
    handler: suspend StateHandler.Scope.() -> Unit,
) = State.Builder().apply {
    this.name = StateName(name)
    this.handler = object : StateHandler {
        override suspend fun StateHandler.Scope.run() = handler()
    }
    // A null transition leaves the state with no code to run when it is entered.
    this.transition = transition?.let {
        object : StateTransition {
            override suspend fun StateTransition.Scope.run() = it()
        }
    }
}.build()
